/*
 * Treats a launch as a data server when the main class name ends in "data.Main", and then adds a
 * plugin's library paths to the classpath.
 */
package aries.launcher;

public class DataServer {
	private static final String postfixMainClassName = "data.Main";

	private final String classpath;
	private final Plugin plugin;

	public DataServer(String classpath, Plugin plugin) {
		this.classpath = classpath;
		this.plugin = plugin;
	}

	/**
	 * An empty plugin list leaves a trailing ";", which ServerClassLoader drops as an empty entry.
	 */
	public String pluginInclusiveClasspath() {
		return classpath + ";" + Main.mkClassPath(plugin.paths());
	}

	public boolean runningOnDataServer(String mainClass) {
		return mainClass.endsWith(postfixMainClassName);
	}
}
