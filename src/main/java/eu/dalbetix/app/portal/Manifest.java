/*
 * Holds the name of the app's custom cloud-to-device messaging permission.
 */
package eu.dalbetix.app.portal;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "eu.dalbetix.app.portal.intent.permission.C2D_MESSAGE";
  }
}
