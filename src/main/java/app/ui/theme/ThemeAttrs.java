/*
 * Holds two fixed attribute-id arrays, one for dialogs and one for buttons.
 */
package app.ui.theme;

public abstract class ThemeAttrs {
    public static final int[] dialogAttrs = {2130903522, 2130903850};
    public static final int[] buttonAttrs = {16842931, 2130903532, 2130903533, 2130903534, 2130903579, 2130903588, 2130903589};
}
