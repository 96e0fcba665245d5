/*
 * Holds static name and version strings; the lowercased name prefixes the launcher's system
 * properties.
 */
package aries;

public final class Product {
	public static String NAME = "Jennifer";
	public static String VERSION = "5";
	
	private Product() {
	}
}
