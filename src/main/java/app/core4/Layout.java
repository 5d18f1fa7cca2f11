/*
 * Supplies a rectangle in y-up screen pixels through getBounds and converts it into stage
 * coordinates. Edge widgets and layout tables built here read that conversion on every act to size
 * or pad themselves.
 */
package app.core4;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;


public abstract class Layout {
    /**
     * Scratch objects shared by every call. toStageBounds returns tmpRect itself, so a caller must
     * copy it before the next call overwrites it.
     */
    public final Vector2 tmpPoint = new Vector2();
    public final Rectangle tmpRect = new Rectangle();

    public abstract Rectangle getBounds();

    public Rectangle toStageBounds(Stage stage) {
        Rectangle bounds = this.getBounds();
        // screenToStageCoordinates expects y counted down from the top, so the y-up bottom edge is
        // flipped; with a height of 1000 and bounds.y of 50, the screen y is 950.
        this.tmpPoint.set(bounds.x, Gdx.graphics.getHeight() - bounds.y);
        stage.screenToStageCoordinates(this.tmpPoint);
        float x1 = this.tmpPoint.x;
        float y1 = this.tmpPoint.y;
        // The opposite corner (right, top) is converted the same way, and the two corners give the
        // stage rectangle.
        this.tmpPoint.set(bounds.x + bounds.width, Gdx.graphics.getHeight() - bounds.y - bounds.height);
        stage.screenToStageCoordinates(this.tmpPoint);
        this.tmpRect.set(x1, y1, this.tmpPoint.x - x1, this.tmpPoint.y - y1);
        return this.tmpRect;
    }

    public final LayoutEdgeWidget topEdge() {
        // Edge codes are 0 top, 1 bottom, 2 left and 3 right, matching the switch in
        // LayoutEdgeWidget.
        return new LayoutEdgeWidget(this, 0);
    }
    public final LayoutEdgeWidget bottomEdge() {
        return new LayoutEdgeWidget(this, 1);
    }
    public final LayoutEdgeWidget leftEdge() {
        return new LayoutEdgeWidget(this, 2);
    }
    public final LayoutEdgeWidget rightEdge() {
        return new LayoutEdgeWidget(this, 3);
    }
    public final LayoutTable toTable(Skin skin) {
        LayoutTable table = new LayoutTable(this);
        // The table covers its whole parent and keeps its content inside the layout by padding
        // itself.
        table.setFillParent(true);
        table.setSkin(skin);
        return table;
    }
}
