/*
 * Singleton that registers the device for GCM push and reads incoming push messages. Registration
 * runs only for an authenticated user with no stored push key, fetches a token on a worker thread,
 * then passes it to PackApi. The Context passed to the first getInstance call is kept for the
 * singleton's lifetime.
 */
package co.quadetor.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import co.quadetor.app.R;
import co.quadetor.app.api.PackApi;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMUtils {

	public static final String TAG = "GCMUtils";
	
	private static GCMUtils instance;

	private Context mContext;
	private GoogleCloudMessaging mGCM;
	private PackApi mPackApi;

	public static GCMUtils getInstance(Context context) {
		if (instance == null) {
			instance = new GCMUtils(context);
		}

		return instance;
	}

	/**
	 * PackApi is created and given its onCreate call once, here, and then reused for every token
	 * upload.
	 */
	private GCMUtils(Context context) {
		mContext = context;
		mGCM = GoogleCloudMessaging.getInstance(mContext);
		mPackApi = new PackApi(mContext);
		mPackApi.onCreate();
	}

	public void registerApp() {
		if (Tools.isAuthenticated(mContext)) {
			String pushkey = Tools.getPushKey(mContext);
			if (TextUtils.isEmpty(pushkey)) {
				new TaskRegisteringApp().execute();
			}
		}
	}

	/**
	 * Returns null unless the extras are non-empty, the type is a normal message and a "message"
	 * extra exists. Otherwise it returns that extra's toString().
	 */
	public String getContent(Intent intent) {
		String content = null;
		String messageType = mGCM.getMessageType(intent);
		Bundle bundle = intent.getExtras();
		if (!bundle.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Object objectMessage = bundle.get("message");
				if (objectMessage != null) {
					content = objectMessage.toString();
				}
			}
		}
		return content;
	}

	/**
	 * doInBackground runs off the main thread and turns an IOException into a null token.
	 * onPostExecute runs on the main thread and uploads only non-null tokens.
	 */
	private class TaskRegisteringApp extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String token = null;
			try {
				if (mGCM != null) {
					token = mGCM.register(mContext.getString(R.string.gcm_client_id));
				}
			} catch (IOException e) {
			}
			return token;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				mPackApi.registerDeviceInGCM(result);
			}
		}
	}
}
