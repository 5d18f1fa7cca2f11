/*
 * Wraps a base layout and shrinks its rectangle by a list of paddings that are unique by id.
 * Paddings flagged isStageSpace are taken off the base screen rectangle in getBounds. The rest are
 * taken off the converted stage rectangle in toStageBounds, so each padding applies once and in
 * one coordinate space.
 */
package app.core4;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class PaddingLayout extends Layout {
    public final Layout baseLayout;
    public final Array<Padding> paddings = new Array<>();

    public PaddingLayout(ScreenAreaLayout layout) {
        this.baseLayout = layout;
    }

    public final void addPadding(String paddingId) {
        // Removing first keeps ids unique; adding an existing id again moves it to the end and
        // resets it to zero.
        this.removePadding(paddingId);
        this.paddings.add(new Padding(paddingId));
    }
    public final Padding getPadding(String paddingId) {
        for (int i = 0; i < this.paddings.size; i++) {
            Padding padding = this.paddings.get(i);
            if (padding.id.equals(paddingId)) {
                return padding;
            }
        }
        // An unknown id throws rather than returning null.
        throw new GdxRuntimeException("Invalid padding id: " + paddingId);
    }
    public final void removePadding(String paddingId) {
        for (int i = 0; i < this.paddings.size; i++) {
            if (this.paddings.get(i).id.equals(paddingId)) {
                // Only the first match is removed, which is enough because addPadding keeps ids
                // unique.
                this.paddings.removeIndex(i);
                return;
            }
        }
    }

    @Override
    public final Rectangle getBounds() {
        // The base rectangle is changed in place; ScreenAreaLayout rebuilds it on every call, so
        // insets do not pile up across calls.
        Rectangle fillBounds = this.baseLayout.getBounds();
        for (int i = 0; i < this.paddings.size; i++) {
            Padding padding = this.paddings.get(i);
            if (padding.isStageSpace) {
                fillBounds.x += padding.left;
                // For example, a width of 1080 with a left of 20 and a right of 30 becomes 1030,
                // and x moves right by 20.
                fillBounds.width = fillBounds.width - padding.left - padding.right;
                fillBounds.y += padding.bottom;
                fillBounds.height = fillBounds.height - padding.bottom - padding.top;
            }
        }
        return fillBounds;
    }
    @Override
    public final Rectangle toStageBounds(Stage stage) {
        // super calls this getBounds, so flagged paddings are already applied before the
        // conversion.
        Rectangle stageBounds = super.toStageBounds(stage);
        for (int i = 0; i < this.paddings.size; i++) {
            Padding padding = this.paddings.get(i);
            if (!padding.isStageSpace) {
                // These edits change Layout's shared tmpRect, which is also the value returned.
                stageBounds.x += padding.left;
                stageBounds.width = stageBounds.width - padding.left - padding.right;
                stageBounds.y += padding.bottom;
                stageBounds.height = stageBounds.height - padding.bottom - padding.top;
            }
        }
        return stageBounds;
    }
}
