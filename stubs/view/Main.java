// Stand-in for the view server, an outside program that is not rebuilt here. It only prints what the
// launcher handed on: its arguments and the <prefix>.classpath value.
package view;

import aries.Product;

import java.util.Arrays;

public class Main {
	public static void main(String[] args) {
		final String optionPrefix = Product.NAME.toLowerCase();
		System.out.println("view server stand-in, args=" + Arrays.toString(args));
		System.out.println(optionPrefix + ".classpath=" + System.getProperty(optionPrefix + ".classpath"));
	}
}
