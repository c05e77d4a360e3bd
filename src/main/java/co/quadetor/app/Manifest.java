package co.quadetor.app;

public final class Manifest {
  /**
   * Permission names carry the application id, so each tenant build declares its own.
   */
  public static final class permission {
    /**
     * Allows an application to receive GCM messages.
     */
    public static final String C2D_MESSAGE = "co.quadetor.app.exampletenant.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "co.quadetor.app.exampletenant.permission.MAPS_RECEIVE";
  }
}
