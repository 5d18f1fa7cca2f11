/*
 * Lays out one label per character, centered by expanding spacer cells on every side, and animates
 * each non-blank letter in turn. A letter appears 0.1 s after the previous one and fades in while
 * swinging up to targetScale. It holds for 3.5 s when holdMode is 0, then fades, shrinks and is
 * hidden. The table removes itself on its own timer, and a non-null shader replaces the batch's
 * shader while it draws.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import coroutines.util.CoroutineUtilsKt;

/**
 * A scene2d {@link Table} that animates the provided text letter by letter and removes itself afterwards.<br>
 * If the assigned shader is not null, it is applied while drawing the table.
 */
public final class AnimatedTextTable extends Table
{
    public final com.badlogic.gdx.graphics.glutils.ShaderProgram shader;
    public final boolean persistent;

    public AnimatedTextTable(final com.badlogic.gdx.graphics.glutils.ShaderProgram shader,final Label.LabelStyle labelStyle,final String text,final float targetScale,final int holdMode,final boolean persistent)
    {
        this.shader = shader;
        if (!persistent)
            this.setFillParent(true);
        this.persistent = persistent;
        //
        this.add().expand().colspan(text.length() + 2).row();
        this.add().expand();
        //
        for (int i = 0; i <text.length(); i++) {
            final CharSequence letter = text.subSequence(i, i + 1);
            final var actor = new FontScaleLabel(letter, labelStyle);
            this.add(actor);
            //
            if (!" ".equals(letter)) { //< blanks are not animated
                // The letter starts transparent and hidden so it stays invisible until its stagger
                // delay ends; the scaleTo(0, 0) below has no duration and applies at once.
                actor.getColor().a = 0.f;
                actor.setVisible(false);
                final var action = Actions.sequence();
                actor.addAction(action);
                //
                action.addAction(Actions.scaleTo(0, 0));
                action.addAction(Actions.delay(i * .1f));
                action.addAction(Actions.show());
                action.addAction(Actions.parallel(
                        Actions.fadeIn(.5f),
                        Actions.scaleTo(
                                targetScale, targetScale,
                                .7f,
                                new Interpolation.SwingOut(2 * 16))
                ));
                if (holdMode == 0)
                    action.addAction(Actions.delay(.5f + 3f)); //< fade-in + hold
                action.addAction(Actions.parallel(
                        Actions.delay(.2f, Actions.fadeOut(.5f)),
                        Actions.scaleTo(0, 0,.7f,Interpolation.pow2In)
                ));
                action.addAction(Actions.hide());
            }
            //
        }
        //
        this.addAction(Actions.delay(.1f * text.length() + 5.7f, Actions.removeActor()));
        //
        this.add().expand().row();
        this.add().expand().colspan(text.length() + 2).row();
    }

    @Override
    public void act(final float delta)
    {
        super.act(delta);
        if (persistent)
            CoroutineUtilsKt.fitRotatedToStage(this);
    }

    @Override
    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha)
    {
        final var oldShader = batch.getShader();
        if (shader != null && shader != oldShader)
            batch.setShader(shader);
        super.draw(batch, parentAlpha);
        if (shader != null && shader != oldShader)
            batch.setShader(oldShader);
    }

    /**
     * Only invalidates this table, the parents are not invalidated.
     */
    @Override
    public void invalidateHierarchy()
    {
        // Stops the upward chain, so letters resizing during their animation do not relayout this
        // table's parents.
        invalidate();
    }
}
