/*
 * Splits a library file name into the prefix before the last dash and the version between that
 * dash and the last dot, and compares two such files by version.
 */
package aries.launcher;

import java.io.File;

class ModFile {
	private File inner;
	private boolean formatOk;

	private String prefix;
	private String version;

	/**
	 * Any exception during parsing marks the file invalid instead of stopping the directory scan.
	 */
	ModFile(File file) {
		this.inner = file;
		try {
			this.formatOk = parse(file.getName());
		} catch (Throwable t) {
			this.formatOk = false;
		}
	}

	boolean isValidFormat() {
		return this.formatOk;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Name format: PREFIX-VERSION.jar
	 * 
	 * <pre>
	 * xxx-1.0.3.jar
	 * </pre>
	 */
	private boolean parse(String name) {
		name = name.replace('\\', '/');
		if (name.indexOf('/') >= 0) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}

		int dashIndex = name.lastIndexOf("-");
		int dotIndex = name.lastIndexOf('.');
		if (dashIndex < 0 || dotIndex < 0) {
			return false;
		}

		this.prefix = name.substring(0, dashIndex);
		// For example, "commons-io-2.6.jar" gives prefix "commons-io" and version "2.6".
		this.version = name.substring(dashIndex + 1, dotIndex);

		return true;
	}

	/**
	 * A null or invalid other file always loses; otherwise this file wins only if VersionCompare
	 * returns a strictly positive result.
	 */
	boolean isBiggerThan(ModFile file) {
		if (file == null || !file.isValidFormat()) {
			return true;
		}
		return VersionCompare.compare(this.version, file.version) > 0;
	}

	File getFile() {
		return this.inner;
	}

	static boolean isJarOrZip(String name) {
		if (name == null) {
			return false;
		}

		String nm = name.toLowerCase();
		return nm.endsWith(".jar") || nm.endsWith(".zip");
	}
}
