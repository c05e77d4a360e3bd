/*
 * Creates, upgrades and opens the app's SQLite database through ORMLite, with one table for each
 * of seven struct classes, and hands out a DAO for each. The database file name is chosen once,
 * when the class loads, from App.isTenantApp(). Any version change drops every table and recreates
 * it, so stored rows do not survive an upgrade. Schema errors are printed and not rethrown. The
 * DAO getters build each DAO on first call and return that same one afterwards.
 */
package co.quadetor.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.quadetor.app.constants.App;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.OwnerStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.structs.UserStruct;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ORMDBHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which empties all seven tables
	 * by dropping and recreating them.
	 */
	private static final int DATABASE_VERSION = 29;
	private static final String TAG = "ORMDBHelper";
	private static final String DATABASE_NAME = App.isTenantApp() ? "orm_tenant2_db.db" : "orm_pack2_db.db";

	private Dao<ActionStruct, Integer> mActionDao;
	private Dao<EventStruct, Integer> mEventDao;
	private Dao<OwnerStruct, Integer> mOwnerDao;
	private Dao<UserStruct, Integer> mUserDao;
	private Dao<CMSMenuItem,Integer>  mCMSMenuItemDao;
	private Dao<CommonMenuItem,Integer>  mCommonMenuItemDao;
	private Dao<SponsorStruct,Integer> mSponsorDao;

	public ORMDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Tables are created one at a time; an exception stops creation of the tables after
			// it, and it is only printed, so the helper still opens.
			TableUtils.createTable(connectionSource, EventStruct.class);
			TableUtils.createTable(connectionSource, OwnerStruct.class);
			TableUtils.createTable(connectionSource, ActionStruct.class);
			TableUtils.createTable(connectionSource, UserStruct.class);
			TableUtils.createTable(connectionSource, CMSMenuItem.class);
			TableUtils.createTable(connectionSource, CommonMenuItem.class);
			TableUtils.createTable(connectionSource, SponsorStruct.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag makes ORMLite ignore drop errors, such as a missing table, so a partly
			// created schema can still be dropped.
			TableUtils.dropTable(connectionSource, EventStruct.class, true);
			TableUtils.dropTable(connectionSource, OwnerStruct.class, true);
			TableUtils.dropTable(connectionSource, ActionStruct.class, true);
			TableUtils.dropTable(connectionSource, UserStruct.class, true);
			TableUtils.dropTable(connectionSource, CMSMenuItem.class, true);
			TableUtils.dropTable(connectionSource, CommonMenuItem.class, true);
			TableUtils.dropTable(connectionSource, SponsorStruct.class, true);
			// Recreation reuses onCreate, so a fresh install and an upgrade build the same set of
			// tables.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Deletes every row of the mapped table but keeps the table; unlike onCreate, it leaves the
	 * SQLException to the caller.
	 */
	public void clearTable(Class dataClass) throws SQLException {
		TableUtils.clearTable(getConnectionSource(), dataClass);
	}
	
	/**
	 * The first call builds the DAO from the helper's connection source and caches it in the
	 * field, and later calls return the cached DAO. Every getter below follows the same pattern.
	 */
	public Dao<EventStruct, Integer> getEventDAO() throws SQLException {
		if (mEventDao == null) {
			mEventDao = DaoManager.createDao(connectionSource,
					EventStruct.class);
		}
		return mEventDao;
	}

	public Dao<OwnerStruct, Integer> getOwnerDAO() throws SQLException {
		if (mOwnerDao == null) {
			mOwnerDao = DaoManager
					.createDao(connectionSource, OwnerStruct.class);
		}
		return mOwnerDao;
	}

	public Dao<ActionStruct, Integer> getActionDAO() throws SQLException {
		if (mActionDao == null) {
			mActionDao = DaoManager.createDao(connectionSource,
					ActionStruct.class);
		}
		return mActionDao;
	}

	public Dao<UserStruct, Integer> getUserDAO() throws SQLException {
		if (mUserDao == null) {
			mUserDao = DaoManager.createDao(connectionSource, UserStruct.class);
		}
		return mUserDao;
	}

	public Dao<CMSMenuItem, Integer> getCMSMenuItemDAO() throws SQLException{
		if (mCMSMenuItemDao == null) {
			mCMSMenuItemDao = DaoManager.createDao(connectionSource,
					CMSMenuItem.class);
		}
		return mCMSMenuItemDao;
	}
	public Dao<CommonMenuItem,Integer> getCommonMenuItemDAO() throws SQLException {
		if (mCommonMenuItemDao == null) {
			mCommonMenuItemDao = DaoManager.createDao(connectionSource,
					CommonMenuItem.class);
		}
		return mCommonMenuItemDao;
	}

	public Dao<SponsorStruct,Integer> getSponsorDAO() throws SQLException {
		if (mSponsorDao == null) {
			mSponsorDao = DaoManager.createDao(connectionSource,
					SponsorStruct.class);
		}
		return mSponsorDao;
	}
}
