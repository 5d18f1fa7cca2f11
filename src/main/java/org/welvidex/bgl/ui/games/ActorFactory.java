/*
 * A sprite actor whose integer mode selects both how it draws and what companion visual it builds.
 * Mode 1 overrides drawing with two stacked passes of the same region, and every other mode uses
 * the superclass drawing. createVisual picks its result by mode as well: mode 0 reads slotFrame
 * from the owner as a TrackBoardScreen, and any other mode reads pawnRegion from the owner as a
 * LudoBoardView. The owner's runtime type must therefore match the mode, or the cast throws a
 * ClassCastException.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import org.welvidex.bgl.ui.widgets.SpriteActor2;

public final class ActorFactory extends SpriteActor2 {

    /**
     * Fixed at construction, so the drawing style and the visual type never change for this actor.
     */
    public final int mode;
    public final ChainNode context;
    public final AbstractGameBoard owner;

    public ActorFactory(
            ChainNode context,
            AbstractGameBoard owner,
            TextureAtlas.AtlasRegion region,
            int mode) {
        super(context, region);
        this.mode = mode;
        this.context = context;
        this.owner = owner;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        switch (this.mode) {
            case 1: {
                Color color = this.getColor();
                // White backing at full scale, then the tinted region at 80% scale on top.
                batch.setColor(1.0F, 1.0F, 1.0F, color.a * parentAlpha);
                TextureAtlas.AtlasRegion region = this.sprite;
                // The origin is half the original size minus the trim offset, so rotation and
                // scaling pivot on the centre of the untrimmed region; for example, originalWidth
                // 64 and offsetX 4 give an origin of 28 in packed coordinates, which is pixel 32
                // of the original.
                batch.draw(region, this.getX() + region.offsetX, this.getY() + region.offsetY,
                        region.originalWidth * 0.5F - region.offsetX, region.originalHeight * 0.5F - region.offsetY,
                        region.packedWidth, region.packedHeight, this.getScaleX(), this.getScaleY(),
                        this.getRotation());
                // Both passes multiply the actor's alpha by parentAlpha, so the backing and the
                // tint fade together.
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                region = this.sprite;
                // The pivot is the centre, so the 0.8 scale shrinks evenly and leaves a white rim;
                // a 64-wide region at scale 1 draws 51.2 wide here, leaving about 6.4 per side.
                batch.draw(region, this.getX() + region.offsetX, this.getY() + region.offsetY,
                        region.originalWidth * 0.5F - region.offsetX, region.originalHeight * 0.5F - region.offsetY,
                        region.packedWidth, region.packedHeight, this.getScaleX() * 0.8F, this.getScaleY() * 0.8F,
                        this.getRotation());
                break;
            }
            default:
                super.draw(batch, parentAlpha);
        }
    }

    @Override
    public final Actor createVisual() {
        switch (this.mode) {
            case 0: {
                TrackBoardScreen screen = (TrackBoardScreen) this.owner;
                TextureAtlas.AtlasRegion frame = screen.slotFrame;
                SpriteActor2 actor = new TileShadowActor(this.context, screen, frame);
                // Both branches clear trimToSprite on the new actor before returning it.
                actor.trimToSprite = false;
                return actor;
            }
            default: {
                TextureAtlas.AtlasRegion pawnRegion = ((LudoBoardView) this.owner).pawnRegion;
                SpriteActor2 actor = new ShadowedActor(this.context, pawnRegion, 0);
                actor.trimToSprite = false;
                return actor;
            }
        }
    }
}
