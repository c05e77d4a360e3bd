/*
 * Holds the values of one push notification and passes them through a Parcel: action, event and
 * comment ids, a type string, the alert text and an event title. The Parcel constructor reads the
 * three ints and then the three strings in the order writeToParcel writes them. A field added to
 * one method must be added to the other at the same position.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotification implements Parcelable {

	/**
	 * Ids left unset stay 0 and are parcelled as 0, so 0 cannot be told apart from an absent id
	 * here.
	 */
	private int mActionId;
	private int mEventId;
	private int mCommentId;
	private String mPushType;
	private String mAlert;
	private String mEventTitle;

	public PushNotification() {
		
	}

	public PushNotification(Parcel in) {
		mActionId = in.readInt();
		mEventId = in.readInt();
		mCommentId = in.readInt();
		mPushType = in.readString();
		mAlert = in.readString();
		mEventTitle = in.readString();
	}

	public void setActionId(int actionId) {
		this.mActionId = actionId;
	}

	public int getActionId() {
		return mActionId;
	}

	public void setEventId(int eventId) {
		this.mEventId = eventId;
	}

	public int getEventId() {
		return mEventId;
	}

	public void setCommentId(int commentId) {
		this.mCommentId = commentId;
	}

	public int getCommentId() {
		return mCommentId;
	}

	public void setPushType(String pushType) {
		this.mPushType = pushType;
	}

	public String getPushType() {
		return mPushType;
	}

	public void setAlert(String alert) {
		this.mAlert = alert;
	}

	public String getAlert() {
		return mAlert;
	}

	public void setEventTitle(String eventTitle) {
		this.mEventTitle = eventTitle;
	}

	public String getEventTitle() {
		return mEventTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mActionId);
		dest.writeInt(mEventId);
		dest.writeInt(mCommentId);
		dest.writeString(mPushType);
		dest.writeString(mAlert);
		dest.writeString(mEventTitle);
	}

	public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
		public PushNotification createFromParcel(Parcel in) {
			return new PushNotification(in);
		}

		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};
}
