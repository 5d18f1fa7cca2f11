/*
 * Marker interface with no methods; PlayerCountSelector casts its listener to AvatarSelector.
 */
package org.welvidex.fpack.widgets;

public interface SelectionListener {
}
