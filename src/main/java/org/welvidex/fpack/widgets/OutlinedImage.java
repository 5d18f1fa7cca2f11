/*
 * Image that hides itself whenever the game preferences report enabled. When it is drawn through a
 * GenericPolygonBatch, it first sets several batch defaults, with slot 2 taking the outline width
 * exposed through FloatValueHolder. Any other batch draws it as a plain Image.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.ebone.GenericPolygonBatch;

public final class OutlinedImage extends Image implements FloatValueHolder {
    public final GameScreen game;
    public float outlineWidth;

    public OutlinedImage(Drawable drawable, Scaling scaling, GameScreen gameScreen) {
        super(drawable, scaling);
        this.game = gameScreen;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Image, com.badlogic.gdx.scenes.scene2d.Actor
    public final void act(float f) {
        // Visibility is checked again every frame, so changing the preference shows or hides the
        // image on the next act.
        setVisible(!this.game.preferences.isEnabled());
        super.act(f);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Image, com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.Actor
    public final void draw(Batch batch, float f) {
        if (batch instanceof GenericPolygonBatch) {
            GenericPolygonBatch genericPolygonBatch = (GenericPolygonBatch) batch;
            float savedOutlineWidth = genericPolygonBatch.getDefault(2);
            float density = Gdx.graphics.getDensity();
            // Combines actor scale and screen density: scaleX 1 on a density 2 screen gives 0.5.
            float inverseScale = 1.0f / (getScaleX() * density);
            genericPolygonBatch.setDefault(2, this.outlineWidth);
            genericPolygonBatch.setDefault(6, inverseScale);
            genericPolygonBatch.setDefault(7, 0.0f);
            genericPolygonBatch.setDefault(8, 4.0f);
            genericPolygonBatch.setDefault(9, 4.0f);
            super.draw(batch, f);
            // Only slot 2 is put back; slots 6 to 9 keep the values written above.
            genericPolygonBatch.setDefault(2, savedOutlineWidth);
            return;
        }
        super.draw(batch, f);
    }

    @Override // org.welvidex.bgl.ui.widgets.FloatValueHolder
    public final float getValue() {
        return this.outlineWidth;
    }

    @Override // org.welvidex.bgl.ui.widgets.FloatValueHolder
    public final void setValue(float f) {
        this.outlineWidth = f;
    }
}
