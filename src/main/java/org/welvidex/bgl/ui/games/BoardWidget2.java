/*
 * Builds a board view for a GridBoard. The view holds a content group with the cloth, the board
 * art and one pawn actor for each item of the first layer, plus an info panel anchored to the
 * layout. The content group is rotated according to seat 0's side. Each pawn actor is stored in
 * its chain node's payload and gets a selection listener, and the widget itself gets a deselect
 * listener. Every zoom change plays the click sound, and dispose releases the info panel and the
 * positioner after the parent.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.games.GridBoard;
import app.games.AnchorLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

/**
 * Grille N x N.
 */
public final class BoardWidget2 extends ShadowBoardWidget {

    public final AssetRequest clickRequest;
    public final TransformDrawable selectedDrawable;
    public final TransformDrawable idleDrawable;
    public final TextureRegionDrawable tintDrawable;
    public final ActorPositioner positioner;
    public final ToggleStateImage infoPanel;

    public BoardWidget2(GridBoard game, SoundManager sound, WidgetConfig config, AtlasRegion idleSet, AtlasRegion selectedSet, TransformDrawable selectedDrawable, TransformDrawable idleDrawable, Label.LabelStyle labelStyle, ShaderProgram shader, Drawable infoTint, Label.LabelStyle infoStyle, AssetRequest clickRequest, AssetRequest animRequest) {
        super(game, new GameBoardLayout(game, 4), sound, animRequest);
        this.clickRequest = clickRequest;
        this.selectedDrawable = selectedDrawable;
        this.idleDrawable = idleDrawable;
        this.tintDrawable = new TextureRegionDrawable(idleSet);
        positioner = new ActorPositioner(game.firstLayer, hitTester);

        // The layout shrinks to 90% scale when no seat sits on side 2.
        if (((GridBoard) world).spec.countSeatsOnSide(2) == 0)
            layout.userScale = .9f;

        shadowMode = 2;
        Group content = new Group();
        content.setPosition(-48, -48);
        Actor boardActor = new org.welvidex.bgl.ui.widgets.BoardWidget2(config);
        content.setSize(boardActor.getWidth(), boardActor.getHeight());
        PaddedQuadActor cloth = new PaddedQuadActor(0);
        cloth.setPadding(56);
        content.addActor(cloth);
        // Rotation happens around the middle. Transform is enabled only when there is a rotation.
        content.setOrigin(Align.center);
        // Seat 0's side picks the quarter turn: side 0 gives 0 degrees and leaves the transform
        // off, and side 2 gives 180 degrees.
        content.setRotation(((GridBoard) world).spec.sideOf(0) * 90f);
        content.setTransform(content.getRotation() != 0);
        content.addActor(boardActor);
        shadowRoot.addActor(content);

        // Pawns live in their own group, added after the board art, so they draw above it.
        Group zOrdered = new Group();
        content.addActor(zOrdered);
        shadowTarget = content;

        for (int i = 0; i < ((GridBoard) world).firstLayer.items.size; i++) {
            ChainNode chain = ((GridBoard) world).firstLayer.getItem(i);
            final PawnActor pawn;
            // A value of 32 gets a sparkle cell actor. Values below 16 get the idle atlas region
            // and every other value gets the selected region; for example, 20 gives type 1, which
            // uses selectedSet.
            int drawableType = (chain.value == 32) ? -1 : (chain.value < 16) ? 0 : 1;
            if (drawableType == -1)
                pawn = new SparkleCellActor(this, chain);
            else {
                SpriteActor2 sprite = new SpriteActor2(chain, (drawableType < 1) ? idleSet : selectedSet);
                sprite.setScale(2f);
                pawn = sprite;
            }
            // Storing the actor in the node's payload lets other code go from a board item to its
            // actor.
            chain.payload = pawn;
            zOrdered.addActor(pawn);
            pawn.addListener(new SelectPawnListener(this, chain));
            // All pawns share the widget's animation object as their effects.
            pawn.effects = animation;
        }

        // These two tint drawables are new instances built for the info panel. They are separate
        // from the tintDrawable field, even though that field also wraps idleSet.
        final TextureRegionDrawable idleTint = new TextureRegionDrawable(idleSet);
        final TextureRegionDrawable selectedTint = new TextureRegionDrawable(selectedSet);
        infoPanel = new ToggleStateImage(this, new Image(), new ShaderLabel(shader, "", labelStyle), infoTint, infoStyle, idleTint, selectedTint);
        infoPanel.listener = new AnchorLayout(layout);
        addActor(infoPanel);
        addListener(new DeselectListener(this));

        // The layout is invalidated once, after every actor and listener has been added.
        invalidateLayout();
    }

    @Override
    public void setZoomMode(int index, boolean center, boolean neg) {
        super.setZoomMode(index, center, neg);
        // The sound plays after the parent has applied the zoom, on every call.
        soundManager.playSound(clickRequest);
    }

    @Override
    public void dispose() {
        super.dispose();
        infoPanel.dispose();
        positioner.dispose();
    }

    @Override
    public void computeBounds(Rectangle r) {
        // The bounds are square, with each side measuring (size * 4 + 0.5) cells of 64 units; for
        // example, size 3 gives 12.5 * 64 = 800.
        r.set(0, 0, (((GridBoard) world).size * 4 + .5f) * 64f, (((GridBoard) world).size * 4 + .5f) * 64f);
    }
}
