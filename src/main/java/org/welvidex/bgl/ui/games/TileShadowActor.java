/*
 * Board piece actor with two modes fixed by the constructor. With a BoardWidget owner (mode 0) it
 * keeps its own sprite, gets a hit area over the middle half of the sprite, and skips pulse and
 * select effects for pieces in the two slots named by ChessGame2.backRowCodes. With a
 * TrackBoardScreen owner (mode 1) it draws that screen's pawnFrame twice, a black copy and then a
 * smaller tinted copy on top, and passes effects straight to the superclass.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Polygon;
import app.games.ChessGame2;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public final class TileShadowActor extends SpriteActor2 {

    public final BoardWidget owner;
    public final int shadowMode;

    public TileShadowActor(ChainNode t, BoardWidget b, AtlasRegion s) {
        super(t, s);
        shadowMode = 0;
        this.owner = b;
        AtlasRegion sprite = this.sprite;
        float w = sprite.originalWidth * .5f;
        float h = sprite.originalHeight * .5f;
        float x = w * 0.5f;
        float y = h * 0.5f;

        // Covers the middle half of the sprite on each axis, e.g. a 128 x 128 sprite gives the
        // square (32, 32) to (96, 96).
        this.hitPolygon = new Polygon(new float[]{x, y, x + w, y, x + w, y + h, x, y + h});
    }

    public TileShadowActor(ChainNode t, TrackBoardScreen s, AtlasRegion region) {
        super(t, region);
        shadowMode = 1;
        this.owner = s;
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        switch (shadowMode) {
            case 0 -> super.draw(batch, parentAlpha);

            default -> {
                Color c = getColor();
                // Mode 1 ignores the actor's own sprite; the cast holds because only the
                // TrackBoardScreen constructor sets this mode.
                AtlasRegion sprite = ((TrackBoardScreen) owner).pawnFrame;

                // dark shadow first, then the tinted piece slightly smaller on top
                batch.setColor(0, 0, 0, c.a * parentAlpha);
                // The origin is the sprite's centre less its packing offsets, so scaling and
                // rotation happen about the visible centre; the position is shifted 64 px left and
                // down.
                batch.draw(sprite,
                        sprite.offsetX + getX() - 64f,
                        sprite.offsetY + getY() - 64f,
                        sprite.originalWidth * .5f - sprite.offsetX,
                        sprite.originalHeight * .5f - sprite.offsetY,
                        sprite.packedWidth,
                        sprite.packedHeight,
                        getScaleX(),
                        getScaleY(),
                        this.getRotation()
                );
                // Drawn at 80% scale about the same centre, so a ring of the black copy stays
                // visible around the tinted piece.
                batch.setColor(c.r, c.g, c.b, c.a * .9f * parentAlpha);
                batch.draw(sprite,
                        sprite.offsetX + getX() - 64f,
                        sprite.offsetY + getY() - 64f,
                        sprite.originalWidth * .5f - sprite.offsetX,
                        sprite.originalHeight * .5f - sprite.offsetY,
                        sprite.packedWidth,
                        sprite.packedHeight,
                        getScaleX() * .8f,
                        getScaleY() * .8f,
                        this.getRotation()
                );
            }
        }
    }

    @Override
    public void playPulse() {
        switch (shadowMode) {
            case 0 -> {
                // Looks up the slot that currently holds this piece; pieces in either of the two
                // listed slots get no pulse.
                int i = ((ChessGame2) this.owner.game).firstLayer.slotOf(this.card.index);
                int rr = ChessGame2.backRowCodes[0];
                int rb = ChessGame2.backRowCodes[1];
                if (i != rr && i != rb) super.playPulse();
            }
            default -> super.playPulse();
        }

    }


    @Override
    public void playSelectEffect(int playerID) {
        switch (shadowMode) {
            case 0 -> {
                ChessGame2 game = (ChessGame2) this.owner.game;
                // Same slot check as playPulse, so pieces in those two slots show no select effect
                // either.
                int i = game.firstLayer.slotOf(card.index);
                int rr = ChessGame2.backRowCodes[0];
                int rb = ChessGame2.backRowCodes[1];
                if (i != rr && i != rb) {
                    super.playSelectEffect(playerID);
                }

            }
            default -> super.playSelectEffect(playerID);
        }

    }
}
