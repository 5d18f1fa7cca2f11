/*
 * Exposes one query reporting whether an implementer is currently animating.
 */
package org.welvidex.bgl.ui.widgets;

public interface Animatable {
    boolean isAnimating();
}
