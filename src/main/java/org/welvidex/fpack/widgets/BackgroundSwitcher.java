/*
 * Group holding one full-size background actor chosen by an integer index, with an optional 2-unit
 * border drawn on top. setBackground removes and disposes the current background before building
 * the new one. Indices 0 to 7 build GradientBackground actors, 8 builds a black image and -1 means
 * no background. The constructor sizes the group from the new background's preferred size, or
 * 512x512 when there is none. dispose switches to index -1, which releases the current background.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.assets.AssetManager;
import app.game2.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import java.util.Objects;

public final class BackgroundSwitcher extends WidgetGroup implements Disposable {

    public final AssetManager assets;
    public final AtlasRegion borderRegion;
    /**
     * Starts at -1, so a constructor call with idx -1 returns early and any other index builds a
     * background.
     */
    public int index = -1;
    public Widget background;
    public boolean showBorder;
    public boolean locked = false;
    public float zoom = 1;

    public BackgroundSwitcher(final AssetManager assets, final int idx) {
        this.assets = assets;
        // The "white" region of the UI atlas is stretched into the border strips and is also
        // tinted black for background 8.
        borderRegion = ((com.badlogic.gdx.graphics.g2d.TextureAtlas) GameAssets.uiAtlas.get(assets)).findRegion("white");
        // Transform is on so the group's scale and rotation apply to its children.
        setTransform(true);
        setBackground(idx);
        if (background != null) {
            setSize(background.getPrefWidth(), background.getPrefHeight());
        } else {
            setSize(512, 512);
        }
    }

    @Override
    public float getPrefWidth() {
        float rc;
        if (Objects.isNull(background)) {
            rc = super.getPrefWidth();
        } else {
            rc = background.getPrefWidth();
        }
        return rc;
    }

    @Override
    public float getPrefHeight() {
        float rc;
        if (Objects.isNull(background)) {
            rc = super.getPrefHeight();
        } else {
            rc = background.getPrefHeight();
        }
        return rc;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The children draw first so the border lands on top of the background.
        super.draw(batch, parentAlpha);
        if (showBorder) {
            final float x = getX();
            final float y = getY();
            final float w = getWidth();
            final float h = getHeight();
            final float originX = getOriginX();
            final float originY = getOriginY();
            final float scaleX = getScaleX();
            final float scaleY = getScaleY();
            final float rotation = getRotation();
            final float borderW = 2;
            // There are four strips, drawn left, right, bottom and top, each borderW thick. Each
            // strip's origin is shifted by the same amount as its position, so every strip scales
            // and rotates around the group's origin. For w=100, the right strip starts at x+98
            // with originX-98.
            batch.draw(borderRegion, x, y, originX, originY, borderW, h, scaleX, scaleY, rotation);
            batch.draw(borderRegion, x + (w - borderW), y, originX - (w - borderW), originY, borderW, h, scaleX, scaleY, rotation);
            batch.draw(borderRegion, x, y, originX, originY, w, borderW, scaleX, scaleY, rotation);
            batch.draw(borderRegion, x, y + (h - borderW), originX, originY - (h - borderW), w, borderW, scaleX, scaleY, rotation);
        }
    }

    @Override
    public void dispose() {
        // Index -1 builds nothing, so this only removes and disposes the current background; a
        // second call returns early.
        setBackground(-1);
    }

    public void setBackground(final int idx) {
        // Asking for the current index is a no-op, so the existing actor and its state are kept.
        if (idx == index) {
            return;
        }
        if (background != null) {
            background.remove();
            // Only backgrounds that implement Disposable are disposed; the Image for index 8 is
            // only removed.
            if (ClassReflection.isInstance(Disposable.class, background)) {
                ((Disposable) background).dispose();
            }
            background = null;
        }
        // The index is stored before the switch, so an unsupported index is remembered and a
        // repeat call with it returns without logging again.
        this.index = idx;
        switch (idx) {
            case 0:
                // Cases 0 and 1 use wood textures with the dim image shader, cases 2 to 4 the
                // carpet with the dim pattern shader, and cases 5 to 7 the swirl with the plain
                // pattern shader.
                background = new GradientBackground(this, assets, 6, GameAssets.backImageDimShader, GameAssets.darkWoodTexture, 3, 1024f);
                break;
            case 1:
                background = new GradientBackground(this, assets, 6, GameAssets.backImageDimShader, GameAssets.deskWoodTexture, 2, 1024f);
                break;
            case 2:
                background = new GradientBackground(this, assets, 1, GameAssets.backPatternDimShader, GameAssets.backgroundCarpetTexture, 4, 1024f);
                break;
            case 3:
                background = new GradientBackground(this, assets, 2, GameAssets.backPatternDimShader, GameAssets.backgroundCarpetTexture, 4, 1024f);
                break;
            case 4:
                background = new GradientBackground(this, assets, 0, GameAssets.backPatternDimShader, GameAssets.backgroundCarpetTexture, 4, 1024f);
                break;
            case 5:
                background = new GradientBackground(this, assets, 3, GameAssets.backPatternShader, GameAssets.backgroundSwirlTexture, 1, 512f);
                break;
            case 6:
                background = new GradientBackground(this, assets, 5, GameAssets.backPatternShader, GameAssets.backgroundSwirlTexture, 1, 512f);
                break;
            case 7:
                background = new GradientBackground(this, assets, 4, GameAssets.backPatternShader, GameAssets.backgroundSwirlTexture, 1, 512f);
                break;
            case 8:
                background = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(((com.badlogic.gdx.graphics.g2d.TextureAtlas) GameAssets.uiAtlas.get(assets)).findRegion("white")).tint(Color.BLACK));
                break;
            case -1:
                break;
            default:
                // An unsupported index logs a message and leaves the group with no background.
                Gdx.app.log("BackgroundSwitcher", "Unsupported background index : " + idx);
                break;
        }
        if (background != null) {
            // Filling the parent makes the background follow the group's size on each layout.
            background.setFillParent(true);
            addActor(background);
        }
    }

}
