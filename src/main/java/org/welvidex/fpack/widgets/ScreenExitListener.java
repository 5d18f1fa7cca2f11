/*
 * Click handler held for an IconPickerRow that passes the row's iconPicker to the row's selector
 * through onGroupAttached.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ScreenExitListener extends ClickListener {
    public final int action;
    public final IconPickerRow screen;

    public ScreenExitListener(IconPickerRow iconPickerRow, int i) {
        this.action = i;
        this.screen = iconPickerRow;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent inputEvent, float x, float y) {
        int i = this.action;
        IconPickerRow iconPickerRow = this.screen;
        // Both branches make the same call, so the stored action value does not change the
        // outcome.
        switch (i) {
            case 0:
                iconPickerRow.selector.onGroupAttached(iconPickerRow.iconPicker);
                return;
            default:
                iconPickerRow.selector.onGroupAttached(iconPickerRow.iconPicker);
                return;
        }
    }
}
