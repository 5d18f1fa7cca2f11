/*
 * Lets any implementer report a single int through count().
 */
package org.welvidex.bgl.ui.widgets;

public interface Sized {
    int count();
}
