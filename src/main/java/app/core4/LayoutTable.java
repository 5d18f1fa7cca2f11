/*
 * A table that pads itself so its cells stay inside the stage bounds of a layout. Before each act
 * it measures the four gaps between those bounds and the viewport. It then maps the gaps onto its
 * sides according to the total rotation of itself and its ancestors.
 */
package app.core4;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class LayoutTable extends Table {
    public final Layout layout;

    public LayoutTable(Layout layout) {
        this.layout = layout;
    }

    @Override
    public final void act(float delta) {
        Stage stage = this.getStage();
        if (stage != null) {
            Rectangle bounds = this.layout.toStageBounds(stage);
            // The gaps are measured in unrotated stage space: above, below, left and right of the
            // bounds.
            float aboveShown = stage.getViewport().getWorldHeight() - bounds.height -  bounds.y;
            float belowShown = bounds.y;
            float leftShown  = bounds.x;
            float rightShown = stage.getViewport().getWorldWidth() - bounds.width - bounds.x;
            float rotation = 0.0F;
            // The loop adds up the rotation of this table and every ancestor, giving the angle at
            // which the content is actually shown.
            for (Actor actor = this; actor != null; actor = actor.getParent()) {
                rotation += actor.getRotation();
            }
			float top, bottom, left, right;
            // Only totals rounding to exactly 0, 90, 180 or 270 are remapped; any other total,
            // such as 360 or -90, uses the unrotated mapping.
            switch (Math.round(rotation)) {
                case 270:
                    bottom= leftShown;
					right= belowShown;
					left= aboveShown;
					top= rightShown;
                    break;
                case 180:
                    top=  belowShown;
					bottom= aboveShown;
					left= rightShown;
					right= leftShown;
                    break;
                case 90: 
					top= leftShown;
					right= aboveShown;
					left= belowShown;
					bottom= rightShown;
                    break;
                case 0: 
                default:
                    top=  aboveShown;
					bottom= belowShown;
					left= leftShown;
					right= rightShown;
            }
            // pad invalidates the table, so it is called only when a value differs.
            if (this.getPadTop() != top || this.getPadBottom() != bottom || this.getPadLeft() != left || this.getPadRight() != right) {
                this.pad(top, left, bottom, right);
            }
        }
        // Children act after the padding has been brought up to date.
        super.act(delta);
    }
}
