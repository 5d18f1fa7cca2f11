package org.welvidex.bgl.ui.games;

/**
 * Declares no methods, so it serves only as a marker type.
 */
public interface BoardListener {}
