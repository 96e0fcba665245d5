/*
 * Tests the launcher: Main.main takes a main class name and its arguments, builds a classpath from
 * the jars under <prefix>.lib, sets it as <prefix>.classpath and runs the class with a
 * ServerClassLoader as context loader. The tests share global state: system properties, System.out
 * and System.err, JavaVersion.VERSION and the context class loader. restore() puts these back
 * after every test. Target is the class that a complete launch reaches. Library folders hold only
 * empty files, so file names alone decide each result.
 */
package aries.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aries.Product;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	/**
	 * The class the tests launch. It records what it got, and throws when its first argument is
	 * "throw".
	 */
	public static class Target {
		/**
		 * These are static, so values from an earlier launch stay until the next launch overwrites
		 * them.
		 */
		static String[] args;
		static ClassLoader loader;

		public static void main(String[] args) {
			Target.args = args;
			loader = Thread.currentThread().getContextClassLoader();
			if (args.length > 0 && args[0].equals("throw")) {
				throw new IllegalStateException("thrown by the target");
			}
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every property the launcher reads or sets is this prefix plus a suffix such as ".lib".
	 */
	private final String optionPrefix = Product.NAME.toLowerCase();
	/**
	 * JUnit builds a new instance for each test, so these fields hold the streams and loader from
	 * before that test.
	 */
	private final PrintStream console = System.out;
	private final PrintStream errors = System.err;
	private final ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

	@After
	public void restore() {
		for (String name : new String[] { ".lib", ".classpath", ".dataserver.plugin", ".enable.debug" }) {
			System.clearProperty(optionPrefix + name);
		}
		// startupCheckStopsWithReason replaces the version, and reading the property again brings
		// back the real one.
		JavaVersion.VERSION = System.getProperty("java.version");
		System.setOut(console);
		System.setErr(errors);
		Thread.currentThread().setContextClassLoader(contextLoader);
	}

	private File folderWith(String... names) throws IOException {
		File dir = folder.newFolder();
		for (String name : names) {
			// The files stay empty because the launcher judges them by name.
			new File(dir, name).createNewFile();
		}
		return dir;
	}

	// Takes both standard output and standard error until the test ends.
	private ByteArrayOutputStream captureOutput() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on and both streams share one buffer, so messages appear in the order they
		// were printed.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(out, true));
		return out;
	}

	// The data and view servers are not on the test classpath: the launch ends at loading them,
	// after the classpath is set.
	private String classpathFor(String mainClass) throws Exception {
		try {
			Main.main(new String[] { mainClass });
		} catch (ClassNotFoundException expected) {
		}
		return System.getProperty(optionPrefix + ".classpath");
	}

	@Test
	public void launchesMainClassOnNewestJarsThenClasses() throws Exception {
		// lib-1.10 outranks lib-1.9, which is dropped. plain.jar has no version but stays.
		// notes.txt is not a jar. The classes directory comes last. Entries are joined with ";",
		// jars as absolute paths and the directory as given.
		File lib = folderWith("lib-1.9.jar", "lib-1.10.jar", "plain.jar", "notes.txt");
		new File(lib, "classes").mkdir();
		System.setProperty(optionPrefix + ".lib", lib.getPath());

		Main.main(new String[] { Target.class.getName(), "a", "b" });

		assertArrayEquals(new String[] { "a", "b" }, Target.args);
		assertTrue(Target.loader instanceof ServerClassLoader);
		assertEquals(new File(lib, "lib-1.10.jar").getAbsolutePath() + ";" + new File(lib, "plain.jar").getAbsolutePath()
				+ ";" + lib.getPath() + File.separator + "classes", System.getProperty(optionPrefix + ".classpath"));

		// The target's exception is printed, not thrown on.
		ByteArrayOutputStream out = captureOutput();
		// This second launch also replaces Target.args.
		Main.main(new String[] { Target.class.getName(), "throw" });
		assertTrue(out.toString().contains("thrown by the target"));
	}

	@Test
	public void newestVersionWins() throws Exception {
		// Segments compare as numbers: 10 beats 9, and an extra segment beats a missing one.
		assertTrue(VersionCompare.compare("5.0.10", "5.0.9") > 0);
		assertTrue(VersionCompare.compare("5.0.1", "5.0") > 0);
		// A letter suffix changes this, so 1.10a ranks below 1.9a.
		assertTrue(VersionCompare.compare("1.10a", "1.9a") < 0);
		// Fourteen-digit segments, beyond int range, still rank the later value higher.
		assertTrue(VersionCompare.compare("1.20201231235959", "1.20200101000000") > 0);

		// "lib-2.0\x.jar" does not parse: its name after the backslash has no dash.
		File lib = folderWith("apache-jsp-8.5.40.jar", "apache-jsp-9.0.0.jar", "lib-1.0.jar", "lib-2.0\\x.jar");
		// Both apache-jsp versions stay, newest first and ahead of lib-1.0, and the backslash name
		// is left out.
		assertArrayEquals(new String[] { new File(lib, "apache-jsp-9.0.0.jar").getAbsolutePath(),
				new File(lib, "apache-jsp-8.5.40.jar").getAbsolutePath(), new File(lib, "lib-1.0.jar").getAbsolutePath() },
				Main.getLibraryFiles(lib.getPath(), "x.Main"));
	}

	@Test
	public void versionCompareMainPrintsComparison() {
		ByteArrayOutputStream out = captureOutput();
		VersionCompare.main(new String[0]);
		// With no arguments it prints 1.
		assertEquals("1", out.toString().trim());
	}

	@Test
	public void dataServerGetsPluginJarsLast() throws Exception {
		File lib = folderWith();
		new File(lib, "classes").mkdir();
		File plugins = folderWith("plugin-1.0.jar");
		System.setProperty(optionPrefix + ".lib", lib.getPath());
		System.setProperty(optionPrefix + ".dataserver.plugin", plugins.getPath());
		String classes = lib.getPath() + File.separator + "classes";

		// Plugin jars follow the lib entries, but only for a data-server class such as
		// x.data.Main.
		assertEquals(classes + ";" + new File(plugins, "plugin-1.0.jar").getAbsolutePath(), classpathFor("x.data.Main"));
		assertEquals(classes, classpathFor("x.Main"));
	}

	@Test
	public void viewServerSkipsListedJars() throws Exception {
		File lib = folderWith("javax.servlet-3.0.jar", "guava-11.0.2.jar", "jennifer.database-5.0.jar",
				"jennifer.server.data-5.0.jar", "jawa.database-1.0.jar", "jawa.server.data-1.0.jar", "lib-1.0.jar");

		// For a view-server class, the servlet and guava jars and both families' database and
		// server.data jars are left out. A data-server class keeps all seven.
		assertArrayEquals(new String[] { new File(lib, "lib-1.0.jar").getAbsolutePath() },
				Main.getLibraryFiles(lib.getPath(), "x.view.Main"));
		assertEquals(7, Main.getLibraryFiles(lib.getPath(), "x.data.Main").length);
	}

	@Test
	public void debugPrintsOnlyWhenTrue() throws Exception {
		// The launcher reports that it cannot rank "1.0a" against "1.0b" and keeps only lib-1.0b.
		File lib = folderWith("lib-1.0a.jar", "lib-1.0b.jar");
		System.setProperty(optionPrefix + ".lib", lib.getPath());
		ByteArrayOutputStream out = captureOutput();

		// Only the exact value "true" turns debug output on, and "yes" below prints nothing at
		// all.
		System.setProperty(optionPrefix + ".enable.debug", "true");
		classpathFor("x.Main");
		String printed = out.toString();
		assertTrue(printed.contains("ERROR: Some jar file versions are unknown"));
		assertTrue(printed.contains(optionPrefix + ".lib=" + lib.getPath()));
		assertTrue(printed.contains(optionPrefix + ".classpath=" + new File(lib, "lib-1.0b.jar").getAbsolutePath()));

		out.reset();
		System.setProperty(optionPrefix + ".enable.debug", "yes");
		classpathFor("x.Main");
		assertEquals("", out.toString());
	}

	@Test
	public void startupCheckStopsWithReason() throws Exception {
		ByteArrayOutputStream out = captureOutput();
		// With no arguments the launch prints a reason and returns instead of throwing.
		Main.main(new String[0]);
		assertEquals("No main class name", out.toString().trim());

		// With a Java 7 version string, both server launches stop before any classpath is set, as
		// the null check below shows.
		JavaVersion.VERSION = "1.7.0_80";
		out.reset();
		Main.main(new String[] { "x.data.Main" });
		assertEquals("Required at least JDK 8 to run data server. Now using version is 1.7.0_80", out.toString().trim());
		out.reset();
		Main.main(new String[] { "x.view.Main" });
		assertEquals("Required at least JDK 8 to run view server. Now using version is 1.7.0_80", out.toString().trim());
		assertNull(System.getProperty(optionPrefix + ".classpath"));

		assertEquals(8, JavaVersion.majorVersion("1.8.0_292"));
		assertEquals(9, JavaVersion.majorVersion("9"));
		assertEquals(17, JavaVersion.majorVersion("17.0.15"));
		assertEquals(21, JavaVersion.majorVersion("21-ea"));
	}

	@Test
	public void serverClassLoaderSkipsBlankAndMissingEntries() throws Exception {
		File lib = folderWith("lib-1.0.jar");
		File jar = new File(lib, "lib-1.0.jar");
		// Blank and empty entries and a path that does not exist are dropped. The jar and the
		// directory stay, in order, as URLs. The parent loader is null.
		ServerClassLoader loader = new ServerClassLoader(" ;" + jar.getPath() + ";;" + new File(lib, "missing.jar").getPath()
				+ ";" + lib.getPath(), null);
		assertArrayEquals(new URL[] { jar.toURI().toURL(), lib.toURI().toURL() }, loader.getURLs());
	}
}
