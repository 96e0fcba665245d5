/*
 * Turns a ";"-separated classpath into URLs for a URLClassLoader that delegates to the given
 * parent. Entries are trimmed, blank ones are skipped, and only existing files or directories are
 * kept, in classpath order. An entry that throws is printed and skipped, and a failure outside the
 * loop gives no URLs.
 */
package aries.launcher;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

class ServerClassLoader extends URLClassLoader {
	ServerClassLoader(String classPath, ClassLoader parent) {
		super(toURLs(classPath), parent);
	}

	private static URL[] toURLs(String classPath) {
		Vector<URL> items = new Vector<URL>();

		try {
			StringTokenizer tokenizer = new StringTokenizer(classPath, ";");
			while (tokenizer.hasMoreTokens()) {
				String s = tokenizer.nextToken();
				s = s.trim();
				if (s.length() == 0) {
					continue;
				}

				try {
					File file = new File(s);
					if (file.isDirectory()) {
						items.add(file.toURI().toURL());
					} else {
						if (file.exists()) {
							items.add(file.toURI().toURL());
						}
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			return items.toArray(new URL[0]);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return new URL[0];
	}
}
