/*
 * Result of Main's launch check: whether the launch may go ahead, plus the message Main prints
 * when it may not.
 */
package aries.launcher;

public class ServerRunningRequirements {
	final boolean satisfying;
	final String reasonOrEmpty;

	ServerRunningRequirements(boolean satisfying, String reasonOrEmpty) {
		this.satisfying = satisfying;
		this.reasonOrEmpty = reasonOrEmpty;
	}

	@Override
	public String toString() {
		return "satisfying=" + satisfying + ", reasonOrEmpty=" + reasonOrEmpty;
	}
}
