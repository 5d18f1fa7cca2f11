/*
 * Drives the tile board of a WideDealGame. Each tile gets a SpriteActor in a pooled batch group
 * sorted by the factory comparator, and taps go through selectPawn, which keeps at most one
 * selected tile in selectedActor. When a second tap forms a pair listed in the game's changed
 * list, setZoomMode slides both tiles to a meeting lane, draws fading connector bars and scales
 * the tiles. Tints come from getTileColor under the "highlight" setting and are reapplied in stop
 * and act, which also relayouts when the view index, that setting or the orientation changes.
 */
package org.welvidex.bgl.ui.games;

import app.games.GameMath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.welvidex.bgl.ui.widgets.AnimCountedAction;
import org.welvidex.bgl.ui.widgets.AnimationCounter;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DiceRollerListener;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

import app.core.AppHelpers;
import app.games.ShisenshoGame;
import app.games.WideDealGame;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game2.MaskedSolidImage;
import app.game2.TileSpriteFactory;

public final class MahjongBoard extends BoardWidget
  {
  /**
   * Typed as the listener but cast to TileSpriteFactory wherever tile sizes or the current index
   * are needed.
   */
  public final DiceRollerListener view;
  public final AssetRequest moveSound;
  public final com.badlogic.gdx.scenes.scene2d.utils.Drawable tileDrawable;
  public static final int INITIAL_INDEX = 0;
  /**
   * The single selected tile, or null; selectPawn, stop, act and setZoomMode all read or reset it.
   */
  public SpriteActor selectedActor;
  public final Color highlightColor = Color.GREEN;

  public MahjongBoard(WideDealGame game, SoundManager sm, TileSpriteFactory view, com.badlogic.gdx.scenes.scene2d.utils.Drawable tileDrawable, AssetRequest moveSound,
                      AssetRequest errorSound)
    {
    super(game, sm, errorSound);
    this.view = view;
    this.moveSound = moveSound;
    this.tileDrawable = tileDrawable;

    // The board group is replaced by a pooled batch group whose children are ordered by the
    // factory comparator, and this happens before initBoard runs.
    boardGroup = new PooledBatchGroup(view.batchPool, MaskedSolidImage.VERTEX_ATTRIBUTES, 12000, null, 2);
    ((PooledBatchGroup) boardGroup).childComparator = TileSpriteFactory.orderComparator;
    boardGroup.setName("Mahjong tile group (z pass)");

    initBoard();

    dragDrop.clearListeners(game.firstLayer.items);

    // Pinch zoom acts on the board group within layout.
    PinchZoomListener l = new PinchZoomListener();
    l.attach(boardGroup, layout);
    }

  /**
   * Turns corner coordinates into x, y, width and height: (10, 20, 30, 28) gives a 20 by 8 image
   * at (10, 20). A min value above its max gives a negative size.
   */
  public final Image createBoundsImage(float minx, float miny, float maxx, float maxy)
    {
    Image img = new Image(tileDrawable);
    img.setBounds(minx, miny, maxx - minx, maxy - miny);
    return img;
    }

  @Override
  public final void stop()
    {
    super.stop();
    // Reset the tile tints
    WideDealGame game = (WideDealGame)this.game;
    boolean showHighlight = ((ShisenshoGame)game.spec.game).ensureState().getBoolean("highlight", true);
    if (showHighlight)
      {
      // Indices 0–143 are tinted, so the first layer must hold at least 144 items whose payloads
      // are SpriteActors.
      for (int i = 0; i < 144; i++)
        {
        ChainNode item = game.firstLayer.getItem(i);
        SpriteActor tok = (SpriteActor)item.payload;
        tok.setBaseColor(getTileColor(item));
        }
      }
    else
      {
      for (int i = 0; i < 144; i++)
        {
        SpriteActor tok = (SpriteActor)game.firstLayer.getItem(i).payload;
        tok.setBaseColor(Color.WHITE);
        }
      }
    // The loops above overwrote the selected tile's tint, so it is set back to the highlight
    // colour.
    if (selectedActor != null)
      {
      selectedActor.setBaseColor(highlightColor);
      }
    }

  /**
   * The last "highlight" value seen by act; a change triggers a relayout.
   */
  public boolean highlightEnabled = false;

  @Override
  public final void setZoomMode(int index, boolean zoom, boolean animated)
    {
    WideDealGame game = (WideDealGame)this.game;
    // Only an active pair index gets the match animation; any other index is left to the base
    // class.
    if (game.pairs.isActive(index))
      {
      // The matched tiles leave play, so the selection is dropped.
      selectedActor = null;
      // Fields 0 and 1 of a pair are the first-layer slots of its two tiles, field 2 is the
      // direction, and field 3 less one is the lane number.
      PawnActor itemA = (PawnActor)game.firstLayer.slots[game.pairs.extract(index, 0)].payload;
      PawnActor itemB = (PawnActor)game.firstLayer.slots[game.pairs.extract(index, 1)].payload;

      super.setZoomMode(index, zoom, animated);

      itemA.getTimeLine().cancel(7);
      itemB.getTimeLine().cancel(7);

      soundManager.playSound(moveSound);

      int direction = game.pairs.extract(index, 2);
      int pos = game.pairs.extract(index, 3) - 1;
      TileSpriteFactory view = (TileSpriteFactory)this.view;
      float h = view.tileHeight();
      float w = view.tileWidth();

      ConnectorGroup grp = new ConnectorGroup();
      // The connector group is offset by half a tile, using the height on x and the width on y,
      // and is sent behind the tiles.
      grp.setPosition(h * 0.5f, w * 0.5f);
      boardGroup.addActor(grp);
      grp.toBack();

      // Fade out and remove the connector lines, counted as a running animation
      AnimationCounter counter = animation;
      // The bars wait 0.2 s, fade over 0.5 s and then remove themselves; wrapping the sequence in
      // AnimCountedAction ties it to the board's animation counter while it runs.
      SequenceAction sequence = Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.5f), Actions.removeActor());
      AnimCountedAction fa = Actions.action(AnimCountedAction.class);
      fa.counter = counter;
      fa.action = sequence;

      grp.addAction(fa);

      // Landscape or portrait
      if (getWidth() > getHeight())
        {
        // In landscape, direction 1 uses a vertical lane at x = pos × h: field 3 = 4 with h = 60
        // gives x = 180. Both tiles first slide to that x, then, after 0.25 s, to the midpoint of
        // their y values.
        if (direction == 1)
          {
          float x = (float)pos * h;
          itemA.moveXYWithHover(0, x, itemA.getY(), 0.25f, true);
          itemB.moveXYWithHover(0, x, itemB.getY(), 0.25f, true);

          float y = (itemA.getY() + itemB.getY()) * 0.5f;

          itemA.moveXYWithHover(0.25f, x, y, 0.25f, true);
          itemB.moveXYWithHover(0.25f, x, y, 0.25f, true);

          // A horizontal bar joins a tile to the lane only when the tile is more than 4 units
          // away. Bars are 8 thick and start half a tile height from the tile's x, using the
          // positions getX and getY report at this point.
          if (itemA.getX() < x - 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() + h * 0.5f, itemA.getY() - 4, x - 4, itemA.getY() + 4));
            }
          else if (itemA.getX() > x + 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - h * 0.5f, itemA.getY() - 4, x + 4, itemA.getY() + 4));
            }
          if (itemB.getX() < x - 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() + h * 0.5f, itemB.getY() - 4, x - 4, itemB.getY() + 4));
            }
          else if (itemB.getX() > x + 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - h * 0.5f, itemB.getY() - 4, x + 4, itemB.getY() + 4));
            }
          // A vertical bar along the lane spans the gap between the two tiles' y values; equal y
          // values draw no bar.
          if (itemA.getY() > itemB.getY())
            {
            grp.addActor(createBoundsImage(x - 4, itemA.getY() + 4, x + 4, itemB.getY() - 4));
            }
          else if (itemA.getY() < itemB.getY())
            {
            grp.addActor(createBoundsImage(x - 4, itemA.getY() - 4, x + 4, itemB.getY() + 4));
            }
          }
        else
          {
          // Any other direction uses a horizontal lane at y = pos × w; the tiles slide to it, then
          // to the midpoint of their x values.
          float y = (float)pos * w;
          itemA.moveXYWithHover(0, itemA.getX(), y, 0.25f, true);
          itemB.moveXYWithHover(0, itemB.getX(), y, 0.25f, true);

          float x = (itemA.getX() + itemB.getX()) * 0.5f;

          itemA.moveXYWithHover(0.25f, x, y, 0.25f, true);
          itemB.moveXYWithHover(0.25f, x, y, 0.25f, true);

          if (itemA.getY() < y - 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, itemA.getY() + w * 0.5f, itemA.getX() + 4, y - 4));
            }
          else if (itemA.getY() > y + 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, itemA.getY() - w * 0.5f, itemA.getX() + 4, y + 4));
            }
          if (itemB.getY() < y - 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - 4, itemB.getY() + w * 0.5f, itemB.getX() + 4, y - 4));
            }
          else if (itemB.getY() > y + 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - 4, itemB.getY() - w * 0.5f, itemB.getX() + 4, y + 4));
            }
          if (itemA.getX() > itemB.getX())
            {
            grp.addActor(createBoundsImage(itemA.getX() + 4, y - 4, itemB.getX() - 4, y + 4));
            }
          else if (itemA.getX() < itemB.getX())
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, y - 4, itemB.getX() + 4, y + 4));
            }
          }
        }
      else
        {
        // In portrait the lane rule flips. Direction 0 gives a vertical lane counted from the
        // other side, x = (8 − pos) × h, so pos 3 lands at 5 × h; the bars follow the landscape
        // rules.
        if (direction == 0)
          {
          float x = (float)(8 - pos) * h;
          itemA.moveXYWithHover(0, x, itemA.getY(), 0.25f, true);
          itemB.moveXYWithHover(0, x, itemB.getY(), 0.25f, true);

          float y = (itemA.getY() + itemB.getY()) * 0.5f;

          itemA.moveXYWithHover(0.25f, x, y, 0.25f, true);
          itemB.moveXYWithHover(0.25f, x, y, 0.25f, true);

          if (itemA.getX() < x - 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() + h * 0.5f, itemA.getY() - 4, x - 4, itemA.getY() + 4));
            }
          else if (itemA.getX() > x + 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - h * 0.5f, itemA.getY() - 4, x + 4, itemA.getY() + 4));
            }
          if (itemB.getX() < x - 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() + h * 0.5f, itemB.getY() - 4, x - 4, itemB.getY() + 4));
            }
          else if (itemB.getX() > x + 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - h * 0.5f, itemB.getY() - 4, x + 4, itemB.getY() + 4));
            }
          if (itemA.getY() > itemB.getY())
            {
            grp.addActor(createBoundsImage(x - 4, itemA.getY() + 4, x + 4, itemB.getY() - 4));
            }
          else if (itemA.getY() < itemB.getY())
            {
            grp.addActor(createBoundsImage(x - 4, itemA.getY() - 4, x + 4, itemB.getY() + 4));
            }
          }
        else
          {
          // Other directions use the same horizontal lane as in landscape.
          float y = (float)pos * w;
          itemA.moveXYWithHover(0, itemA.getX(), y, 0.25f, true);
          itemB.moveXYWithHover(0, itemB.getX(), y, 0.25f, true);

          float x = (itemA.getX() + itemB.getX()) * 0.5f;

          itemA.moveXYWithHover(0.25f, x, y, 0.25f, true);
          itemB.moveXYWithHover(0.25f, x, y, 0.25f, true);

          if (itemA.getY() < y - 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, itemA.getY() + w * 0.5f, itemA.getX() + 4, y - 4));
            }
          else if (itemA.getY() > y + 4)
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, itemA.getY() - w * 0.5f, itemA.getX() + 4, y + 4));
            }
          if (itemB.getY() < y - 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - 4, itemB.getY() + w * 0.5f, itemB.getX() + 4, y - 4));
            }
          else if (itemB.getY() > y + 4)
            {
            grp.addActor(createBoundsImage(itemB.getX() - 4, itemB.getY() - w * 0.5f, itemB.getX() + 4, y + 4));
            }
          if (itemA.getX() > itemB.getX())
            {
            grp.addActor(createBoundsImage(itemA.getX() + 4, y - 4, itemB.getX() - 4, y + 4));
            }
          else if (itemA.getX() < itemB.getX())
            {
            grp.addActor(createBoundsImage(itemA.getX() - 4, y - 4, itemB.getX() + 4, y + 4));
            }
          }
        }

      itemA.animateScale(0.25f, 3, 3, 0.5f);
      itemB.animateScale(0.25f, 3, 3, 0.5f);
      }
    else
      {
      super.setZoomMode(index, zoom, animated);
      }
    }

  /**
   * The view index the layout was last built for; invalidateLayout records it.
   */
  public int lastApplyId;

  @Override
  public final void act(float delta)
    {
    super.act(delta);
    // A change in the factory's current index forces a relayout; invalidateLayout then stores the
    // new index, so this fires once per change.
    if (((TileSpriteFactory)view).currentIndex() != lastApplyId)
      {
      invalidateLayout();
      }
    // The highlight is reapplied to the selected tile every frame, after super.act.
    if (selectedActor != null)
      {
      selectedActor.setBaseColor(highlightColor);
      }
    boolean b = ((ShisenshoGame)((WideDealGame)world).spec.game).ensureState().getBoolean("highlight", true);
    if (highlightEnabled != b)
      {
      highlightEnabled = b;
      invalidateLayout();
      }
    boolean landscape = getWidth() > getHeight();
    // boardView is cast to the CardPlacer that createBoardView builds, and its flipped flag
    // follows whether the widget is wider than it is tall.
    if (((CardPlacer)boardView).flipped != landscape)
      {
      ((CardPlacer)boardView).flipped = landscape;
      invalidateLayout();
      }
    }

  /** {@inheritDoc} */
  @Override
  public final void invalidateLayout()
    {
    this.lastApplyId = ((TileSpriteFactory)view).currentIndex();
    super.invalidateLayout();
    }

  /** {@inheritDoc} */
  @Override
  public final ViewPaneLimits createBoardView()
    {
    return new CardPlacer(this);
    }

  @Override
  public final PawnActor createPawnActor(ChainNode item)
    {
    SpriteActor tok = new SpriteActor(view, item);
    tok.sizing = true;
    return tok;
    }

  @Override
  public final void selectPawn(ChainNode item, int buttons)
    {
    SpriteActor tok = (SpriteActor)item.payload;
    // A tile in slot 144 cannot be selected; the tap is ignored and the current selection is kept.
    if (tok != null && ((WideDealGame)world).firstLayer.slotOf(tok.card.index) == 144)
      {
      return;
      }

    // Any previous selection loses its actions, scale and highlight before the new tap is handled.
    if (selectedActor != null)
      {
      selectedActor.clearActions();
      selectedActor.setScale(1);
      selectedActor.setBaseColor(getTileColor(selectedActor.card));
      }

    // Tapping the selected tile again, or tapping nothing when nothing is selected, leaves no
    // selection.
    if (tok == selectedActor)
      {
      selectedActor = null;
      return;
      }

    // Same tile kind: look for a candidate pair made of both tiles
    if (selectedActor != null && tok != null && GameMath.xpToLevel(selectedActor.card.slot) == GameMath.xpToLevel(tok.card.slot))
      {
      WideDealGame game = (WideDealGame)this.game;
      // flush is called before the slots and the changed list are read.
      game.flush();

      int iA = game.firstLayer.slotOf(selectedActor.card.index);
      int iB = game.firstLayer.slotOf(tok.card.index);

      // Each entry of changed is a pair index. A pair matches whichever order its two slots are
      // stored in, and a match hands off to setZoomMode, which clears the selection.
      for (int i = 0; i < game.changed.size; i++)
        {
        int pair = game.changed.get(i);
        if ((game.pairs.extract(pair, 0) == iA && game.pairs.extract(pair, 1) == iB)
          || (game.pairs.extract(pair, 1) == iA && game.pairs.extract(pair, 0) == iB))
          {
          setZoomMode(pair, true, false);
          return;
          }
        }
      // No pair was found, so the old tile pulses and the new one becomes the selection below.
      selectedActor.playPulse();
      }
    else if (selectedActor != null)
      {
      selectedActor.playPulse();
      }

    selectedActor = tok;
    if (tok != null)
      {
      // A selectable tile is highlighted at normal scale; an unselectable one is still selected
      // but only pulses.
      if (((WideDealGame)world).isSelectable(tok.card))
        {
        selectedActor.clearActions();
        selectedActor.setBaseColor(highlightColor);
        selectedActor.setScale(1);
        }
      else
        {
        selectedActor.playPulse();
        }
      }
    }

  public final Color getTileColor(ChainNode tile)
    {
    WideDealGame game = (WideDealGame)this.game;
    if (!((ShisenshoGame)game.spec.game).ensureState().getBoolean("highlight", true))
      {
      return Color.WHITE;
      }
    // Tiles that cannot be moved get the second tint
    return game.firstLayer.slotOf(tile.index) == 144 || game.isSelectable(tile) ? Color.WHITE : Color.LIGHT_GRAY;
    }
  }
