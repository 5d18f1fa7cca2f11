/*
 * Group that wraps an actor and swaps the batch shader while drawing its children to show state.
 * It uses the grayscale shader when forceActive is set, the pressed shader while the click
 * listener reports a visual press, the highlight shader on hover, and the batch's own shader
 * otherwise. All three shaders are taken from the asset manager at construction. It also keeps a
 * checked flag for Checkable, and changing that flag fires a pooled change event.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import app.core4.AssetRequest;
import app.game2.GameAssets;
import org.welvidex.bgl.ui.widgets.Checkable;

public class ShaderToggleButton extends Group implements Checkable {
    /**
     * Tracks press and hover for this group; draw reads its state on every frame.
     */
    public final ClickListener clickListener;
    public final ShaderProgram grayscaleShader;
    public final ShaderProgram pressedShader;
    public final ShaderProgram highlightShader;
    /**
     * Takes priority over press and hover in draw.
     */
    public boolean forceActive;
    public boolean checked;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader depends on the state: forced, pressed, hovered or none.
        ShaderProgram oldShader = batch.getShader();
        if (this.forceActive) {
            batch.setShader(grayscaleShader);
            super.draw(batch, parentAlpha);
            // Restoring the earlier shader keeps later actors in the same batch from drawing with
            // this state's shader.
            batch.setShader(oldShader);
        } else if (this.clickListener.isVisualPressed()) {
            batch.setShader(pressedShader);
            super.draw(batch, parentAlpha);
            batch.setShader(oldShader);
        } else {
            if (this.clickListener.isOver()) {
                batch.setShader(highlightShader);
                super.draw(batch, parentAlpha);
                batch.setShader(oldShader);
            } else {
                super.draw(batch, parentAlpha);
            }
        }
    }

    public ShaderToggleButton(AssetManager assets) {
        AssetRequest request = GameAssets.grayscaleShader;
        // AssetManager.get throws when the asset is not loaded, so all three shaders must be
        // loaded before any button is built.
        this.grayscaleShader = (ShaderProgram) assets.get(request.fileName, request.type);
        AssetRequest request2 = GameAssets.pressedShader;
        this.pressedShader = (ShaderProgram) assets.get(request2.fileName, request2.type);
        AssetRequest request3 = GameAssets.highlightShader;
        this.highlightShader = (ShaderProgram) assets.get(request3.fileName, request3.type);
        ClickListener listener = new ClickListener();
        this.clickListener = listener;
        addListener(listener);
    }

    public final void setChecked(boolean isChecked) {
        // Setting the current value again does nothing and fires no event.
        if (this.checked == isChecked) {
            return;
        }
        ChangeListener.ChangeEvent event = Pools.obtain(ChangeListener.ChangeEvent.class);
        // The event fires before the field changes, so listeners still see the old checked value;
        // the event then goes back to the pool.
        fire(event);
        this.checked = isChecked;
        Pools.free(event);
    }

    public ShaderToggleButton(AssetManager assets, Actor actor) {
        this(assets);
        addActor(actor);
        // The button copies the wrapped actor's size at this moment, so the actor should already
        // have its final size.
        setSize(actor.getWidth(), actor.getHeight());
        setTouchable(Touchable.enabled);
    }
}
