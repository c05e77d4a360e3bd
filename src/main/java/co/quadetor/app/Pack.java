/*
 * Application subclass that initializes ORMUtilDB once when the app process starts.
 */
package co.quadetor.app;

import android.app.Application;

import co.quadetor.app.utils.ORMUtilDB;

public class Pack extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ORMUtilDB.init(this);
    }
}
