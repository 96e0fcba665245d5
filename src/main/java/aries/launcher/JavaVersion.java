/*
 * Holds the running JVM's version string, which stays assignable, as the tests show, and turns any
 * version string into its major number.
 */
package aries.launcher;

/**
 * The running JVM's version, read from the system property java.version.
 */
class JavaVersion {
	static String VERSION = System.getProperty("java.version");

	/**
	 * Reads both schemes: "1.8.0_292" gives 8, "17.0.15" gives 17 and "21-ea" gives 21.
	 */
	static int majorVersion(String version) {
		String[] tokens = version.split("\\D");
		int major = Integer.parseInt(tokens[0]);
		// A lone "1" has no second token and stays 1.
		if (major == 1 && tokens.length > 1) {
			return Integer.parseInt(tokens[1]);
		}
		return major;
	}
}
