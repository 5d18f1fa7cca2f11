package org.welvidex.bgl.ui.widgets;

/**
 * Declares no methods; implementing it only adds this type to a class.
 */
public interface Marker {
}
