/*
 * Launches the class named by the first argument inside a new class loader. It checks
 * requirements, keeps one jar or zip per name prefix from the library directory ("<prefix>.lib",
 * default "."), adds a "classes" directory if one exists, and adds plugin paths for data servers.
 * The ";"-joined classpath is published as "<prefix>.classpath", given to ServerClassLoader and
 * set as the thread's context loader, and then the class's static main runs through reflection
 * with the remaining arguments.
 */
package aries.launcher;

import aries.Product;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Main {
	private static final String postfixMainClassNameOnViewServer = "view.Main";
	/**
	 * Matched by exact equality against the part of a file name before its last dash, and
	 * consulted only when the main class ends in "view.Main".
	 */
	private static final List<String> ignoreFilePrefixNamesOnViewServer = Collections.synchronizedList(new ArrayList<String>());
	
	static {
		 ignoreFilePrefixNamesOnViewServer.add("javax.servlet");
		 ignoreFilePrefixNamesOnViewServer.add("guava-11.0");
		 ignoreFilePrefixNamesOnViewServer.add("jennifer.database");
		 ignoreFilePrefixNamesOnViewServer.add("jennifer.server.data");
		 ignoreFilePrefixNamesOnViewServer.add("jawa.database");
		 ignoreFilePrefixNamesOnViewServer.add("jawa.server.data");
	}

	// args0 : startup class name
	// ... : parameter after startup class name
	public static void main(String[] args) throws Exception {
		// Returns after printing the reason, before args[0] is read, when no class name is given
		// or Java is older than version 8.
		final ServerRunningRequirements requirements = satisfyingRequirements(args);
		if (!requirements.satisfying) {
			System.out.println(requirements.reasonOrEmpty);
			return;
		}

		final String mainClass = args[0];

		final String optionPrefix = Product.NAME.toLowerCase();

		final String repository = System.getProperty(optionPrefix + ".lib", ".");
		String classpath = mkClassPath(getLibraryFiles(repository, mainClass));
		// The classes directory goes after every jar, so URLClassLoader searches the jars first;
		// with no jars it becomes the whole classpath, with no leading ";".
		if (new File(repository + File.separator + "classes").exists()) {
			if (classpath.length() > 0) {
				classpath = classpath + ";" + repository + File.separator + "classes";
			} else {
				classpath = repository + File.separator + "classes";
			}
		}

		final DataServer dataServer = new DataServer(classpath, new DataServerPlugin("dataserver.plugin", mainClass));
		if (dataServer.runningOnDataServer(mainClass)) {
			classpath = dataServer.pluginInclusiveClasspath();
		}

		System.setProperty(optionPrefix + ".classpath", classpath);

		if (System.getProperty(optionPrefix + ".enable.debug", "false").equals("true")) {
			System.out.println(optionPrefix + ".lib=" + repository);
			System.out.println(optionPrefix + ".classpath=" + classpath);
		}

		ClassLoader classLoader = new ServerClassLoader(classpath, Main.class.getClassLoader());

		// Set before Class.forName, so context-loader lookups made while the class initializes
		// find the server loader.
		Thread.currentThread().setContextClassLoader(classLoader);

		// Removes the class name and passes the rest on unchanged; for example, [x.view.Main, -p,
		// 1] gives [-p, 1].
		String[] newArgs = new String[args.length - 1];
		System.arraycopy(args, 1, newArgs, 0, args.length - 1);
		Class<?> clazz = Class.forName(mainClass, true, classLoader);
		Class<?>[] argTypes = new Class[] { String[].class };
		Method method = clazz.getDeclaredMethod("main", argTypes);
		Object[] argValues = new Object[] { newArgs };
		try {
			method.invoke(null, argValues);
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}

	static ServerRunningRequirements satisfyingRequirements(String[] args) {
		if (args.length == 0)
			return new ServerRunningRequirements(false, "No main class name");

		if (JavaVersion.majorVersion(JavaVersion.VERSION) < 8) {
			return new ServerRunningRequirements(false,
					String.format("Required at least JDK 8 to run %s server. Now using version is %s",
							args[0].contains("data") ? "data" : "view", JavaVersion.VERSION));
		}

		return new ServerRunningRequirements(true, "");
	}

	/**
	 * Joins with ";" and adds no trailing separator, so an empty array gives "".
	 */
	static String mkClassPath(final String[] paths) {
		StringBuilder classpath = new StringBuilder();
		for (int i = 0; i < paths.length; i++) {
			if (i > 0) {
				classpath.append(";");
			}
			classpath.append(paths[i]);
		}
		return classpath.toString();
	}

	/**
	 * Returns absolute paths in the TreeMap's sorted key order, or an empty array when the
	 * directory is missing.
	 */
	static String[] getLibraryFiles(final String repository, final String mainClassName) {
		File file = new File(repository);
		if (!file.exists()) {
			return new String[0];
		}
		TreeMap<String, ModFile> files = getLibraryFiles(file, mainClassName);

		String[] list = new String[files.size()];
		Iterator<String> itr = files.keySet().iterator();
		for (int i = 0; itr.hasNext();) {
			String prefix = itr.next();
			ModFile modFile = files.get(prefix);
			list[i] = modFile.getFile().getAbsolutePath();
			i++;
		}

		return list;
	}

	/**
	 * Scans only the top level and keys entries by lowercased name. A name with no dash is kept
	 * under its full name; names that share the part before their last dash compete for one slot.
	 */
	private static TreeMap<String, ModFile> getLibraryFiles(File file, final String mainClassName) {
		TreeMap<String, ModFile> files = new TreeMap<String, ModFile>();
		File[] subFiles = file.listFiles();
		if (subFiles == null) {
			return files;
		}
		for (File subFile : subFiles) {
			if (subFile.isDirectory()) {
				continue;
			}
			String name = subFile.getName().toLowerCase();
			if (!ModFile.isJarOrZip(name)) {
				continue;
			}
			// For example, "foo-bar-1.2.jar" gives "foo-bar".
			String filePrefix = getFilePrefix(name);
			if (filePrefix == null) {
				files.put(name, new ModFile(subFile));
			} else {
				if (ignoreLibrary(mainClassName, filePrefix, name)) {
					continue;
				}
				// Kept under its full name, so it is not replaced by the one-per-prefix selection.
				if (name.startsWith("apache-jsp-8.5.40")) {
					files.put(name, new ModFile(subFile));
					continue;
				}
				// A first file whose name cannot be parsed is not stored. A later file replaces
				// the kept one unless the kept version is strictly greater, so on equal versions
				// the file listed later wins. For example, foo-1.9.jar followed by foo-1.10.jar
				// keeps foo-1.10.jar.
				ModFile old = files.get(filePrefix);
				if (old == null) {
					old = new ModFile(subFile);
					if (old.isValidFormat()) {
						files.put(filePrefix, old);
					}
				} else {
					ModFile newFile = new ModFile(subFile);
					if (!old.isBiggerThan(newFile)) {
						files.put(filePrefix, newFile);
					}
				}
			}
		}
		return files;
	}

	private static boolean ignoreLibrary(final String mainClassName, final String filePrefix, final String fileName) {
		// "guava-11.0.2.jar" has prefix "guava", which is not in the list, so the startsWith test
		// is what skips it.
		return runningOnViewServer(mainClassName) && (ignoreFilePrefixNamesOnViewServer.contains(filePrefix) || fileName.startsWith("guava-11."));
	}

	private static boolean runningOnViewServer(final String mainClassName) {
		return mainClassName.endsWith(postfixMainClassNameOnViewServer);
	}

	private static String getFilePrefix(String name) {
		int dashIndex = name.lastIndexOf("-");
		if (dashIndex < 0) {
			return null;
		}
		return name.substring(0, dashIndex);
	}
}
