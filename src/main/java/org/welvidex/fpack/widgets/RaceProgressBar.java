/*
 * Draws a horizontal progress track from atlas regions split into fixed ends and a stretchable
 * middle. Each racer has a player card and a thin stripe, and there is one small marker. Cards
 * hang below the track with their top edges at y 0. act eases each racer toward its target; draw
 * paints the track and stripes before the children; layout snaps every racer to its target.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import app.game.PlayerProfile;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.math.CapacityMath;
import com.badlogic.gdx.assets.AssetManager;

public final class RaceProgressBar extends WidgetGroup {

    public final AtlasRegion emptyRegion;
    public final AtlasRegion fullRegion;
    public final AtlasRegion barRegion;
    public final Drawable stripe;
    public final int[] ranks;
    public final PlayerCard[] racers;
    public final float[] targets;
    public final float[] positions;
    public float progress;
    public final Image marker;

    public RaceProgressBar(
            AssetManager assets,
            I18NBundle strings,
            TextureAtlas atlas,
            Drawable stripeDrawable,
            Drawable markerDrawable,
            Array players) {

        super();
        setTransform(false);
        setName("RaceProgress");

        emptyRegion = atlas.findRegion("progress-empty");
        fullRegion = atlas.findRegion("progress-blue-full");
        // Scratch region reused for every partial draw, so the atlas regions themselves are never
        // changed.
        barRegion = new AtlasRegion(emptyRegion);
        stripe = stripeDrawable;

        marker = new Image(markerDrawable, Scaling.fit);
        // The marker starts fully transparent and is added after the cards, so it draws above
        // them.
        marker.getColor().a = 0f;
        marker.setSize(16, 16);
        marker.setOrigin(Align.center);
        marker.setRotation(-15);

        ranks = new int[players.size];
        racers = new PlayerCard[players.size];
        targets = new float[players.size];
        positions = new float[players.size];

        for (int i = 0; i < players.size; i++) {
            PlayerCard card = new PlayerCard(assets, strings, 32, (PlayerProfile) players.get(i), false);
            addActor(card);
            racers[i] = card;
            ranks[i] = 0;
        }

        addActor(marker);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // This is the share of the remaining gap covered in one frame. At 60 fps delta*10 is about
        // 0.17; frames of 0.1 s or longer jump straight to the target.
        float lerp = MathUtils.clamp(delta * 10, 0, 1);
        for (int i = 0; i < racers.length; i++) {
            positions[i] = MathUtils.lerp(positions[i], targets[i], lerp);
            racers[i].setPosition(toX(positions[i]), 0, Align.top);
        }
        progress = MathUtils.lerp(progress, 0f, lerp);
        marker.setPosition(toX(progress) + 4, getHeight() - 8, Align.top);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // Validate runs first, so any pending layout resets the positions before drawing.
        validate();
        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();

        // Copy of the batch tint, restored before the children draw so they keep it.
        Color color = new Color(batch.getColor());
        float progress = toX(this.progress);
        batch.setColor(1, 1, 1, parentAlpha);

        drawSplitRegion(batch, emptyRegion, x, y, width, height, width);
        // The empty track is drawn at full width, and the full track over it up to the progress x.
        drawSplitRegion(batch, fullRegion, x, y, width, height, progress);

        for (int i = 0; i < positions.length; i++) {
            float posX = x + toX(positions[i]);
            Color cardColor = racers[i].getColor();
            batch.setColor(1, 1, 1, cardColor.a * parentAlpha);
            // Each stripe is 3 px wide, starts 1 px left of the racer's x and fades with its
            // card's alpha.
            stripe.draw(batch, posX - 1, y, 3, height);
        }

        batch.setColor(color);
        super.draw(batch, parentAlpha);
    }

    // Draws the region as a three-part bar (fixed left end, stretched middle, fixed right end) filled up to progress.
    @SuppressWarnings("UnnecessaryLocalVariable")
    public final void drawSplitRegion(Batch batch, AtlasRegion region, float x, float y, float width, float height, float progress) {
        TextureRegion drawable = barRegion;
        drawable.setRegion(region);
        // The first two entries of the region's split value are the widths, in texels, of the
        // fixed left and right ends.
        int splitLeft = region.findValue("split")[0];
        int splitRight = region.findValue("split")[1];
        int splitMiddle = region.getRegionWidth() - splitLeft - splitRight;

        int regionX = region.getRegionX();
        int regionY = Math.round(region.getV() * region.getTexture().getTextureData().getHeight());
        int regionHeight = region.getRegionHeight();

        // Inside the left end only that many texels are drawn, without stretching.
        if (progress < splitLeft) {
            drawable.setRegion(regionX, regionY, (int) progress, regionHeight);
            batch.draw(barRegion, x, y, progress, height);
        } else if (progress < width - splitRight) {
            drawable.setRegion(regionX, regionY, splitLeft, regionHeight);
            batch.draw(barRegion, x, y, splitLeft, height);

            float middleProgress = progress - splitLeft;
            float middleWidth = width - splitLeft - splitRight;
            // The source width of the middle scales with the fill. Example: a 30-texel region
            // split 10/10, width 200 and progress 105 give middleProgress 95 over middleWidth 180,
            // so (int)(95/180*10) = 5 texels are stretched across 95 px.
            drawable.setRegion(regionX + splitLeft, regionY, (int) (middleProgress / middleWidth * splitMiddle), regionHeight);
            batch.draw(barRegion, x + splitLeft, y, middleProgress, height);
        } else {
            drawable.setRegion(regionX, regionY, splitLeft, regionHeight);
            batch.draw(barRegion, x, y, splitLeft, height);
            drawable.setRegion(regionX + splitLeft, regionY, splitMiddle, regionHeight);
            batch.draw(barRegion, x + splitLeft, y, width - splitRight - splitLeft, height);
            // Past the middle, the right end is clipped to the part that progress has reached.
            drawable.setRegion(regionX + splitLeft + splitMiddle, regionY, (int) (progress - (width - splitRight)), regionHeight);
            batch.draw(barRegion, x + width - splitRight, y, progress - (width - splitRight), height);
        }
    }

    public final float toX(float p) {
        float x = emptyRegion.findValue("split")[0];
        float x2 = getWidth() - emptyRegion.findValue("split")[0];
        float x3 = emptyRegion.findValue("split")[1];
        return CapacityMath.project(x2, x3, p, x);
    }

    @Override
    public final void layout() {
        super.layout();
        for (int i = 0; i < racers.length; i++) {
            // Snapping here means a resize shows racers at their targets at once, with no
            // animation.
            positions[i] = targets[i];
            racers[i].setPosition(toX(positions[i]), 0, Align.top);
        }
        progress = 0f;
    }
}
