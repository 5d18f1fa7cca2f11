/*
 * Builds a nine-cell board from fixed layers: a group offset by -48, a padded holder, the grid
 * widget, and a pane holding one pawn per cell. Each pawn is stored in its node's payload so game
 * code can reach its actor. An info panel anchored to the layout sits above the board. Every
 * applied move plays the move sound after the base handling, and the board reports fixed 800 × 800
 * bounds.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.AnchorLayout;
import app.games.TicTacToeBoard;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class BoardPanel extends ShadowBoardWidget {
    public final ActorPositioner positioner;
    public final BitValueImage infoPanel;
    public final AssetRequest moveSound;

    public BoardPanel(TicTacToeBoard game,
               SoundManager manager, WidgetConfig config, AtlasRegion skinX, AtlasRegion skinO,
               Label.LabelStyle counterStyle, ShaderProgram shader, Drawable cellTextureO, Label.LabelStyle cellTurnStyle,
               AssetRequest moveSound, AssetRequest errorSound) {
        super(game, new BoardLayout(game), manager, errorSound);
        this.moveSound = moveSound;

        // The positioner maps firstLayer nodes to screen positions through the widget's hitTester
        // and is released in dispose.
        positioner = new ActorPositioner(game.firstLayer, hitTester);
        shadowMode = 3;

        final Group gameGroup = new Group();
        gameGroup.setTransform(false);
        gameGroup.setPosition(-48, -48);

        PaddedQuadActor holder = new PaddedQuadActor(0);
        holder.setPadding(56);
        gameGroup.addActor(holder);

        //Board grid
        BoardWidget2 bgInstance = new BoardWidget2(config);
        // The group takes its size from the grid widget, so the holder and pawns share the grid's
        // coordinate space.
        gameGroup.setSize(bgInstance.getWidth(), bgInstance.getHeight());
        gameGroup.addActor(bgInstance);

        shadowRoot.addActor(gameGroup);

        final Group paneGroup = new Group();
        gameGroup.addActor(paneGroup);
        // gameGroup is the shadow target, so shadows fall on the grid and the pawns together.
        shadowTarget = gameGroup;

        ChainNode node;
        for (int i = 0; i < 9; i++) {
            node = ((TicTacToeBoard) this.world).firstLayer.getItem(i);
            // Nodes whose value is below 5 get the X region and the rest get O; for example, value
            // 4 draws X and value 5 draws O.
            final PawnActor pawn = new ShadowedActor(node, node.value < 5 ? skinX : skinO, 1);
            pawn.effects = animation;
            node.payload = pawn;
            paneGroup.addActor(pawn);
        }

        addListener(new ItemClickListener(BoardPanel.this));
        TextureRegionDrawable cellGroupTextureX = new TextureRegionDrawable(skinX);
        TextureRegionDrawable cellGroupTextureO = new TextureRegionDrawable(skinO);
        infoPanel = new BitValueImage(this, new Image(), new ShaderLabel(shader, "", counterStyle), cellTextureO, cellTurnStyle, cellGroupTextureX, cellGroupTextureO);
        infoPanel.listener = new AnchorLayout(layout);
        addActor(infoPanel);
        addListener(new PanelDeselectListener(BoardPanel.this));

        invalidateLayout();
    }


    @Override
    public final void setZoomMode(int option, boolean button, boolean announce) {
        super.setZoomMode(option, button, announce);
        soundManager.playSound(moveSound);
    }

    @Override
    public final void dispose() {
        super.dispose();
        infoPanel.dispose();
        positioner.dispose();
    }

    @Override
    public final void computeBounds(Rectangle swap) {
        // The bounds are fixed at 800 × 800 from the origin, whatever the actual group size.
        swap.set(0, 0, 800, 800);
    }
}
