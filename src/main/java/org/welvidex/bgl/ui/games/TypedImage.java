/*
 * An Image whose invalidation, layout, per-frame update and drawing each switch on the mode chosen
 * at construction, with target holding the object that mode reads: a puzzle board, a MahjongGame
 * or a ButtonGroup. Any mode a method doesn't handle gets the plain Image behaviour there.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.games2.MahjongGame;

/**
 * Multi-purpose image actor used in several game modes.
 * The mode field selects the behaviour at construction time:
 * <ul>
 *   <li>0 – tracks the rotation of a GamePreparing group</li>
 *   <li>1 – visibility is bound to a MahjongGame state query</li>
 *   <li>2 – plain draw (no colour blending)</li>
 *   <li>3 – colour-blends with the parent when drawing</li>
 *   <li>4 – animated selection frame for a ButtonGroup</li>
 *   <li>5 – invalidates only itself instead of its whole hierarchy</li>
 * </ul>
 */
public final class TypedImage extends Image {

    /**
     * The mode casts this to the type it expects, so target and mode must match.
     */
    public final Object target;
    public final int mode;

    public TypedImage(Object target, Drawable drawable, Scaling scaling, int mode) {
        super(drawable, scaling);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void invalidateHierarchy() {
        switch (mode) {
            case 5:
                // Mode 5 invalidates only this actor, so parents are not asked to lay out again.
                invalidate();
                break;
            default:
                super.invalidateHierarchy();
                break;
        }
    }

    @Override
    public final void layout() {
        switch (mode) {
            case 3: {
                super.layout();
                // The origin is re-centred after each layout, so rotation and scale apply around
                // the centre at the new size.
                setOrigin(Align.center);
            }
            break;

            default:
                super.layout();
                break;
        }
    }

    @Override
    public final void act(float delta) {
        switch (mode) {
            case 0: {
                super.act(delta);
                AbstractPuzzleBoard gamePreparing = (AbstractPuzzleBoard) target;
                // Counter-rotating by the board group's angle keeps the image upright on screen
                // while the board turns.
                setRotation(-gamePreparing.boardGroup.getRotation());
            }
            break;

            case 1: {
                // The lock stays hidden once the full version is unlocked.
                setVisible(!((MahjongGame) target).context.preferences.isUnlocked());
                super.act(delta);
            }
            break;

            case 4: {
                super.act(delta);
                Actor a2 = ((ButtonGroup) target).getChecked();
                // With no checked button the frame hides; otherwise it eases toward the checked
                // button's bounds, grown by 4 on every side.
                if (a2 == null)
                    setVisible(false);
                else {
                    setVisible(true);
                    {
                        float x = getX() - (a2.getX() - 4);
                        float y = getY() - (a2.getY() - 4);
                        float cx = getWidth() - (a2.getWidth() + 8);
                        float cy = getHeight() - (a2.getHeight() + 8);
                        // Fraction of the remaining gap closed this frame, capped at 1: at delta
                        // 0.016 it is 0.16, so a 100-unit gap shrinks to 84.
                        float il = Math.min(10 * delta, 1);
                        // Size and position each stop once both of their gaps are within 0.1;
                        // until then rendering is requested, so the animation keeps getting
                        // frames.
                        if (Math.abs(cx) > 0.1f || Math.abs(cy) > 0.1f) {
                            setSize(getWidth() - (cx) * il, getHeight() - (cy) * il);
                            Gdx.graphics.requestRendering();
                        }
                        if (Math.abs(x) > 0.1f || Math.abs(y) > 0.1f) {
                            setPosition(getX() - (x) * il, getY() - (y) * il);
                            Gdx.graphics.requestRendering();
                        }
                    }
                }
            }
            break;

            default:
                super.act(delta);
                break;
        }
    }

    /** ButtonGroup-based selection-rectangle overload — mode 4 follows the checked button. */
    public TypedImage(Skin skin, ButtonGroup bg) {
        super(skin.getDrawable("ui-frame"));
        this.mode = 4;
        this.target = bg;
        // The frame ignores touches, so clicks reach the buttons under it.
        setTouchable(Touchable.disabled);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        switch (mode) {
            case 2: {
                super.draw(batch, parentAlpha);
            }
            break;

            case 3: {
                Color c, pc;
                {
                    c = getColor();
                    // The own colour is saved, multiplied by the parent's RGB (keeping its alpha)
                    // for this draw, then restored, so the stored colour never builds up the
                    // parent tint.
                    float r = c.r, g = c.g, b = c.b, a = c.a;
                    if (getParent() != null) {
                        pc = getParent().getColor();
                        setColor(pc.r * r, pc.g * g, pc.b * b, a);
                    }
                    super.draw(batch, parentAlpha);
                    if (getParent() != null) setColor(r, g, b, a);
                }
            }
            break;

            default:
                super.draw(batch, parentAlpha);
                break;
        }
    }

    /** GamePreparing-based rotation tracker — mode 0. */
    public TypedImage(AbstractPuzzleBoard gamePreparing, Drawable d) {
        super(d);
        this.mode = 0;
        this.target = gamePreparing;
    }
}
