/*
 * Finishes a sign-up that began with an external provider: the user confirms an email and enters a
 * first and last name, and these go to PackApi together with the provider data passed in. The
 * arguments hold the authorization info, the user info and any server errors. onActivityCreated
 * fills in the fields, registers mListenerApi with the parent RegistrationActivity and shows those
 * errors. A sign-up reply either lists errors, asks for a one-time code through a dialog, or saves
 * the token and user details and moves to MainScreenActivity. The reply to a code check splits the
 * same way.
 */
package co.quadetor.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.RegistrationActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.dialogs.DialogInputCodeFragment;
import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.structs.UserStruct;
import co.quadetor.app.utils.Tools;

import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

public class RegistrationFragment extends Fragment {

	public static final String TAG = "RegistrationFragment";

	/**
	 * Argument keys: newInstance writes under them and onCreate reads back under the same keys.
	 */
	private static final String AUTHORIZATION_INFO = "auth_info";
	private static final String USER_INFO = "user_info";
	private static final String ERRORS = "errors";

	private LinearLayout llRoot;
	private EditText etEmail;
	private EditText etFirstName;
	private EditText etLastName;
	private Button btnSignUp;

	private ProgressDialog mProgressDialog;

	private AuthorizationStruct mAuthorizationInfo;
	private UserStruct mUserInfo;
	/**
	 * Server errors that came with the arguments, shown as a toast once the views exist.
	 */
	private Bundle mErrors;
	/**
	 * Authorization id from the last accepted sign-up reply, sent with the one-time code in the
	 * verify call.
	 */
	private int mAuthId;

	/**
	 * Keeping the values in the arguments Bundle lets them be read again when the system recreates
	 * the fragment.
	 */
	public static RegistrationFragment newInstance(AuthorizationStruct authorizationInfo, UserStruct userInfo, Bundle errors) {
		RegistrationFragment fragment = new RegistrationFragment();
		Bundle data = new Bundle();
		data.putParcelable(AUTHORIZATION_INFO, authorizationInfo);
		data.putParcelable(USER_INFO, userInfo);
		data.putBundle(ERRORS, errors);
		fragment.setArguments(data);
		return fragment;
	}

	@SuppressWarnings("UnusedParameters")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the three fields stay null, but onActivityCreated reads mUserInfo and
		// mErrors, so the fragment expects to be built through newInstance.
		if(getArguments() != null) {
			mAuthorizationInfo = getArguments().getParcelable(AUTHORIZATION_INFO);
			mUserInfo = getArguments().getParcelable(USER_INFO);
			mErrors = getArguments().getBundle(ERRORS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_registration, null);
		etEmail = (EditText) llRoot.findViewById(R.id.et_email);
		etFirstName = (EditText) llRoot.findViewById(R.id.et_first_name);
		etLastName = (EditText) llRoot.findViewById(R.id.et_last_name);
		btnSignUp = (Button) llRoot.findViewById(R.id.btn_sign_up);
		btnSignUp.setOnClickListener(mClickOnSignUp);
		return llRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A provider-supplied email is locked and focus moves to the first name; with no email the
		// user must type one.
		String email = mUserInfo.getEmail();
		String name = mUserInfo.getName();
		etEmail.setText(email);
		etEmail.setEnabled(email == null);
		if(email != null) {
			etFirstName.requestFocus();
		} else {
			etEmail.requestFocus();
		}
		// Splits on single spaces: "Ann Lee Smith" gives first "Ann" and last "Lee", and "Smith"
		// is dropped; "Ann" gives an empty last name.
		if(name != null) {
			String[] names = name.split(" ");
			etFirstName.setText(names.length > 0 ? names[0] : "");
			etLastName.setText(names.length > 1 ? names[1] : "");
		}
		// Registering with the activity routes PackApi start and finish events to mListenerApi,
		// which then filters them by TAG.
		getParentActivity().addListeners(mListenerApi);
		if(isErrors(mErrors)) showMessageWithErrors(mErrors);
	}

	// get parent activity with safely cast
	private RegistrationActivity getParentActivity() {
		RegistrationActivity activity = null;
		if(getActivity() != null) activity = (RegistrationActivity)getActivity();
		return activity;
	}

	// get PackAPI helper
	private PackApi getPackApi() {
		return getParentActivity().getPackApi();
	}

	/**
	 * Called by the code dialog; it pairs the entered code with mAuthId and tags the request with
	 * TAG, so the type 16 reply comes back here.
	 */
	private DialogInputCodeFragment.OnDialogInputCodeListener mDialogInputCodeListener = new DialogInputCodeFragment.OnDialogInputCodeListener() {
		@Override
		public void enterCode(String code) {
			getPackApi().verify(mAuthId, code, TAG);
		}
	};

	private void showDialogInputCode(DialogInputCodeFragment.OnDialogInputCodeListener dialogInputCodeFragmentListener) {
		if(getParentActivity() != null) {
			getParentActivity().showDialogInputCode(dialogInputCodeFragmentListener);
		}
	}

	// check for errors
	private boolean isErrors(Bundle errors) {
		return errors.keySet().size() > 0;
	}

	private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
		@Override
		public void onStart(int type, String tag) {
			// Events tagged for other screens sharing the activity's PackApi are skipped. Types 1
			// and 19 open a single progress dialog and reuse any that is already showing.
			if(tag.equals(TAG)) {
				switch (type) {
					case 1:
					case 19:
						if(mProgressDialog == null) mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
						break;
				}
			}
		}

		@Override
		public void onFinish(int type, BaseResponseWrapper response, String tag) {
			if(tag.equals(TAG)) {
				switch (type) {
					case 1: // authorization
						// The dialog is dismissed and cleared before the status is checked, so it
						// closes on both success and failure.
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						AuthResponseWrapper authStruct = (AuthResponseWrapper)response;
						// On status 200 with no errors, a null token means a one-time code is
						// still needed. A token means the user is signed in: the token, id, name
						// and email are stored before moving up to MainScreenActivity.
						if(authStruct.getStatus() == 200) {
							Bundle errors = authStruct.getErrors();
							if(isErrors(errors)) { // server returned errors
								showMessageWithErrors(errors);
							} else { // successful authentication
								// The email field stays locked after the server accepts it,
								// because the pending code check is tied to this authorization.
								etEmail.setEnabled(false);
								mAuthId = authStruct.getAuthorization().getId();
								String accessToken = authStruct.getToken();
								if(accessToken == null) { // OTP key required first
									showDialogInputCode(mDialogInputCodeListener);
								} else { // authorization
									Tools.saveAccessToken(getParentActivity(), accessToken);
									Tools.saveUserId(getParentActivity(), authStruct.getUser().getId());
									Tools.saveUserName(getParentActivity(), authStruct.getUser().getName());
									Tools.saveUserEmail(getParentActivity(), authStruct.getUser().getEmail());
									Tools.navigateUpTo(getParentActivity(), new Intent(getParentActivity(), MainScreenActivity.class));
								}
							}
						} else { // authorization failed!
							Tools.showToast(getParentActivity(), getString(R.string.authorization_failed), Toast.LENGTH_SHORT);
						}
						break;
					// Reply to the verify call. Errors reopen the code dialog, so the user can
					// retry as many times as needed; any other status only shows a toast.
					case 16:
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						AuthResponseWrapper verifyStruct = (AuthResponseWrapper)response;
						if(verifyStruct.getStatus() == 200) {
							Bundle errors = verifyStruct.getErrors();
							if(isErrors(errors)) { // server returned errors, ask for the code again
								showDialogInputCode(mDialogInputCodeListener);
							} else { // authorization using OTP key
								Tools.saveAccessToken(getParentActivity(), verifyStruct.getToken());
								Tools.saveUserId(getParentActivity(), verifyStruct.getUser().getId());
								Tools.saveUserName(getParentActivity(), verifyStruct.getUser().getName());
								Tools.saveUserEmail(getParentActivity(), verifyStruct.getUser().getEmail());
								Tools.navigateUpTo(getParentActivity(), new Intent(getParentActivity(), MainScreenActivity.class));
							}
						} else { // fail OTP key
							Tools.showToast(getParentActivity(), getString(R.string.login_failed), Toast.LENGTH_SHORT);
						}
						break;
				}
			}
		}
	};

	// show message with errors
	private void showMessageWithErrors(Bundle errors) {
		// Builds a numbered list across keys, for example "email" → ["is taken"] then "name" →
		// ["is blank"] gives "1. Email is taken\n2. Name is blank". Bundle key order decides the
		// numbering. Keys other than name, email and otp_key are skipped, and trim removes the
		// leading newline.
		Set<String> keys = errors.keySet();
		int errorNumber = 1;
		String errorMsg = "";
		for (String key : keys) {
			ArrayList<String> listErrors = errors.getStringArrayList(key);
			if(key.equals("name")) {
				for (String item : listErrors) {
					errorMsg += "\n" + errorNumber + ". Name " + item;
					errorNumber++;
				}
			} else if(key.equals("email")) {
				for (String item : listErrors) {
					errorMsg += "\n" + errorNumber + ". Email " + item;
					errorNumber++;
				}
			} else if(key.equals("otp_key")) {
				for (String item : listErrors) {
					errorMsg += "\n" + errorNumber + ". OTP key " + item;
					errorNumber++;
				}
			}
		}
		Tools.showToast(getParentActivity(), errorMsg.trim(), Toast.LENGTH_SHORT);
	}

	private View.OnClickListener mClickOnSignUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Values are read as typed. The full name sent is first + " " + last, and the time
			// zone is the device default ID, for example "Europe/Berlin".
			String email = etEmail.getText().toString();
			String firstName = etFirstName.getText().toString();
			String lastName = etLastName.getText().toString();
			if(isValidFields(email, firstName, lastName)) {
				String provider = mAuthorizationInfo.getProvider();
				String providerId = mAuthorizationInfo.getProviderId();
				String name = firstName + " " + lastName;
				String oauthToken = mAuthorizationInfo.getOAuthToken();
				String oauthSecret = mAuthorizationInfo.getOAuthSecret();
				String deviceId = mAuthorizationInfo.getDeviceId();
				String photo = mUserInfo.getPhoto();
				String timeZone = TimeZone.getDefault().getID();
				getPackApi().getAuthInfo(provider, providerId, name, oauthToken, oauthSecret, deviceId, email, photo, timeZone, TAG);
			}
		}
	};

	// simple check for valid fields
	private boolean isValidFields(String email, String firstName, String lastName) {
		if(!Tools.isValidEmail(email)) {
			Tools.showToast(getParentActivity(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(firstName)) {
			Tools.showToast(getParentActivity(), getString(R.string.error_blank_first_name), Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(lastName)) {
			Tools.showToast(getParentActivity(), getString(R.string.error_blank_last_name), Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

}
