/*
 * Holds one tenant's configuration and carries it between Android components as a Parcelable. It
 * covers display values (title, domain, external id, logo), feature flags, an initial event
 * number, app id, secret and callback URL for five sign-in providers, and ad settings. Fields are
 * filled through the setters, or by the Parcel constructor when Android rebuilds an instance.
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, with each boolean
 * sent as a single byte, so the two must always change together.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class TenantStruct extends BaseStruct implements Parcelable {

	/**
	 * Android finds this static field by name when unparceling: createFromParcel delegates to the
	 * Parcel constructor, and newArray allocates the typed array used for parceled arrays of
	 * tenants.
	 */
	public static final Creator<TenantStruct> CREATOR = new Creator<TenantStruct>() {
		@Override
		public TenantStruct createFromParcel(Parcel in) {
			return new TenantStruct(in);
		}

		@Override
		public TenantStruct[] newArray(int size) {
			return new TenantStruct[size];
		}
	};

	private String mTitle;
	private String mDomain;
	private String mExternalId;
	private String mLogo;
	private boolean isCreateEvent;
	private boolean isAutoLoadEvent;
	private boolean isLoadLogo;
	/**
	 * Plain int with no range check; stays 0 when neither a setter nor a parcel supplies it.
	 */
	private int mInitialEvent;
	private String mFacebookAppId;
	private String mFacebookAppSecret;
	private String mFacebookCallbackUrl;
	private String mTwitterAppId;
	private String mTwitterAppSecret;
	private String mTwitterCallbackUrl;
	private String mInstagramAppId;
	private String mInstagramAppSecret;
	private String mInstagramCallbackUrl;
	private String mLinkedinAppId;
	private String mLinkedinAppSecret;
	private String mLinkedinCallbackUrl;
	private String mGoogleOauth2AppId;
	private String mGoogleOauth2AppSecret;
	private String mGoogleOauth2CallbackUrl;
	private boolean isEnableAds;
	/**
	 * Plain int period for the ad settings, 0 by default and written to the parcel as is.
	 */
	private int mFlurryPeriodForInterstisials;
	private String mFlurryApiKeyAndroid;

	/**
	 * Leaves every String null, every boolean false and both ints 0; nulls still round-trip, since
	 * writeString and readString carry null.
	 */
	public TenantStruct() {
	}

	/**
	 * Reads must match writeToParcel one for one, because a Parcel is only a sequence of values.
	 * Inserting a field in one method but not the other shifts every later read, so a String could
	 * land where an int was written.
	 */
	public TenantStruct(Parcel in) {
		mTitle = in.readString();
		mDomain = in.readString();
		mExternalId = in.readString();
		mLogo = in.readString();
		// A byte of 1 becomes true and any other byte becomes false, matching the 1/0 that
		// writeToParcel writes for each flag.
		isCreateEvent = in.readByte() == 1;
		isAutoLoadEvent = in.readByte() == 1;
		isLoadLogo = in.readByte() == 1;
		mInitialEvent = in.readInt();
		mFacebookAppId = in.readString();
		mFacebookAppSecret = in.readString();
		mFacebookCallbackUrl = in.readString();
		mTwitterAppId = in.readString();
		mTwitterAppSecret = in.readString();
		mTwitterCallbackUrl = in.readString();
		mInstagramAppId = in.readString();
		mInstagramAppSecret = in.readString();
		mInstagramCallbackUrl = in.readString();
		mLinkedinAppId = in.readString();
		mLinkedinAppSecret = in.readString();
		mLinkedinCallbackUrl = in.readString();
		mGoogleOauth2AppId = in.readString();
		mGoogleOauth2AppSecret = in.readString();
		mGoogleOauth2CallbackUrl = in.readString();
		// Sits after the Google fields here and in writeToParcel; moving it in only one place
		// would break the round trip.
		isEnableAds = in.readByte() == 1;
		mFlurryPeriodForInterstisials = in.readInt();
		mFlurryApiKeyAndroid = in.readString();
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setExternalId(String externalId) {
		mExternalId = externalId;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setLogo(String logo) {
		mLogo = logo;
	}

	public String getLogo() {
		return mLogo;
	}

	public void setCreateEvent(boolean _isCreateEvent) {
		isCreateEvent = _isCreateEvent;
	}

	public boolean isCreateEvent() {
		return isCreateEvent;
	}

	public void setAutoLoadEvent(boolean _isAutoLoadEvent) {
		isAutoLoadEvent = _isAutoLoadEvent;
	}

	public boolean isAutoLoadEvent() {
		return isAutoLoadEvent;
	}

	public void setLoadLogo(boolean _isLoadLogo) {
		isLoadLogo = _isLoadLogo;
	}

	public boolean isLoadLogo() {
		return isLoadLogo;
	}

	public void setInitialEvent(int initialEvent) {
		mInitialEvent = initialEvent;
	}

	public int getInitialEvent() {
		return mInitialEvent;
	}

	public void setFacebookAppId(String facebookAppId) {
		mFacebookAppId = facebookAppId;
	}

	public String getFacebookAppId() {
		return mFacebookAppId;
	}

	public void setFacebookAppSecret(String facebookAppSecret) {
		mFacebookAppSecret = facebookAppSecret;
	}

	public String getFacebookAppSecret() {
		return mFacebookAppSecret;
	}

	public void setFacebookCallbackUrl(String facebookCallbackUrl) {
		mFacebookCallbackUrl = facebookCallbackUrl;
	}

	public String getFacebookCallbackUrl() {
		return mFacebookCallbackUrl;
	}

	public void setTwitterAppId(String twitterAppId) {
		mTwitterAppId = twitterAppId;
	}

	public String getTwitterAppId() {
		return mTwitterAppId;
	}

	public void setTwitterAppSecret(String twitterAppSecret) {
		mTwitterAppSecret = twitterAppSecret;
	}

	public String getTwitterAppSecret() {
		return mTwitterAppSecret;
	}

	public void setTwitterCallbackUrl(String twitterCallbackUrl) {
		mTwitterCallbackUrl = twitterCallbackUrl;
	}

	public String getTwitterCallbackUrl() {
		return mTwitterCallbackUrl;
	}

	public void setInstagramAppId(String instagramAppId) {
		mInstagramAppId = instagramAppId;
	}

	public String getInstagramAppId() {
		return mInstagramAppId;
	}

	public void setInstagramAppSecret(String instagramAppSecret) {
		mInstagramAppSecret = instagramAppSecret;
	}

	public String getInstagramAppSecret() {
		return mInstagramAppSecret;
	}

	public void setInstagramCallbackUrl(String instagramCallbackUrl) {
		mInstagramCallbackUrl = instagramCallbackUrl;
	}

	public String getInstagramCallbackUrl() {
		return mInstagramCallbackUrl;
	}

	public void setLinkedinAppId(String linkedinAppId) {
		mLinkedinAppId = linkedinAppId;
	}

	public String getLinkedinAppId() {
		return mLinkedinAppId;
	}

	public void setLinkedinAppSecret(String linkedinAppSecret) {
		mLinkedinAppSecret = linkedinAppSecret;
	}

	public String getLinkedinAppSecret() {
		return mLinkedinAppSecret;
	}

	public void setLinkedinCallbackUrl(String linkedinCallbackUrl) {
		mLinkedinCallbackUrl = linkedinCallbackUrl;
	}

	public String getLinkedinCallbackUrl() {
		return mLinkedinCallbackUrl;
	}

	public void setGoogleOauth2AppId(String googleOauth2AppId) {
		mGoogleOauth2AppId = googleOauth2AppId;
	}

	public String getGoogleOauth2AppId() {
		return mGoogleOauth2AppId;
	}

	public void setGoogleOauth2AppSecret(String googleOauth2AppSecret) {
		mGoogleOauth2AppSecret = googleOauth2AppSecret;
	}

	public String getGoogleOauth2AppSecret() {
		return mGoogleOauth2AppSecret;
	}

	public void setGoogleOauth2CallbackUrl(String googleOauth2CallbackUrl) {
		mGoogleOauth2CallbackUrl = googleOauth2CallbackUrl;
	}

	public void setEnableAds(boolean _isEnableAds) {
		isEnableAds = _isEnableAds;
	}

	public boolean isEnableAds() {
		return isEnableAds;
	}

	public void setFlurryPeriodForInterstisials(int flurryPeriodForInterstisials) {
		mFlurryPeriodForInterstisials = flurryPeriodForInterstisials;
	}

	public int getFlurryPeriodForInterstisials() {
		return mFlurryPeriodForInterstisials;
	}

	public void setFlurryApiKeyAndroid(String flurryApiKeyAndroid) {
		mFlurryApiKeyAndroid = flurryApiKeyAndroid;
	}

	public String getFlurryApiKeyAndroid() {
		return mFlurryApiKeyAndroid;
	}

	public String getGoogleOauth2CallbackUrl() {
		return mGoogleOauth2CallbackUrl;
	}

	@Override
	public int describeContents() {
		// 0 means no field holds a file descriptor, which is true for these Strings, ints and
		// flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mDomain);
		dest.writeString(mExternalId);
		dest.writeString(mLogo);
		// Encodes true as 1 and false as 0, the only values the constructor's readByte() == 1
		// check turns back into true.
		dest.writeByte((byte)(isCreateEvent ? 1 : 0));
		dest.writeByte((byte)(isAutoLoadEvent ? 1 : 0));
		dest.writeByte((byte)(isLoadLogo ? 1 : 0));
		dest.writeInt(mInitialEvent);
		dest.writeString(mFacebookAppId);
		dest.writeString(mFacebookAppSecret);
		dest.writeString(mFacebookCallbackUrl);
		dest.writeString(mTwitterAppId);
		dest.writeString(mTwitterAppSecret);
		dest.writeString(mTwitterCallbackUrl);
		dest.writeString(mInstagramAppId);
		dest.writeString(mInstagramAppSecret);
		dest.writeString(mInstagramCallbackUrl);
		dest.writeString(mLinkedinAppId);
		dest.writeString(mLinkedinAppSecret);
		dest.writeString(mLinkedinCallbackUrl);
		dest.writeString(mGoogleOauth2AppId);
		dest.writeString(mGoogleOauth2AppSecret);
		dest.writeString(mGoogleOauth2CallbackUrl);
		dest.writeByte((byte)(isEnableAds ? 1 : 0));
		dest.writeInt(mFlurryPeriodForInterstisials);
		dest.writeString(mFlurryApiKeyAndroid);
	}
}
