/*
 * Supplies library paths to add to a classpath; Fake returns the array it was given.
 */
package aries.launcher;

public interface Plugin {
	String[] paths();
	
	static class Fake implements Plugin {
		private final String[] paths;
		
		public Fake(String[] paths) {
			this.paths = paths;
		}

		@Override
		public String[] paths() {
			return paths;
		}
	}
}
