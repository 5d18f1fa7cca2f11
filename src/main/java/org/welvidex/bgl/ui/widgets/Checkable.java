package org.welvidex.bgl.ui.widgets;

/**
 * A control with a checked state that its owner sets.
 */
public interface Checkable {

    void setChecked(boolean checked);
}
