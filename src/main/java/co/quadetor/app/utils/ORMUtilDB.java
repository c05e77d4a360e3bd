/*
 * Singleton that stores and reads events, owners, actions, users, menu items and sponsors through
 * the DAOs of ORMDBHelper. init must be called with a context before the first getInstance,
 * because the constructor opens the helper with that static context and caches every DAO. Each
 * public method is synchronized on the single instance. Nearly all of them catch SQLException
 * themselves: reads then return an empty list or a blank struct instead of null, and writes fail
 * with only a printed stack trace. Actions carry two ids. The local paths match the table's
 * primary id with idEq, and the others match the mId column. Rows with mId 0 are what the
 * unshipped queries return and what the clearing of actions keeps.
 */
package co.quadetor.app.utils;

import android.content.Context;

import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.OwnerStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.structs.UserStruct;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ORMUtilDB {

	private static final String TAG = "ORMUtilDB";
	/**
	 * Set by init and read only when the singleton is first built; changing it later does not
	 * affect an existing instance.
	 */
	private static Context context;
	private static ORMUtilDB instance;
	private ORMDBHelper mDbHelper;
	private Dao<EventStruct, Integer> mEventDAO;
	private Dao<OwnerStruct, Integer> mOwnerDAO;
	private Dao<ActionStruct, Integer> mActionDAO;
	private Dao<UserStruct, Integer> mUserDAO;
	private Dao<CMSMenuItem, Integer> mCMSMenuItemDAO;
	private Dao<CommonMenuItem, Integer> mCommonMenuItemDAO;
	private Dao<SponsorStruct, Integer> mSponsorDAO;

	public static void init(Context _context) {
		context = _context;
	}

    /**
     * Builds the instance on first call; synchronized so two threads cannot each build one.
     */
    public static synchronized ORMUtilDB getInstance() {
		if (instance == null) {
			instance = new ORMUtilDB(context);
		}
		return instance;
	}

	public synchronized void addEvent(final EventStruct event) {

		// The owner is saved before the event that holds it. The two saves have separate try
		// blocks, so a failed owner save does not stop the event save.
		try {
			mOwnerDAO.createOrUpdate(event.getOwner());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			mEventDAO.createOrUpdate(event);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized List<EventStruct> getAllEvents() {

		List<EventStruct> listEvents;
		try {
			QueryBuilder<EventStruct, Integer> statementBuilder = mEventDAO
					.queryBuilder();
			// Sort events by StartDate field, descending.
			statementBuilder.orderBy("mStartAt", false);
			listEvents = mEventDAO.query(statementBuilder.prepare());

			if (listEvents == null) {
				listEvents = new ArrayList<EventStruct>();
			}
		} catch (SQLException e) {
			listEvents = new ArrayList<EventStruct>();
			e.printStackTrace();
		}
		return listEvents;
	}

	public synchronized EventStruct getEventById(int id) {

		EventStruct event;
		try {
			// A missing row gives null here. Like the exception path, it is replaced by a new
			// EventStruct, so callers get an object rather than null.
			event = mEventDAO.queryForId(id);
			if (event != null) {
				if (event.getOwner() != null) {
					// refresh loads the owner's fields from the owner table into the object the
					// event holds.
					mOwnerDAO.refresh(event.getOwner());
				}
			} else {
				event = new EventStruct();
			}
		} catch (SQLException e) {
			event = new EventStruct();
			e.printStackTrace();
		}
		return event;
	}

	public synchronized void clearUnreadActions(int eventId) {
		UpdateBuilder<EventStruct, Integer> updateBuilder = mEventDAO
				.updateBuilder();
		try {
			// Sets the count to 0 only for the event whose primary id is eventId; if no row
			// matches, nothing changes.
			updateBuilder.updateColumnValue("mUnreadActionsCount", 0);
			updateBuilder.where().idEq(eventId);
			updateBuilder.update();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearEventsTable() {

		try {
			// Removes every event row but leaves owner and action rows in place.
			mDbHelper.clearTable(EventStruct.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addAction(final ActionStruct action) {

		try {
			QueryBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.queryBuilder();
			// The match is on mId, so an action received again updates its earlier row instead of
			// adding a second one.
			statementBuilder.where().eq("mId", action.getId());
			ActionStruct result = mActionDAO.queryForFirst(statementBuilder
					.prepare());
			// Nested actions are stored first. Each goes through a recursive call that catches its
			// own SQLException, so a failing child does not stop the parent being saved.
			for (ActionStruct innerAction : action.getListActions()) {
				addAction(innerAction);
			}
			if (result == null) {

				mActionDAO.create(action);
			} else {
				// Copying the stored primary id onto the incoming object makes update overwrite
				// that exact row: a stored row with primary id 7 and mId 42, met by an incoming
				// action with mId 42, is rewritten as row 7.
				action.setPrimaryId(result.getPrimaryId());
				mActionDAO.update(action);
			}
			// createIfNotExists leaves an existing user row unchanged, so changed user fields are
			// not written by this call.
			mUserDAO.createIfNotExists(action.getUser());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateEvent(final EventStruct event) {

		try {
			mEventDAO.createOrUpdate(event);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addLocalAction(final ActionStruct action) {

		try {
			// Unlike addAction, this saves by primary id only, with no mId lookup, and nested
			// actions are not stored.
			mActionDAO.createOrUpdate(action);
			mUserDAO.createIfNotExists(action.getUser());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized ActionStruct getActionById(int id,
			boolean isLocalActionId) {

		ActionStruct action;
		try {
			final QueryBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.queryBuilder();
			// The flag picks the primary id; otherwise id is compared with mId. In both cases only
			// the first match is returned, and its user is refreshed from the user table.
			if (isLocalActionId) {
				statementBuilder.where().idEq(id);
			} else {
				statementBuilder.where().eq("mId", id);
			}

			action = mActionDAO.queryForFirst(statementBuilder.prepare());

			if (action != null) {
				if (action.getUser() != null) {
					mUserDAO.refresh(action.getUser());
				}
			} else {
				action = new ActionStruct();
			}
		} catch (SQLException e) {
			action = new ActionStruct();
			e.printStackTrace();
		}
		return action;
	}

	public synchronized List<ActionStruct> getActionsByParentId(int parentId) {

		List<ActionStruct> listActions = null;

		try {
			final QueryBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.queryBuilder();
			statementBuilder.where().eq("mParentId", parentId);
			listActions = mActionDAO.query(statementBuilder.prepare());
			if (listActions != null) {
				// Each action's user is refreshed so that its fields are loaded from the user
				// table; the unshipped queries below do the same.
				for (ActionStruct item : listActions) {
					if (item.getUser() != null) {
						mUserDAO.refresh(item.getUser());
					}
				}
			} else {
				listActions = new ArrayList<ActionStruct>();
			}
		} catch (SQLException e) {
			listActions = new ArrayList<ActionStruct>();
			e.printStackTrace();
		}
		return listActions;
	}

	public synchronized void updateActionColumnWithStringValueById(int actionId,
			String columnName, String value, boolean isLocalActionId) {

		// Unlike the other writes, a failure here is dropped without printing anything.
		try {
			UpdateBuilder<ActionStruct, Integer> updateBuilder = mActionDAO
					.updateBuilder();
			if (isLocalActionId) {
				updateBuilder.where().idEq(actionId);
			} else {
				updateBuilder.where().eq("mId", actionId);
			}
			// columnName must name a column of the action table, and the value is written as a
			// string.
			updateBuilder.updateColumnValue(columnName, value);
			updateBuilder.update();

		} catch (SQLException e) {

		}
	}

	public synchronized List<ActionStruct> getUnshippedActions() {

		List<ActionStruct> listActions = null;
		try {
			final QueryBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.queryBuilder();
			// Selects rows whose mId is 0, newest mCreatedAt first; these are the rows
			// clearActionsTable keeps.
			statementBuilder.where().eq("mId", 0);
			statementBuilder.orderBy("mCreatedAt", false);
			listActions = mActionDAO.query(statementBuilder.prepare());
			if (listActions != null) {
				for (ActionStruct item : listActions) {
					if (item.getUser() != null) {
						mUserDAO.refresh(item.getUser());
					}
				}
			} else {
				listActions = new ArrayList<ActionStruct>();
			}
		} catch (SQLException e) {
			listActions = new ArrayList<ActionStruct>();
			e.printStackTrace();
		}
		return listActions;
	}

	public synchronized List<ActionStruct> getUnshippedActions(int eventId) {

		List<ActionStruct> listActions = null;
		try {
			// The subquery selects the mId of events whose mId equals eventId. The outer query
			// keeps actions with mId 0 whose mEvent value is among those ids, so eventId 5 keeps
			// actions with mId 0 and mEvent 5.
			QueryBuilder<EventStruct, Integer> innerQuery = mEventDAO
					.queryBuilder();
			innerQuery.selectColumns("mId");
			innerQuery.where().eq("mId", eventId);
			final QueryBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.queryBuilder();
			statementBuilder.where().eq("mId", 0).and()
					.in("mEvent", innerQuery);
			statementBuilder.orderBy("mCreatedAt", false);
			listActions = mActionDAO.query(statementBuilder.prepare());
			if (listActions != null) {
				for (ActionStruct item : listActions) {
					if (item.getUser() != null) {
						mUserDAO.refresh(item.getUser());
					}
				}
			} else {
				listActions = new ArrayList<ActionStruct>();
			}
		} catch (SQLException e) {
			listActions = new ArrayList<ActionStruct>();
			e.printStackTrace();
		}
		return listActions;
	}

	public synchronized void updateAction(ActionStruct action) {

		try {
			// Saves by primary id, with no mId lookup and no user save.
			mActionDAO.createOrUpdate(action);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateLikesCount(int actionId, int likesCount,
			boolean likeStatus) {
		UpdateBuilder<ActionStruct, Integer> updateBuilder = mActionDAO
				.updateBuilder();
		try {
			updateBuilder.updateColumnValue(
					"mLikesCount", likesCount);
			updateBuilder.updateColumnValue(
					"mLikeStatus", likeStatus);
			// Matches on mId; both columns are set in one UPDATE, and if no row matches, nothing
			// changes.
			updateBuilder.where().eq("mId", actionId);
			updateBuilder.update();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addCommonMenuItem(final CommonMenuItem commonMenuItem) {
		try {
			mCommonMenuItemDAO.createOrUpdate(commonMenuItem);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}



	public synchronized void clearCommonMenuItem() {

		try {
			mDbHelper.clearTable(CommonMenuItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized List<CommonMenuItem> getCommonMenuItemsByEventId(int eventId) {

		List<CommonMenuItem> listCommonMenuItem;
		try {
			QueryBuilder<CommonMenuItem, Integer> statementBuilder = mCommonMenuItemDAO
					.queryBuilder();
			statementBuilder.where().eq("mEventId", eventId);

			listCommonMenuItem = mCommonMenuItemDAO.query(statementBuilder.prepare());

			if (listCommonMenuItem == null) {
				listCommonMenuItem = new ArrayList<CommonMenuItem>();
			}
		} catch (SQLException e) {
			listCommonMenuItem = new ArrayList<CommonMenuItem>();
			e.printStackTrace();
		}
		return listCommonMenuItem;
	}

	public synchronized void addCMSMenuItem(final CMSMenuItem cmsMenuItem) {
		try {
			mCMSMenuItemDAO.createOrUpdate(cmsMenuItem);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addSponsor(final SponsorStruct sponser) {
		try {
			mSponsorDAO.createOrUpdate(sponser);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized List<SponsorStruct> getSponsors() {

		List<SponsorStruct> listSponsor;
		try {
			// Returns every sponsor row, in no order set here.
			listSponsor = mSponsorDAO.queryForAll();
			if (listSponsor == null) {
				listSponsor = new ArrayList<SponsorStruct>();
			}
		} catch (SQLException e) {
			listSponsor = new ArrayList<SponsorStruct>();
			e.printStackTrace();
		}
		return listSponsor;
	}

	public synchronized void clearSponsors() {
		try {
			mDbHelper.clearTable(SponsorStruct.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized List<CMSMenuItem> getCMSMenuItemsByParentId(int parentId) {

		List<CMSMenuItem> listCMSMenuItems;
		try {
			QueryBuilder<CMSMenuItem, Integer> statementBuilder = mCMSMenuItemDAO
					.queryBuilder();
			statementBuilder.where().eq("mParentId", parentId);

			listCMSMenuItems = mCMSMenuItemDAO.query(statementBuilder.prepare());

			if (listCMSMenuItems == null) {
				listCMSMenuItems = new ArrayList<CMSMenuItem>();
			}
		} catch (SQLException e) {
			listCMSMenuItems = new ArrayList<CMSMenuItem>();
			e.printStackTrace();
		}
		return listCMSMenuItems;
	}

	public synchronized CMSMenuItem getCMSMenuItemById(int id) {

		CMSMenuItem cmsMenuItem;
		try {
			QueryBuilder<CMSMenuItem, Integer> statementBuilder = mCMSMenuItemDAO
					.queryBuilder();
			// idEq matches the primary id; a missing row yields a blank CMSMenuItem, not null.
			statementBuilder.where().idEq(id);

			cmsMenuItem = mCMSMenuItemDAO
					.queryForFirst(statementBuilder.prepare());

			if (cmsMenuItem == null) {
				cmsMenuItem = new CMSMenuItem();
			}
		} catch (SQLException e) {
			cmsMenuItem = new CMSMenuItem();
			e.printStackTrace();
		}
		return cmsMenuItem;
	}

	public synchronized void clearCMSItemsTable() {

		try {
			mDbHelper.clearTable(CMSMenuItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeActionByLocalId(int id) {

		try {
			DeleteBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.deleteBuilder();
			// Deletes by primary id, so this also removes a row whose mId is 0, which
			// clearActionsTable would keep.
			statementBuilder.where().idEq(id);
			mActionDAO.delete(statementBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearActionsTable() {

		try {
			DeleteBuilder<ActionStruct, Integer> statementBuilder = mActionDAO
					.deleteBuilder();
			// Only rows with a nonzero mId are deleted; rows with mId 0 stay and are still
			// returned by getUnshippedActions.
			statementBuilder.where().ne("mId", 0);
			mActionDAO.delete(statementBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private ORMUtilDB(Context context) {

		mDbHelper = OpenHelperManager.getHelper(context, ORMDBHelper.class);
		// Each DAO is fetched once here and reused by every method. If one getter throws, the
		// fields assigned after it stay null.
		try {
			mEventDAO = mDbHelper.getEventDAO();
			mOwnerDAO = mDbHelper.getOwnerDAO();
			mActionDAO = mDbHelper.getActionDAO();
			mUserDAO = mDbHelper.getUserDAO();
			mCMSMenuItemDAO = mDbHelper.getCMSMenuItemDAO();
			mCommonMenuItemDAO = mDbHelper.getCommonMenuItemDAO();
			mSponsorDAO = mDbHelper.getSponsorDAO();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
