/*
 * Draws the skin's "dot" drawable at half opacity. During validation it sizes itself to overhang
 * its parent by 16 units on every side. It also holds a float, starting at -1, that is read and
 * written through getValue and setValue.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import app.game2.GameAssets;

public final class DotHighlight extends Image implements FloatValueHolder {
    public float value;

    public DotHighlight(com.badlogic.gdx.assets.AssetManager assets) {
        super(((Skin) assets.get(
            GameAssets.skin.fileName,
            GameAssets.skin.type
        )).getDrawable("dot"));
        getColor().a = 0.5f;
        value = -1.0f;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void validate() {
        super.validate();
        Actor parent = getParent();
        if (parent != null) {
            // Half of 32, so delta is 16. For a 100×50 parent, the bounds become (-16, -16, 132,
            // 82) in the parent's local space. Without a parent the bounds are left unchanged.
            float delta = (32.0f / 2);
            // Show one that's slightly bigger than the parent
            setBounds(-delta, -delta, parent.getWidth() + delta * 2.0f, parent.getHeight() + delta * 2.0f);
        }
    }

}
