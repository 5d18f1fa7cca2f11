/*
 * Twelve fixed int values kept in one shared public array, in this order.
 */
package app.theme;

public abstract class ThemeAttrs {

	public static final int[] attributes = {
			16842948,
			16842987,
			16842993,
			2130903402,
			2130903403,
			2130903404,
			2130903405,
			2130903406,
			2130903531,
			2130903778,
			2130903827,
			2130903837
	};
	
}
