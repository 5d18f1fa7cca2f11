/*
 * Builds a clickable row with a fanned preview of three random cards of one card type, followed by
 * a localized label. The constructor first makes sure that the card atlas and the card shader are
 * loaded, loading them synchronously if they are not. It then gets a renderer from createCardFace
 * and puts three sprites into that renderer's group. Clicks go to a MultiActionClickListener,
 * which receives the type and the extra args. dispose releases the card group that the constructor
 * added as the first child.
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game2.AbstractCardGroup;
import app.game2.BattleCardSprites;
import app.game2.CardSprite;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.TarotCardSprites;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;

/**
 * A button previewing three random cards of the given card type, followed by a label.
 */
public final class CardSelectButton extends Button implements Disposable {

  public CardSelectButton(GameScreen context, int type, int... args) {
    super(context.skin, "invisible");
    final AssetManager assets = context.assets;

    // If the card-atlas is not loaded...
    if (!assets.isLoaded(GameAssets.cardsAtlas.fileName)) {
      com.badlogic.gdx.Gdx.app.log("SelectCardFace", "SelectCardFace called while the card atlas is not yet loaded.");
      GameAssets.cardsAtlas.loadBlocking(assets);
    }
    // If the card-shader is not loaded...
    if (!assets.isLoaded(GameAssets.cardShader.fileName)) {
      com.badlogic.gdx.Gdx.app.log("SelectCardFace", "SelectCardFace called while the card shader is not yet loaded.");
      GameAssets.cardShader.loadBlocking(assets);
    }

    AbstractCardGroup cardFace = createCardFace(context.batchPool, assets, type);
    PooledBatchGroup gc = cardFace.getItem(3);
    // Both tables are indexed by the card type, so type must be between 0 and 3 here; for example,
    // type 0 draws its faces from 4 values and its backs from 13.
    int[] faces = {4, 1, 1, 5};
    int[] backs = {13, 32, 32, 14};
    int faceCount = faces[type];
    int backCount = backs[type];

    // MathUtils.random(n) includes both ends, so each card gets a face from 0 to faceCount-1 and a
    // back from 0 to backCount-1. For i = 0, 1, 2 the rotations are -30, 0 and 30 degrees, the x
    // positions are 6.4, 3.2 and 0, and baseZ rises from -0.5 through -0.4 to -0.3.
    for (int i = 0; i < 3; i++) {
      SpriteWidget w = new SpriteWidget(cardFace,
              new ChainNode(CellUtil.encode(type, 0, MathUtils.random(faceCount - 1), MathUtils.random(backCount - 1)), 1));
      w.setRotation(-30f + i * 30f);
      w.setSize(25.6f, 25.6f);
      w.setPosition((1 - i) * 25.6f / 8f + 3.1999998f, 3.1999998f);
      w.baseZ = -0.5f + i * 0.1f;
      gc.addActor(w);
    }
    // The 32x32 group fits around the 25.6-sized sprites and their offsets, and it matches the
    // size(32) that the cell is given below.
    gc.setSize(32, 32);

    ShaderToggleButton button = new ShaderToggleButton(assets, gc);
    // The button has no other child yet, so this group becomes getChildren().first(), which
    // dispose depends on.
    Cell<DisposableGroup> cell = add(new DisposableGroup(new Actor[]{button}, gc, 1));
    cell.size(32);

    // Label key for the card type.
    final String v = (type == 3) ? "select.tarot.card"
            : (type == PLAYING_TYPE) ? "select.playing.card"
            : "select.card";
    add(new PixelSnapLabel(context.strings.get(v), context.skin)).padLeft(5);

    addListener(new MultiActionClickListener(this, context, type, args));
  }

  /**
   * Chooses the renderer class by card type, with types 1 and 2 also taking the skin's atlas. Any
   * type other than 0 to 3 throws a GdxRuntimeException.
   */
  public static AbstractCardGroup createCardFace(GenericPolygonBatchPool pool, AssetManager assets, int type) {
    final com.badlogic.gdx.graphics.glutils.ShaderProgram shader = (com.badlogic.gdx.graphics.glutils.ShaderProgram) assets.get(GameAssets.cardShader.fileName, GameAssets.cardShader.type);
    final TextureAtlas atlas = (TextureAtlas) assets.get(GameAssets.cardsAtlas.fileName, GameAssets.cardsAtlas.type);
    if (type == PLAYING_TYPE) {
      return new CardStyleClassic(pool, atlas, shader, null);
    } else if (type == 3) {
      return new TarotCardSprites(pool, atlas, shader, null);
    } else if (type == 1) {
      return new CardSprite(pool, atlas,
              ((Skin) assets.get(GameAssets.skin.fileName, GameAssets.skin.type)).getAtlas(), shader, null);
    } else if (type == 2) {
      return new BattleCardSprites(pool, atlas,
              ((Skin) assets.get(GameAssets.skin.fileName, GameAssets.skin.type)).getAtlas(), shader, null);
    } else {
      throw new GdxRuntimeException("unsupported card type");
    }
  }

  public static boolean isSpecialType(int type) {
    return type == 3 || type == 4;
  }

  /**
   * Re-initializes every sprite widget found in the given actor tree.
   */
  public static void resetCardsRecursively(Actor scene) {
    // Walks the tree depth first. When an actor matches SpriteWidget, it is initialized and its
    // children are not searched.
    if (scene instanceof SpriteWidget) {
      ((SpriteWidget) scene).initialize();
    } else
      if (scene instanceof Group) {
        final Array<Actor> children = ((Group) scene).getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
          resetCardsRecursively(children.get(i));
        }
      }
  }

  @Override
  public final void dispose() {
    // The first child is the card group added in the constructor.
    ((Disposable) getChildren().first()).dispose();
  }

  /**
   * Type 0 selects the CardStyleClassic renderer and the "select.playing.card" label.
   */
  public static final int PLAYING_TYPE = 0;

}
