/*
 * Draws one Klotski block as a scene2d actor whose artwork is a MeshCardSprite chosen by the
 * pawn's slot id. The constructor derives the actor's size, centred origin and rectangular hit
 * polygon from that same id. Each frame, draw copies the actor's position, origin and scale onto
 * the sprite. While highlighted is set, draw also tints the actor green or red from the puzzle
 * state before drawing.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

import com.badlogic.gdx.graphics.g2d.Batch;
import app.games.PuzzleBoard;
import app.games.TileShape;
import app.game.ChainNode;
import app.game.PackedSlotMap;

/**
 * Klotski block actor drawn with a {@link MeshCardSprite}.
 */
public final class KlotskiPawnActor extends PawnActor
  {
  public boolean highlighted;
  public final KlotskiScreen screen;
  public final ChainNode pawn;
  public final MeshCardSprite image;
  public final Color validColor;
  public final Color invalidColor;

  public KlotskiPawnActor(KlotskiScreen screen, ChainNode pawn)
    {
    super(pawn);
    this.screen = screen;
    this.pawn = pawn;

    int id = pawn.slot;
    WidgetConfig itemResource;
    float mWidth, mHeight;

    // Ids 0–3, 4–7 and 8–11 each share one artwork and id 12 has its own; any other id throws, so
    // a pawn slot outside 0–12 cannot be built.
    switch (id)
      {
      case 0:
      case 1:
      case 2:
      case 3:
        itemResource = screen.blockB;
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        itemResource = screen.blockC;
        break;
      case 8:
      case 9:
      case 10:
      case 11:
        itemResource = screen.blockD;
        break;
      case 12:
        itemResource = screen.blockE;
        break;
      default:
        throw new GdxRuntimeException("Invalid id");
      }

    // Use MeshCardSprite for visual rendering
    image = new MeshCardSprite(itemResource);
    image.computeAllPasses();

    // Ids 8–12 are 150 wide and ids 4–7 and 12 are 150 tall, others 64, each plus 12: id 5 gives
    // 76 by 162, and id 12 gives 162 by 162.
    mWidth = (8 <= id && id < 12 || id == 12 ? 150f : 64f) + 12f;
    mHeight = (4 <= id && id < 8 || id == 12 ? 150f : 64f) + 12f;

    // The origin sits at the centre, so scaling pivots on the block's middle.
    setOriginX(mWidth * 0.5f);
    setOriginY(mHeight * 0.5f);

    // The hit area is the whole actor rectangle in local coordinates.
    hitPolygon = new Polygon(new float[]{
            0, 0,
            mWidth, 0,
            mWidth, mHeight,
            0, mHeight
    });

    setWidth(mWidth);
    setHeight(mHeight);

    validColor = new Color(0.5f, 1, 0.5f, 1);
    invalidColor = new Color(1, 0.5f, 0.5f, 1);
    }

  @Override
  public final void draw(Batch batch, float parentAlpha)
    {
    // Tint depending on whether the block fits the slot it is over
    if (highlighted)
      {
      // Nothing resets the tint when highlighted goes false, so the last green or red stays in
      // getColor and keeps being applied below.
      int initialIndex = KlotskiScreen.INITIAL_VALUE;
      final PackedSlotMap state = ((PuzzleBoard)screen.world).firstLayer;
      // The pawn's slot is folded into 0–19, and the node stored there, if any, decides which
      // shape is checked.
      ChainNode collided = state.slots[state.slotOf(pawn.index) % 20];
      if (collided != null)
        {
        final PuzzleBoard puzzle = (PuzzleBoard)screen.world;
        final int tileIndex = puzzle.firstLayer.slotOf(pawn.index);
        final TileShape cmp = switch (collided.slot)
          {
          case 0, 1, 2, 3 -> TileShape.TILE_1;
          case 4, 5, 6, 7 -> TileShape.TILE_2V;
          case 8, 9, 10, 11 -> TileShape.TILE_2H;
          case 12 -> TileShape.TILE_4;
          default -> throw new GdxRuntimeException("Invalid id");
          };
        // The check pairs the unfolded slot index with the shape of the block found at the folded
        // slot.
        Color targetColor = puzzle.hasTileOfType(tileIndex, cmp) ? validColor : invalidColor;
        getColor().set(targetColor);
        }
      else
        {
        getColor().set(invalidColor);
        }
      }

    // Draw the MeshCardSprite using actor's current visual state
    batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);

    // Offset of the artwork relative to the actor's bounds
    final float CARD_PADDING_LEFT = 14f;
    final float CARD_PADDING_BOTTOM = 101f;

    // The artwork is shifted 14 left and 101 down from the actor's position.
    image.setX(getX() - CARD_PADDING_LEFT);
    image.setY(getY() - CARD_PADDING_BOTTOM);
    image.setOrigin(getOriginX(), getOriginY());
    image.setScale(getScaleX(), getScaleY());
    image.drawPasses(batch);
    }

  @Override
  public final com.badlogic.gdx.scenes.scene2d.Actor createVisual()
    {
    // Builds a new actor for the same screen and pawn, so it gets its own sprite and colours.
    return new KlotskiPawnActor(screen, pawn);
    }
  }
