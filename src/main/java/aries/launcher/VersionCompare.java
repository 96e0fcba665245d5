/*
 * Orders version strings when choosing between library files. When both strings contain only
 * digits and dots, they are compared part by part as integers; any other pair is compared as
 * case-insensitive text.
 */
package aries.launcher;

import aries.Product;

import java.math.BigInteger;

public class VersionCompare {
	static int compare(String versionOrNull1, String versionOrNull2) {
		if (isSatisfyJenniferVersionRule(versionOrNull1) && isSatisfyJenniferVersionRule(versionOrNull2)) {
			return compareJenniferRuleVersions(versionOrNull1, versionOrNull2);
		}

		final String optionPrefix = Product.NAME.toLowerCase();
		// The fallback is reported only when "<prefix>.enable.debug" is set to "true".
		if (System.getProperty(optionPrefix + ".enable.debug", "false").equals("true")) {
			System.out.println("ERROR: Some jar file versions are unknown, Loading can be failed. Contact us. v1=" + versionOrNull1 + ", v2=" + versionOrNull2);
		}
		return versionOrNull1.compareToIgnoreCase(versionOrNull2);
	}

	/**
	 * Accepts a string only when every character is a digit or a dot.
	 */
	private static boolean isSatisfyJenniferVersionRule(String versionOrNull) {
		if (versionOrNull == null)
			return false;

		for (int i = 0; i < versionOrNull.length(); i++) {
			char c = versionOrNull.charAt(i);
			if (!Character.isDigit(c)) {
				if (c != '.')
					return false;
			}
		}

		return true;
	}

	private static int compareJenniferRuleVersions(String v1, String v2) {
		String[] tokens1 = toTokens(v1);
		String[] tokens2 = toTokens(v2);

		int commonCount = Math.min(tokens1.length, tokens2.length);
		for (int i = 0; i < commonCount; i++) {
			// Parts compare as numbers of any length: 5.0.10 vs 5.0.9 gives 1. Callers should test
			// only the sign of the result.
			int partCompare = new BigInteger(tokens1[i]).compareTo(new BigInteger(tokens2[i]));
			if (partCompare != 0)
				return partCompare;
		}

		// When all shared parts are equal, the version with more parts is greater; for example,
		// "1.2" against "1.2.0" gives -1.
		return tokens1.length - tokens2.length;
	}

	private static String[] toTokens(String v) {
		// The dot is escaped because split takes a regular expression, in which a bare "." matches
		// every character and would leave no tokens.
		return v.split("\\.");
	}

	public static void main(String[] args) {
		System.out.println(VersionCompare.compareJenniferRuleVersions("5.0.10", "5.0.9"));
	}
}
