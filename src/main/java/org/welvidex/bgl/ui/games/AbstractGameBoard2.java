/*
 * Builds the board widget for the 544-unit grid (BoardLayout variant 2). The constructor puts the
 * board art, a padded shadow quad and 64 pawn sliders into one group, links each firstLayer node
 * to its slider through payload, and registers this board as that layer's pawn listener. Every
 * pawn event raises positioner.fadeAlpha. stop() sets it back to zero and, when autoSelect is on,
 * may zoom onto a lone changed index. dispose() removes the listener that the constructor added.
 */
package org.welvidex.bgl.ui.games;

import app.games2.NoMoveDialog;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import app.games.AnchorLayout;
import app.games.ScoreBoardState;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import layout.Alignment;

public abstract class AbstractGameBoard2 extends ShadowBoardWidget implements PawnListener {

    public final ActorPositioner positioner;
    public final AssetRequest clickSound;
    public final AssetRequest hintSound;

    /**
     * When false, stop() only resets the fade and never picks a zoom target by itself.
     */
    public boolean autoSelect = true;

    public AbstractGameBoard2(ScoreBoardState world, SoundManager soundManager, WidgetConfig wc, TextureAtlas atlas, Label.LabelStyle labelStyle, ShaderProgram shader, com.badlogic.gdx.scenes.scene2d.utils.Drawable dialogButton, Label.LabelStyle buttonStyle, AssetRequest click, AssetRequest hint, AssetRequest buttonSound) {
        // Variant 2 is the 544x544 grid.
        super(world, new BoardLayout(2), soundManager, buttonSound);
        clickSound = click;
        hintSound = hint;
        positioner = new ActorPositioner(world.firstLayer, hitTester);
        // This registration is undone in dispose(), after super.dispose() has run.
        world.firstLayer.addListener(this);
        if (world.spec.countSeatsOnSide(2) == 0) {
            layout.setAspectAnchor(.9f);
        }
        Group boardGroup = new Group();
        // With transform off, the group pushes no matrix of its own and cannot be scaled or
        // rotated as a whole; its children draw with plain offsets.
        boardGroup.setTransform(false);
        Actor boardActor = new BoardWidget2(wc);
        boardGroup.setSize(boardActor.getWidth(), boardActor.getHeight());
        boardGroup.addActor(boardActor);
        PaddedQuadActor shadow = new PaddedQuadActor(0f);
        shadow.setPadding(48f);
        boardGroup.addActor(shadow);
        // The group is moved by -48 on each axis, the same amount as the shadow padding.
        boardGroup.setPosition(-48, -48);
        shadowRoot.addActor(boardGroup);
        // sets.get(0) is the starting sprite for every slider and for the dialog image below, so
        // the atlas needs at least one "pawn" region.
        Array<AtlasRegion> sets = atlas.findRegions("pawn");
        Group pawnsGroup = new Group();
        boardGroup.addActor(pawnsGroup);
        // This reads firstLayer items 0 to 63. Each one gets a slider at scale .8, stored as the
        // node's payload so code holding a node can reach its actor.
        for (int i = 0 ; i < 64 ; i++) {
            ChainNode pawn = world.firstLayer.getItem(i);
            ItemSlider spriteWidget = new ItemSlider(this, pawn, sets.get(0), sets);
            spriteWidget.setScale(.8f);
            pawn.payload = spriteWidget;
            pawnsGroup.addActor(spriteWidget);
        }
        shadowTarget = boardGroup;
        shadowMode = 2;

        addListener(new ReversiTapListener(this));
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable imgDie = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(sets.get(0));
        ShaderLabel sdLabel = new ShaderLabel(shader, "", labelStyle);
        ItemWidget itemWidget = new ItemWidget(this, imgDie, sdLabel, dialogButton, buttonStyle);
        itemWidget.listener = new AnchorLayout(layout);
        addActor(itemWidget);
        addListener(new BoardClickListener3((NoMoveDialog) this));
        invalidateLayout();
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int when, int eventId, Object info) {
        // Any event adds .15, whatever its timing or id, with no upper bound here. Only stop()
        // brings the value back to 0.
        positioner.fadeAlpha += .15f;
    }

    @Override
    public final void dispose() {
        super.dispose();
        ((ScoreBoardState) world).firstLayer.removeListener(this);
        positioner.dispose();
    }

    @Override
    public final void setZoomMode(int selected, boolean removeZoom, boolean highlightOwner) {
        super.setZoomMode(selected, removeZoom, highlightOwner);
        // The click plays after the superclass has applied the zoom. This includes zooms that
        // stop() starts by itself.
        soundManager.playSound(clickSound);
    }

    @Override
    public void stop() {
        super.stop();

        positioner.fadeAlpha = 0f;
        ScoreBoardState world;
        if (autoSelect && hasFlag((world = (ScoreBoardState) this.world).activeMask)) {
            // flush runs twice, and the first changed index is read between the two calls. A zoom
            // happens only if exactly one index changed and the second flush still lists it first.
            // For example, [5] then [5] zooms to 5, while [5] then [7] does nothing.
            world.flush();
            if (world.changed.size == 1) {
                int selected = world.changed.first();
                world.flush();
                if (selected == world.changed.first()) {
                    setZoomMode(selected, false, false);
                }
            }
        }
    }

    @Override
    public final void computeBounds(Rectangle bounds) {
        // The bounds are fixed whatever the world is, and match variant 2's getBoundsRect.
        bounds.set(0, 0, 544, 544);
    }
}
