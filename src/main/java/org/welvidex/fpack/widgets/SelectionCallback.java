/*
 * Callback invoked with an AvatarSelector; RefreshCallback answers it by refreshing its panel's
 * seats.
 */
package org.welvidex.fpack.widgets;

public interface SelectionCallback {
    void onSelected(AvatarSelector selector);
}
