/*
 * Builds a profile photo URL at size 100 by inserting the given Google id into a fixed address;
 * the class is static-only and cannot be instantiated.
 */
package co.quadetor.app.utils;

public class GoogleTools {

	public static String getUserPhotoUrl(String googleId) {
		return "https://plus.google.com/s2/photos/profile/" + googleId
				+ "?sz=100";
	}

	private GoogleTools() {
	}
}
