/*
 * Lists plugin jars from the directory named in system property "<lowercased name>.<pluginPath>"
 * (default "."), keeping one file per name prefix as Main does.
 */
package aries.launcher;

import aries.Product;

public class DataServerPlugin implements Plugin {
	private final String pluginPath;
	private final String mainClass;

	public DataServerPlugin(String pluginPath, String mainClass) {
		this.pluginPath = pluginPath;
		this.mainClass = mainClass;
	}

	@Override
	public String[] paths() {
		return Main.getLibraryFiles(System.getProperty(Product.NAME.toLowerCase() + "." + pluginPath, "."), mainClass);
	}
}
