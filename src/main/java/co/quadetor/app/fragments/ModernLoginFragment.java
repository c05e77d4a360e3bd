/*
 * Shows the login screen: a background logo, an email field with a sign-in button, and one image
 * per social network, each tap forwarded to the host LoginActivity. The host switches the Twitter,
 * Google+, Instagram and LinkedIn images through the callback setters, which may run before or
 * after the views exist. Each setter stores its flag and applies it at once if the view is there;
 * otherwise onCreateView applies it when inflating. The Facebook image has no flag and keeps
 * whatever visibility the layout gives it.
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
import android.widget.RelativeLayout;

import co.quadetor.app.R;
import co.quadetor.app.activity.LoginActivity;

import com.squareup.picasso.Picasso;

public class ModernLoginFragment extends Fragment implements LoginActivity.LoginActivityCallbacks {

    /**
     * These flags start false, so the four images stay hidden until the host turns them on.
     */
    private boolean isVisibleTwitter;
    private boolean isVisibleGooglePlus;
    private boolean isVisibleInstagram;
    private boolean isVisibleLinkedin;

    private RelativeLayout rlRoot;
    private ImageView ivBackgroundLogo;
    private EditText etEmail;
    private Button btnSignIn;
    private ImageView ivFacebook;
    private ImageView ivTwitter;
    private ImageView ivGooglePlus;
    private ImageView ivInstagram;
    private ImageView ivLinkedin;

    public static ModernLoginFragment newInstance() {
        return new ModernLoginFragment();
    }

    public ModernLoginFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rlRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modern_login, null);
        ivBackgroundLogo = (ImageView) rlRoot.findViewById(R.id.iv_background_logo);
        ivFacebook = (ImageView) rlRoot.findViewById(R.id.iv_fb);
        ivFacebook.setOnClickListener(mClickOnFacebookImage);
        ivTwitter = (ImageView) rlRoot.findViewById(R.id.iv_twt);
        ivTwitter.setOnClickListener(mClickOnTwitterImage);
        // Applies a flag that was set before this view existed.
        ivTwitter.setVisibility(isVisibleTwitter ? View.VISIBLE : View.GONE);
        ivGooglePlus = (ImageView) rlRoot.findViewById(R.id.iv_g_plus);
        ivGooglePlus.setOnClickListener(mClickOnGooglePlusImage);
        ivGooglePlus.setVisibility(isVisibleGooglePlus ? View.VISIBLE : View.GONE);
        ivInstagram = (ImageView) rlRoot.findViewById(R.id.iv_inst);
        ivInstagram.setOnClickListener(mClickOnInstagramImage);
        ivInstagram.setVisibility(isVisibleInstagram ? View.VISIBLE : View.GONE);
        ivLinkedin = (ImageView) rlRoot.findViewById(R.id.iv_lnkd);
        ivLinkedin.setOnClickListener(mClickOnLinkedinImage);
        ivLinkedin.setVisibility(isVisibleLinkedin ? View.VISIBLE : View.GONE);
        etEmail = (EditText) rlRoot.findViewById(R.id.et_email);
        btnSignIn = (Button) rlRoot.findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(mClickOnSignIn);
        return rlRoot;
    }

    /**
     * Stores the flag for the next onCreateView and applies it at once when the view already
     * exists. The other three setters follow the same rule.
     */
    @Override
    public void setVisibleTwitter(boolean visible) {
        isVisibleTwitter = visible;
        if (ivTwitter != null) {
            ivTwitter.setVisibility(isVisibleTwitter ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setVisibleGooglePlus(boolean visible) {
        isVisibleGooglePlus = visible;
        if (ivGooglePlus!= null) {
            ivGooglePlus.setVisibility(isVisibleGooglePlus ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setVisibleInstagram(boolean visible) {
        isVisibleInstagram = visible;
        if (ivInstagram!= null) {
            ivInstagram.setVisibility(isVisibleInstagram ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setVisibleLinkedin(boolean visible) {
        isVisibleLinkedin = visible;
        if (ivLinkedin != null) {
            ivLinkedin.setVisibility(isVisibleLinkedin ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the bundled background drawable through Picasso once the views exist.
        Picasso.with(getActivity()).load(R.drawable.background_logo).into(ivBackgroundLogo);
    }

    /**
     * Returns null when detached. The click handlers call it without a check, so they need the
     * fragment attached while its views can be tapped.
     */
    private LoginActivity getParentActivity() {
        LoginActivity activity = null;
        if (getActivity() != null) {
            activity = (LoginActivity) getActivity();
        }
        return activity;
    }

    private View.OnClickListener mClickOnFacebookImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().facebookLogin();
        }
    };

    private View.OnClickListener mClickOnTwitterImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().twitterLogin();
        }
    };

    private View.OnClickListener mClickOnGooglePlusImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().googlePlusLogin();
        }
    };

    private View.OnClickListener mClickOnInstagramImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().instagramLogin();
        }
    };

    private View.OnClickListener mClickOnLinkedinImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().linkedinLogin();
        }
    };

    private View.OnClickListener mClickOnSignIn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The text is passed as typed, without trimming or checking.
            String email = etEmail.getText().toString();
            getParentActivity().authorization(email);
        }
    };

    /**
     * A null email leaves the field unchanged. This needs onCreateView to have run, since etEmail
     * is assigned there.
     */
    public void setEmail(String email) {
        if (email != null) {
            etEmail.setText(email);
        }
    }
}
