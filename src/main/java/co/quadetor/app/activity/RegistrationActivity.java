/*
 * Hosts the registration form and passes any authorization data, user data and error bundle from
 * the launching intent to RegistrationFragment. The activity keeps one PackApi from onCreate to
 * onDestroy, lets callers add listeners to it and hands it out through getPackApi.
 * showDialogInputCode opens a dialog for entering a control code and passes its input to the
 * listener the caller supplies. Back navigates up to the declared parent activity instead of just
 * finishing.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.dialogs.DialogInputCodeFragment;
import co.quadetor.app.fragments.RegistrationFragment;
import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.structs.UserStruct;
import co.quadetor.app.utils.Tools;

/**
 * Регистрация
 */
public class RegistrationActivity extends SinglePaneActivity {

    private PackApi mPackApi;

    private AuthorizationStruct mAuthorizationInfo;
    private UserStruct mUserInfo;
    private Bundle mErrors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate, so the three values are set if the pane is
        // built during that call.
        handleIntent(getIntent());

        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.registration_form));
        // Shows the up arrow; back handling in onBackPressed also goes to the parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        Tools.setLastOpenedScreen(this, "RegistrationForm");
    }

    /**
     * Метод добавления прослушивателей
     * @param listenerOnReceiveMessage объект содержащий прослушиватели
     */
    public void addListeners(PackApi.ApiEvent listenerOnReceiveMessage){
        // Добавления прослушивателя
        mPackApi.addListener(listenerOnReceiveMessage);
    }

    @Override
    protected Fragment onCreatePane() {
        // Any of the three values is null when the intent lacks that extra, since
        // getParcelableExtra and getBundleExtra return null for missing keys.
        return RegistrationFragment.newInstance(mAuthorizationInfo, mUserInfo, mErrors);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return  super.onOptionsItemSelected(item);
    }

    /**
     * Create and show dialog to input control code
     * @param dialogInputCodeFragmentListener
     */
    public void showDialogInputCode(DialogInputCodeFragment.OnDialogInputCodeListener dialogInputCodeFragmentListener) {

        DialogInputCodeFragment dialog = DialogInputCodeFragment.newInstance();
        dialog.setListener(dialogInputCodeFragmentListener);
        // The listener is set before show, and the dialog is added under the tag
        // DialogInputCodeFragment.
        dialog.show(getSupportFragmentManager(), "DialogInputCodeFragment");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mPackApi.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so back always goes to the parent from NavUtils
        // instead of closing this activity.
        Tools.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
    }

    /**
     * Метод получения класса для работы с сервером
     * @return возвращаем класс для работы с сервером
     */
    public PackApi getPackApi(){
        return this.mPackApi;
    }

    /**
     * Метод получения данных из Intent
     * @param intent
     */
    private void handleIntent (Intent intent){
        // Reads the extras auth_info, user_info and errors; each is null when missing.
        this.mAuthorizationInfo = intent.getParcelableExtra("auth_info");
        this.mUserInfo = intent.getParcelableExtra("user_info");
        this.mErrors = intent.getBundleExtra("errors");
    }

}
