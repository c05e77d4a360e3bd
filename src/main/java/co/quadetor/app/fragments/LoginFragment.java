/*
 * Shows a social-network and email login screen that passes every tap to the hosting LoginActivity
 * and keeps no login state itself. The host toggles the Twitter, Google Plus, Instagram and
 * LinkedIn icons through the LoginActivityCallbacks setters. Each setter stores a flag and, when
 * the view already exists, applies it right away. onCreateView re-applies the stored flags, so
 * values set before the view was built still take effect. The Facebook icon, the email field and
 * the sign-in button have no visibility flag. Each click handler and setEmail reach into the host
 * or the views, so they depend on the fragment being attached and its view created.
 */
package co.quadetor.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quadetor.app.R;
import co.quadetor.app.activity.LoginActivity;

/**
 * This is fragment for displaying social network login menu
 */
public class LoginFragment extends Fragment implements LoginActivity.LoginActivityCallbacks {
	
	/**
	 * These flags default to false, so those four icons start hidden until the host enables them.
	 */
	private boolean isVisibleTwitter;
	private boolean isVisibleGooglePlus;
	private boolean isVisibleInstagram;
	private boolean isVisibleLinkedin;
	
	private LinearLayout llRoot;
	private ImageView ivFacebook;
	private ImageView ivTwitter;
	private ImageView ivGooglePlus;
	private ImageView ivInstagram;
	private ImageView ivLinkedin;
	private EditText etEmail;
	private Button btnSignIn;
	
	/**
	 * On click facebook image button
	 */
	private View.OnClickListener mClickOnFacebookImage = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			getParentActivity().facebookLogin();
		}
	};
	
	/**
	 * On click twitter image button
	 */
	private View.OnClickListener mClickOnTwitterImage = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			getParentActivity().twitterLogin();
		}
	};
	
	/**
	 * On click google plus image button
	 */
	private View.OnClickListener mClickOnGooglePlusImage = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			getParentActivity().googlePlusLogin();
		}
	};
	
	/**
	 * On click instagram image button
	 */
	private View.OnClickListener mClickOnInstagramImage = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			getParentActivity().instagramLogin();
		}
	};
	
	/**
	 * On click linkedin image button
	 */
	private View.OnClickListener mClickOnLinkedinImage = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			getParentActivity().linkedinLogin();
		}
	};
	
	/**
	 * On click sign in button
	 */
	private View.OnClickListener mClickOnSignIn = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The email is passed on exactly as typed, with no trimming or validation here, so it
			// can be an empty string.
			String email = etEmail.getText().toString();
			getParentActivity().authorization(email);
		}
	};
	
	/**
	 * Static method for creating new instance of this class
	 */
	public static LoginFragment newInstance() {
		// The fragment takes no arguments; its state arrives later through the callback setters.
		return new LoginFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_login, null);
		// create listener on click facebook image logo
		ivFacebook = (ImageView) llRoot.findViewById(R.id.iv_fb);
		ivFacebook.setOnClickListener(mClickOnFacebookImage);
		
		// create listener on click twitter image logo
		ivTwitter = (ImageView) llRoot.findViewById(R.id.iv_twt);
		ivTwitter.setOnClickListener(mClickOnTwitterImage);
		// Applies any flag that was set before this view existed.
		ivTwitter.setVisibility(isVisibleTwitter ? View.VISIBLE : View.GONE);
		
		// create listener on click google plus image logo
		ivGooglePlus = (ImageView) llRoot.findViewById(R.id.iv_g_plus);
		ivGooglePlus.setOnClickListener(mClickOnGooglePlusImage);
		ivGooglePlus.setVisibility(isVisibleGooglePlus ? View.VISIBLE : View.GONE);
		
		// create listener on click instagram image logo
		ivInstagram = (ImageView) llRoot.findViewById(R.id.iv_inst);
		ivInstagram.setOnClickListener(mClickOnInstagramImage);
		ivInstagram.setVisibility(isVisibleInstagram ? View.VISIBLE : View.GONE);
		
		// create listener on click linkedin image logo
		ivLinkedin = (ImageView) llRoot.findViewById(R.id.iv_lnkd);
		ivLinkedin.setOnClickListener(mClickOnLinkedinImage);
		ivLinkedin.setVisibility(isVisibleLinkedin ? View.VISIBLE : View.GONE);
		
		etEmail = (EditText) llRoot.findViewById(R.id.et_email);
		
		btnSignIn = (Button) llRoot.findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(mClickOnSignIn);
		
		return llRoot;
	}
	
	/**
	 * Return instances of the parent activity
	 */
	private LoginActivity getParentActivity() {
		LoginActivity activity = null;
		if (getActivity() != null) {
			activity = (LoginActivity) getActivity();
		}
		return activity;
	}
	
	@Override
	public void setVisibleTwitter(boolean visible) {
		// The flag is stored even when there is no view yet, so onCreateView can apply it later.
		this.isVisibleTwitter = visible;
		if (ivTwitter != null) {
			ivTwitter.setVisibility(isVisibleTwitter ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void setVisibleGooglePlus(boolean visible) {
		this.isVisibleGooglePlus = visible;
		if (ivGooglePlus != null) {
			ivGooglePlus.setVisibility(isVisibleGooglePlus ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void setVisibleInstagram(boolean visible) {
		this.isVisibleInstagram = visible;
		if (ivInstagram != null) {
			ivInstagram.setVisibility(isVisibleInstagram ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void setVisibleLinkedin(boolean visible) {
		this.isVisibleLinkedin = visible;
		if (ivLinkedin != null) {
			ivLinkedin.setVisibility(isVisibleLinkedin ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Set email
	 */
	public void setEmail(String email) {
		if (email != null) {
			etEmail.setText(email);
		}
	}
}
