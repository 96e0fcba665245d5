// Stand-in for the data server, an outside program that is not rebuilt here. It only prints what the
// launcher handed on: its arguments and the <prefix>.classpath value.
package data;

import aries.Product;

import java.util.Arrays;

public class Main {
	public static void main(String[] args) {
		final String optionPrefix = Product.NAME.toLowerCase();
		System.out.println("data server stand-in, args=" + Arrays.toString(args));
		System.out.println(optionPrefix + ".classpath=" + System.getProperty(optionPrefix + ".classpath"));
	}
}
