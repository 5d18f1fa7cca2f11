/*
 * Shows an item whose icon is a Stack. After the base showItem runs, it copies the stack's RGB
 * tint onto the stack's first child at full opacity, so that child never inherits the stack's
 * alpha.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class CountLabelGroup extends ItemWidget {


    public CountLabelGroup(final ZoomControl host, final Stack stack, final Label placement, final Drawable drawable,
            final Label.LabelStyle labelStyle) {
        super(host, stack, placement, drawable, labelStyle);
    }

    @Override
    public final void showItem() {
        super.showItem();
        final Stack stack = (Stack) this.icon2;
        // libGDX's Array.first() throws on an empty array, so the stack must already hold at least
        // one child.
        final Actor found = stack.getChildren().first();
        final Color color = stack.getColor();
        found.setColor(color.r, color.g, color.b, 1.0F);
    }
}
