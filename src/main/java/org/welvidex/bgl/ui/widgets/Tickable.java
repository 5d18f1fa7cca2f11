/*
 * Declares one operation, release, taking nothing and returning nothing.
 */
package org.welvidex.bgl.ui.widgets;

public interface Tickable {
    void release();
}
