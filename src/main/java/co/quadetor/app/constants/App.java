/*
 * Holds app-wide constants and a flavor check; the private constructor keeps the class from being
 * instantiated.
 */
package co.quadetor.app.constants;

import co.quadetor.app.BuildConfig;

/**
 * App-wide constants. Everything here is static and needs no Context, because ORMDBHelper reads
 * isTenantApp() in a static field initializer.
 */
public final class App {

    /**
     * The one SharedPreferences file shared by Tools and the social network Util classes, so all
     * of them must read this same name.
     */
    public static final String PREFS_NAME = "pack_prefs";

    private App() {
    }

    /**
     * A tenant build is the flavor named after its tenant (flavor "exampletenant" for tenant
     * "ExampleTenant"). Such a build uses the tenant database and loads the tenant's settings at
     * login.
     */
    public static boolean isTenantApp() {
        // Only the letters must match, since case is ignored; any flavor whose name differs from
        // the tenant name makes this false.
        return BuildConfig.FLAVOR.equalsIgnoreCase(BuildConfig.TENANT_NAME);
    }
}
