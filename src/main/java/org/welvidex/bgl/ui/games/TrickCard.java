/*
 * Renders a draughts piece as a sprite whose texture is chosen at every draw from four variants:
 * front or back by seat, and right or left by whether the piece sits in a reserve pile or stands
 * alone in its chain. Only the first node of a chain accepts touches, rechecked each frame, and
 * pulse and select effects are suppressed for reserve pieces. The texture passed to the
 * constructor is shown only until the first draw replaces it.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.games.DraughtsGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import org.welvidex.bgl.ui.widgets.SpriteActor2;

public final class TrickCard extends SpriteActor2 {
     public final RotatingBoardScreen gameView;
     public final AtlasRegion frontLeftTexture;
     public final AtlasRegion frontRightTexture;
     public final AtlasRegion backLeftTexture;
     public final AtlasRegion backRightTexture;

     public TrickCard(RotatingBoardScreen game, ChainNode node, AtlasRegion normal,
               AtlasRegion frontLeftTexture,
               AtlasRegion frontRightTexture,
               AtlasRegion backLeftTexture,
               AtlasRegion backRightTexture) {
          super(node, normal);
          this.gameView = game;
          this.frontLeftTexture = frontLeftTexture;
          this.frontRightTexture = frontRightTexture;
          this.backLeftTexture = backLeftTexture;
          this.backRightTexture = backRightTexture;
     }

     @Override
     public void act(float delta) {
          super.act(delta);
          // Touchability is recomputed every frame because chain links change as pieces move; only
          // a node with no predecessor can be tapped.
          setTouchable(card.prev == null ? Touchable.enabled : Touchable.disabled);
     }

     @Override
     public void draw(Batch batch, float parentAlpha) {
          // The labelled block serves as an early exit once a texture is picked; each path sets
          // sprite exactly once.
          loop:
          {
               ChainNode nn = card;
               // The seat is the slot divided by 40, so slot 45 gives seat 1 and uses the back
               // textures; every seat other than 0 does.
               int seat = nn.slot / 40;

               if (seat == 0) {
                    int schc = ((DraughtsGame) gameView.world).firstLayer.slotOf(nn.index);

                    // A piece in a reserve pile (slot 256 or 257), or a node standing alone in its chain, selects the
                    // right variant. Anything else gets the left one.
                    if (DraughtsGame.isPieceCode(schc)) {
                         sprite = frontRightTexture;
                         break loop;
                    }

                    if (nn.prev == null && nn.next == null) {
                         sprite = frontRightTexture;
                         break loop;
                    }

                    sprite = frontLeftTexture;
                    break loop;
               }

               int schc = ((DraughtsGame) gameView.world).firstLayer.slotOf(nn.index);

               if (DraughtsGame.isPieceCode(schc)) {
                    sprite = backRightTexture;
                    break loop;
               }

               if (nn.prev == null && nn.next == null) {
                    sprite = backRightTexture;
                    break loop;
               }

               sprite = backLeftTexture;
          }
          // The base draw renders whatever sprite was just assigned, and the choice remains in
          // place until the next draw.
          super.draw(batch, parentAlpha);
     }

     @Override
     public void playPulse() {
          loop:
          {
               // No pulse for a piece in a reserve pile.
               int schc = ((DraughtsGame) gameView.world).firstLayer.slotOf(card.index);

               if (DraughtsGame.isPieceCode(schc)) {
                    break loop;
               }

               super.playPulse();
          }
     }

     @Override
     public void playSelectEffect(int duration) {
          loop:
          {
               // The select effect is likewise skipped for pieces in a reserve pile.
               int schc = ((DraughtsGame) gameView.world).firstLayer.slotOf(card.index);

               if (DraughtsGame.isPieceCode(schc)) {
                    break loop;
               }

               super.playSelectEffect(duration);
          }
     }
}
