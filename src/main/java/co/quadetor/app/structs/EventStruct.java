/*
 * Holds one event as an ORMLite row of the events table and as an Android Parcelable, so it can be
 * passed between components. On the database side, every annotated field maps to a column, and the
 * owner is kept as a foreign reference to the owners table. On the Parcel side, writeToParcel
 * flattens the same fields in a fixed order, and the Parcel constructor, called by CREATOR,
 * rebuilds them. The accessors are plain field reads and writes with no checks.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "events")
public class EventStruct extends BaseStruct implements Parcelable {

	/**
	 * Public column names, each equal to its Java field name, so they match the columns ORMLite
	 * would derive by default and can name those columns in queries.
	 */
	public static final String FIELD_ID_EVENT = "mId";
	public static final String FIELD_START_AT = "mStartAt";
	public static final String FIELD_UNREAD_ACTIONS_COUNT = "mUnreadActionsCount";

	/**
	 * Primary key of the events table, supplied by the caller rather than generated, since
	 * generatedId is not set.
	 */
	@DatabaseField(columnName = FIELD_ID_EVENT, id = true)
	private int mId;
	/**
	 * Fields without a columnName are stored under ORMLite's default column name, which is the
	 * field name itself.
	 */
	@DatabaseField
	private String mTitle;
	@DatabaseField(columnName = FIELD_START_AT)
	private Date mStartAt;
	@DatabaseField
	private Date mEndAt;
	@DatabaseField
	private String mAccessType;
	@DatabaseField
	private String mInvitationMessage;
	@DatabaseField
	private String mDescription;
	@DatabaseField
	private int mIntroCmsId;
	@DatabaseField
	private String mEventLogoUrl;
	@DatabaseField
	private int mEventLogoWidth;
	@DatabaseField
	private int mEventLogoHeight;
	@DatabaseField
	private String mEventBackgroundLogoUrl;
	@DatabaseField
	private int mEventBackgroundLogoWidth;
	@DatabaseField
	private int mEventBackgroundLogoHeight;
	@DatabaseField
	private int mMembersQuantity;
	@DatabaseField
	private int mInvitationsQuantity;
	@DatabaseField
	private int mActionsCount;
	@DatabaseField
	private int mChallengesCount;
	@DatabaseField
	private int mChallengesPrizeCount;
	@DatabaseField
	private boolean isSubscribed;
	/**
	 * Stored as a foreign reference: the events row keeps only the owner's id, so that id must be
	 * set when saving. A query fills in just that id unless the owner row is refreshed separately.
	 */
	@DatabaseField(foreign = true)
	private OwnerStruct mOwnerStruct;
	@DatabaseField
	private String mTimeRange;
	@DatabaseField
	private boolean isAssociatedFbEvent;
	@DatabaseField
	private double mLatitude;
	@DatabaseField
	private double mLongitude;
	@DatabaseField
	private String mLocationAddress;
	@DatabaseField(columnName = FIELD_UNREAD_ACTIONS_COUNT)
	private int mUnreadActionsCount;

	/**
	 * ORMLite needs this no-argument constructor to build rows. It also seeds an empty owner and
	 * sets both dates to the current time, so writeToParcel can call getTime on them even if no
	 * setter has run.
	 */
	public EventStruct() {
		mOwnerStruct = new OwnerStruct();
		mStartAt = new Date();
		mEndAt = new Date();
	}

	/**
	 * Rebuilds an event from a Parcel written by writeToParcel, so every read must match the write
	 * in type and position; adding or moving a field means changing both methods together. Dates
	 * come back from epoch milliseconds, and a stored 1 byte becomes true while any other byte
	 * becomes false.
	 */
	public EventStruct(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mStartAt = new Date(in.readLong());
		mEndAt = new Date(in.readLong());
		mAccessType = in.readString();
		mInvitationMessage = in.readString();
		mDescription = in.readString();
		mIntroCmsId = in.readInt();

		mEventLogoUrl = in.readString();
		mEventLogoWidth = in.readInt();
		mEventLogoHeight = in.readInt();

		mEventBackgroundLogoUrl = in.readString();
		mEventBackgroundLogoWidth = in.readInt();
		mEventBackgroundLogoHeight = in.readInt();
		mMembersQuantity = in.readInt();
		mInvitationsQuantity = in.readInt();

		mActionsCount = in.readInt();
		mChallengesCount = in.readInt();
		mChallengesPrizeCount = in.readInt();

		isSubscribed = in.readByte() == 1 ? true : false;
		// The owner is read with OwnerStruct's class loader so the Parcel can locate
		// OwnerStruct.CREATOR and instantiate it.
		mOwnerStruct = in.readParcelable(OwnerStruct.class.getClassLoader());
		mTimeRange = in.readString();
		isAssociatedFbEvent = in.readByte() == 1 ? true : false;
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mLocationAddress = in.readString();
		mUnreadActionsCount = in.readInt();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public Date getStartAt() {
		return mStartAt;
	}

	/**
	 * No null check here: a null start or end date makes writeToParcel throw when it calls
	 * getTime.
	 */
	public void setStartAt(Date startAt) {
		this.mStartAt = startAt;
	}

	public Date getEndAt() {
		return mEndAt;
	}

	public void setEndAt(Date endAt) {
		this.mEndAt = endAt;
	}

	public String getAccessType() {
		return mAccessType;
	}

	public void setAccessType(String accessType) {
		this.mAccessType = accessType;
	}

	public String getInvitationMessage() {
		return mInvitationMessage;
	}

	public void setInvitationMessage(String invitationMessage) {
		this.mInvitationMessage = invitationMessage;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setIntroCmsId(int introCmsId) {
		this.mIntroCmsId = introCmsId;
	}

	public int getIntroCmsId() {
		return mIntroCmsId;
	}

	public void setEventLogoUrl(String eventLogoUrl) {
		this.mEventLogoUrl = eventLogoUrl;
	}

	public String getEventLogoUrl() {
		return mEventLogoUrl;
	}

	public void setEventLogoWidth(int eventLogoWidth) {
		this.mEventLogoWidth = eventLogoWidth;
	}

	public int getEventLogoWidth() {
		return mEventLogoWidth;
	}

	public void setEventLogoHeight(int eventLogoHeight) {
		this.mEventLogoHeight = eventLogoHeight;
	}

	public int getEventLogoHeight() {
		return mEventLogoHeight;
	}

	public void setEventBackgroundLogoUrl(String eventBackgroundLogoUrl) {
		this.mEventBackgroundLogoUrl = eventBackgroundLogoUrl;
	}

	public String getEventBackgroundLogoUrl() {
		return mEventBackgroundLogoUrl;
	}

	public void setEventBackgroundLogoWidth(int eventBackgroundLogoWidth) {
		this.mEventBackgroundLogoWidth = eventBackgroundLogoWidth;
	}

	public int getEventBackgroundLogoWidth() {
		return mEventBackgroundLogoWidth;
	}

	public void setEventBackgroundLogoHeight(int eventBackgroundLogoHeight) {
		this.mEventBackgroundLogoHeight = eventBackgroundLogoHeight;
	}

	public int getEventBackgroundLogoHeight() {
		return mEventBackgroundLogoHeight;
	}

	public int getMembersQuantity() {
		return mMembersQuantity;
	}

	public void setMembersQuantity(int membersQuantity) {
		this.mMembersQuantity = membersQuantity;
	}

	public int getInvitationsQuantity() {
		return mInvitationsQuantity;
	}

	public void setInvitationsQuantity(int invitationsQuantity) {
		this.mInvitationsQuantity = invitationsQuantity;
	}

	public int getActionsCount() {
		return mActionsCount;
	}

	public void setActionsCount(int actionsCount) {
		this.mActionsCount = actionsCount;
	}

	public int getChallengesCount() {
		return mChallengesCount;
	}

	public void setChallengesCount(int challengesCount) {
		this.mChallengesCount = challengesCount;
	}

	public int getChallengesPrizeCount() {
		return mChallengesPrizeCount;
	}

	public void setChallengesPrizeCount(int challengesPrizeCount) {
		this.mChallengesPrizeCount = challengesPrizeCount;
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	/**
	 * Kept by reference; this same object is what gets written to the Parcel, and its id is what
	 * the foreign column stores.
	 */
	public void setOwner(OwnerStruct ownerStruct) {
		this.mOwnerStruct = ownerStruct;
	}

	public OwnerStruct getOwner() {
		return mOwnerStruct;
	}

	public void setTimeRange(String timeRange) {
		this.mTimeRange = timeRange;
	}

	public String getTimeRange() {
		return mTimeRange;
	}

	public void setAssociatedFbEvent(boolean isAssociatedFbEvent) {
		this.isAssociatedFbEvent = isAssociatedFbEvent;
	}

	public boolean isAssociatedFbEvent() {
		return isAssociatedFbEvent;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLocationAddress(String locationAddress) {
		this.mLocationAddress = locationAddress;
	}

	public String getLocationAddress() {
		return mLocationAddress;
	}

	public void setUnreadActionsCount(int unreadActionsCount) {
		this.mUnreadActionsCount = unreadActionsCount;
	}

	public int getUnreadActionsCount() {
		return mUnreadActionsCount;
	}

	/**
	 * Zero means the flattened event carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field in the order the Parcel constructor reads them. For example, each boolean
	 * goes out as a single byte, 1 for true and 0 for false, and each Date is written as its
	 * getTime value in milliseconds.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeLong(mStartAt.getTime());
		dest.writeLong(mEndAt.getTime());
		dest.writeString(mAccessType);
		dest.writeString(mInvitationMessage);
		dest.writeString(mDescription);
		dest.writeInt(mIntroCmsId);

		dest.writeString(mEventLogoUrl);
		dest.writeInt(mEventLogoWidth);
		dest.writeInt(mEventLogoHeight);

		dest.writeString(mEventBackgroundLogoUrl);
		dest.writeInt(mEventBackgroundLogoWidth);
		dest.writeInt(mEventBackgroundLogoHeight);

		dest.writeInt(mMembersQuantity);
		dest.writeInt(mInvitationsQuantity);

		dest.writeInt(mActionsCount);
		dest.writeInt(mChallengesCount);
		dest.writeInt(mChallengesPrizeCount);

		dest.writeByte((byte) (isSubscribed ? 1 : 0));
		// Writes the owner's class name first so readParcelable can find the matching creator,
		// then calls the owner's own writeToParcel with the same flags.
		dest.writeParcelable(mOwnerStruct, flags);
		dest.writeString(mTimeRange);
		dest.writeByte((byte) (isAssociatedFbEvent ? 1 : 0));
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeString(mLocationAddress);
		dest.writeInt(mUnreadActionsCount);
	}

	/**
	 * Android locates this field by the name CREATOR when unparcelling; createFromParcel delegates
	 * to the Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<EventStruct> CREATOR = new Parcelable.Creator<EventStruct>() {
		public EventStruct createFromParcel(Parcel in) {
			return new EventStruct(in);
		}

		public EventStruct[] newArray(int size) {
			return new EventStruct[size];
		}
	};
}
