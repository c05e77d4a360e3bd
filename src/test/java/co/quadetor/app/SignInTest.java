package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.RegistrationActivity;
import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.utils.TwitterDialog;
import co.quadetor.app.utils.google.oauth2.GoogleDialog;
import co.quadetor.app.utils.instagram.oauth2.InstagramDialog;
import co.quadetor.app.utils.linkedin.oauth2.LinkedinDialog;
import co.quadetor.stubs.BackendStandIn;
import co.quadetor.stubs.ProviderStandIns;

/** Sign-in jobs of issue 6 (J1-J9), each from the launcher against the stand-ins. */
public class SignInTest extends AppTest {

    /**
     * Start of the log line for user sign-in and sign-up posts. count() matches it as a substring,
     * so any status is counted.
     */
    private static final String USERS = "POST https://api.sample-app.example/users";

    /**
     * A new process has no provider singletons yet. Those of an earlier test keep that test's
     * application context, whose preferences are not the ones this test's activities save the
     * provider tokens in.
     */
    // J1
    @Test
    public void firstStartLoadsTenantSettingsOnceAndShowsItsProviders() {
        LoginActivity login = launch();
        for (int id : new int[] {R.id.iv_fb, R.id.iv_g_plus, R.id.iv_lnkd, R.id.iv_inst, R.id.iv_twt}) {
            View button = login.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // Whole on the screen: the row of five fits its width.
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a fully hidden view, and a visible width
            // below the view's width means it is clipped, so both checks together mean the icon
            // shows whole.
            assertTrue(button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
        }

        // A later start uses the cached settings.
        LoginActivity again = launch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_twt).getVisibility());
        // Only one GET of tenant 1 over both launches, so the second launch read the cached
        // settings.
        assertEquals(1, count("GET https://api.sample-app.example/tenants/1 -> 200"));
    }

    // J1
    @Test
    public void signedInUserGoesStraightToTheMainScreen() {
        signedIn(1, "Olena Koval", "olena@example.com");
        assertMainScreen(launch());
    }

    // J2
    @Test
    public void emailSignInRefusesAnInvalidAddressThenAsksForTheCode() {
        LoginActivity login = launch();
        signIn(login, "olena@example");
        // An address with no domain suffix is refused on the device with a toast.
        assertEquals(login.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        AppHost.runFor(300);
        // Still no users POST after 300 ms, so the refusal happened before any network call.
        assertEquals(0, count(USERS));

        signIn(login, "olena@example.com");
        AppHost.runUntil(() -> codeDialog(login) != null);
        assertNotNull(BackendStandIn.lastCode("olena@example.com"));
        // The code dialog opens over the login screen, and no other activity starts.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    // J4
    @Test
    public void wrongCodeAsksAgainAndTheRightOneOpensTheMainScreen() {
        LoginActivity login = launch();
        signIn(login, "marcus@example.com");
        AppHost.runUntil(() -> codeDialog(login) != null);
        String code = BackendStandIn.lastCode("marcus@example.com");

        AlertDialog first = codeDialog(login);
        // Picks a code that differs from the real one: "000000", or "111111" when the real code is
        // "000000".
        enterCode(login, "000000".equals(code) ? "111111" : "000000");
        // Waits for a verify that the back end answered with 200 and that brought up a new
        // code-dialog instance. A 200 alone does not sign in; a wrong code makes the app ask
        // again.
        AppHost.runUntil(() -> count("/verify -> 200") == 1 && codeDialog(login) != null
                && codeDialog(login) != first);
        assertNull(shadowOf(login).peekNextStartedActivity());

        enterCode(login, code);
        AppHost.runUntil(() -> count("verified marcus@example.com") == 1);
        assertMainScreen(login);
    }

    // J2 field errors, J3: a new address opens the form, which checks its fields and signs up.
    @Test
    public void newAddressRegistersThroughTheFormAndTheCode() {
        LoginActivity login = launch();
        signIn(login, "nina@example.com");
        // An unknown address leads to the form. registration() waits for it to start, and the back
        // end's first field error shows as a toast.
        RegistrationActivity form = registration(login);
        assertEquals("1. Name can't be blank", ShadowToast.getTextOfLatestToast());
        EditText email = field(form, R.id.et_email);
        assertEquals("nina@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        // The platform gives no telephony id to this app, so the device id is the Wi-Fi one
        // (echoed by the back-end in the partial authorization).
        AuthorizationStruct auth = form.getIntent().getParcelableExtra("auth_info");
        assertEquals("02:00:00:00:00:00", auth.getDeviceId());

        form.findViewById(R.id.btn_sign_up).performClick();
        // Empty fields are checked in order on the device: first name, then last name.
        assertEquals(form.getString(R.string.error_blank_first_name), ShadowToast.getTextOfLatestToast());
        field(form, R.id.et_first_name).setText("Nina");
        form.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(form.getString(R.string.error_blank_last_name), ShadowToast.getTextOfLatestToast());
        AppHost.runFor(300);
        // The one users POST is the earlier sign-in, so the form's failed checks sent nothing.
        assertEquals(1, count(USERS));

        field(form, R.id.et_last_name).setText("Berg");
        form.findViewById(R.id.btn_sign_up).performClick();
        AppHost.runUntil(() -> codeDialog(form) != null);
        // With both names set, sign-up reaches the back end, which creates the account. The code
        // dialog then opens on the form itself.
        assertEquals(1, count("nina@example.com created"));
        enterCode(form, BackendStandIn.lastCode("nina@example.com"));
        AppHost.runUntil(() -> count("verified nina@example.com") == 1);
        assertMainScreen(form);
    }

    // J5
    @Test
    public void facebookSignsInItsAccount() {
        // Sets the account that the Facebook session reports when the icon is tapped.
        Session.setAccount("fb-10001", "Olena Koval", "olena@example.com", "fb-token-1");
        LoginActivity login = launch();
        login.findViewById(R.id.iv_fb).performClick();
        AppHost.runUntil(() -> count("sign-in olena@example.com via facebook") == 1);
        assertMainScreen(login);
    }

    // J6
    @Test
    public void googleSignsInItsAccount() {
        ProviderStandIns.setAccount(ProviderStandIns.GOOGLE, "g-10002", "Marcus Webb", "marcus@example.com");
        LoginActivity login = launch();
        playProviderPage(login, R.id.iv_g_plus, GoogleDialog.class);
        AppHost.runUntil(() -> count("sign-in marcus@example.com via google_oauth2") == 1);
        assertMainScreen(login);
    }

    // J7: LinkedIn gives no e-mail, so a new member completes the form.
    @Test
    public void linkedinSignsUpANewMember() {
        ProviderStandIns.setAccount(ProviderStandIns.LINKEDIN, "li-20001", "Sven Lund", null);
        LoginActivity login = launch();
        playProviderPage(login, R.id.iv_lnkd, LinkedinDialog.class);
        // The form is expected to hold the provider's first name, and the test adds the e-mail.
        completeProviderSignUp(registration(login), "li-20001", "Sven", "sven@example.com");
    }

    // J8
    @Test
    public void instagramSignsUpANewMember() {
        ProviderStandIns.setAccount(ProviderStandIns.INSTAGRAM, "ig-30001", "Mei Chen", null);
        LoginActivity login = launch();
        playProviderPage(login, R.id.iv_inst, InstagramDialog.class);
        completeProviderSignUp(registration(login), "ig-30001", "Mei", "mei@example.com");
    }

    // J9
    @Test
    public void twitterSignsUpANewMember() {
        ProviderStandIns.setAccount(ProviderStandIns.TWITTER, "40001", "ravi_k", null);
        LoginActivity login = launch();
        playProviderPage(login, R.id.iv_twt, TwitterDialog.class);
        RegistrationActivity form = registration(login);
        AuthorizationStruct auth = form.getIntent().getParcelableExtra("auth_info");
        // A Twitter authorization carries an OAuth secret besides the token.
        assertNotNull(auth.getOAuthSecret());
        // The expected first name is the whole account name given to setAccount.
        completeProviderSignUp(form, "40001", "ravi_k", "ravi@example.com");
    }

    @Test
    public void providerWithoutAccountEndsTheLoginAsFailed() {
        LoginActivity login = launch();
        // No Google account is set, so the page's redirect must end the login. Facebook is then
        // tapped with no account either.
        playProviderPage(login, R.id.iv_g_plus, GoogleDialog.class);
        login.findViewById(R.id.iv_fb).performClick();
        AppHost.runFor(1000);
        assertEquals(0, count(USERS));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // After a second there is no users POST, no started activity and no dialog left showing.
        assertNull(shown(Dialog.class));
    }

    /** The page redirects to the callback while a load of it is still under way: its spinner closes too. */
    @Test
    public void redirectWhileThePageLoadsClosesItsSpinner() {
        LoginActivity login = launch();
        for (int icon : new int[] {R.id.iv_g_plus, R.id.iv_lnkd, R.id.iv_inst, R.id.iv_twt}) {
            login.findViewById(icon).performClick();
            AppHost.runUntil(() -> shown(Dialog.class) != null);
            // The provider dialog's WebView is found by walking its view tree.
            WebView page = findWebView(shown(Dialog.class).getWindow().getDecorView());
            String url = shadowOf(page).getLastLoadedUrl();
            // onPageStarted puts the page into its loading state before the callback redirect
            // arrives; the dialog, spinner included, must be gone after the redirect.
            shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ProviderStandIns.redirectFor(url));
            assertNull(shown(Dialog.class));
        }
    }

    @Test
    public void unreachableBackEndShowsTheSettingsErrorAndFailsTheLogin() {
        // The back end stops before the launch, so the settings fetch fails. The screen is opened
        // directly, because launch() would wait for settings that never arrive.
        BackendStandIn.stop();
        LoginActivity login = (LoginActivity) AppHost.open(launchIntent());
        // ProgressDialog is an AlertDialog, so the wait skips the loading spinner and stops at the
        // error alert.
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(login.getString(R.string.error_getting_keys_social_networks),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without settings, the provider icons stay hidden.
        assertEquals(View.GONE, login.findViewById(R.id.iv_twt).getVisibility());

        signIn(login, "olena@example.com");
        // E-mail sign-in then ends with the login_failed toast, and no screen opens.
        AppHost.runUntil(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------------

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    /** The launcher, once the tenant's settings are there. */
    private static LoginActivity launch() {
        LoginActivity login = (LoginActivity) AppHost.open(launchIntent());
        // Waits until tenant settings are stored, so provider icons and sign-in have what they
        // need.
        AppHost.runUntil(() -> Tools.hasTenantSettings(login));
        return login;
    }

    private static void signIn(LoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    private static AlertDialog codeDialog(Activity screen) {
        // The code dialog lives in a DialogFragment tagged "DialogInputCodeFragment". This returns
        // null unless that fragment's dialog exists and is showing, so callers can poll for it and
        // tell one instance from the next.
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("DialogInputCodeFragment");
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing())
            return null;
        return (AlertDialog) fragment.getDialog();
    }

    private static void enterCode(Activity screen, String code) {
        AlertDialog dialog = codeDialog(screen);
        ((EditText) dialog.findViewById(R.id.et_input_code)).setText(code);
        // Presses the dialog's positive button to submit the code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RegistrationActivity registration(Activity from) {
        // Waits for the screen to start an activity, then opens it. The cast fails if a screen
        // other than the form started.
        AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return (RegistrationActivity) AppHost.openStarted(from);
    }

    /** Taps the provider's icon and plays its login page: the redirect to the callback URL. */
    private static void playProviderPage(LoginActivity login, int icon, Class<? extends Dialog> type) {
        login.findViewById(icon).performClick();
        AppHost.runUntil(() -> shown(type) != null);
        WebView page = findWebView(shown(type).getWindow().getDecorView());
        String redirect = ProviderStandIns.redirectFor(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Skips dialogs that were shown and later closed, returning the first showing one of the
        // given type or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing())
                return dialog;
        return null;
    }

    private static WebView findWebView(View view) {
        // Depth-first search of the view tree; returns the first WebView found, or null.
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * POST /users got the provider's id and token (echoed back with the field errors that opened
     * the form); the form holds the provider's name, the user adds the e-mail and is signed in.
     */
    private static void completeProviderSignUp(RegistrationActivity form, String providerId,
                                               String firstName, String email) {
        AuthorizationStruct auth = form.getIntent().getParcelableExtra("auth_info");
        assertEquals(providerId, auth.getProviderId());
        assertNotNull(auth.getOAuthToken());
        String provider = auth.getProvider();
        assertEquals(firstName, field(form, R.id.et_first_name).getText().toString());
        field(form, R.id.et_email).setText(email);
        // Fills a placeholder last name only when the provider gave none, so the form passes its
        // blank-field checks.
        if (field(form, R.id.et_last_name).length() == 0)
            field(form, R.id.et_last_name).setText("Doe");
        form.findViewById(R.id.btn_sign_up).performClick();
        // The provider name comes from the authorization, so the wait matches the back end's
        // sign-in line for that provider.
        AppHost.runUntil(() -> count("sign-in " + email + " via " + provider) == 1);
        assertMainScreen(form);
    }

    private static void assertMainScreen(Activity from) {
        // Waits for a started activity, then requires the main screen, a stored authentication and
        // the source screen finishing.
        AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertTrue(AppHost.openStarted(from) instanceof MainScreenActivity);
        assertTrue(Tools.isAuthenticated(context()));
        assertTrue(from.isFinishing());
    }

    private static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Counts log lines that contain part anywhere, so both prefixes and suffixes such as "/verify
     * -> 200" match.
     */
    private static int count(String part) {
        int n = 0;
        for (String line : BackendStandIn.log())
            if (line.contains(part))
                n++;
        return n;
    }
}
