/*
 * Shows a set of pawns scattered on a square board, each a PawnSlot with a click listener, plus a
 * CardFaceActor info panel. The constructor builds the backdrop inside rootX, which the shadow
 * renders, adds one PawnSlot per node of the first layer, stores it in the node's payload, and
 * wires an ActorPositioner to the same nodes and hit tester. sizeChanged sets the BoardLayout2
 * orientation from the widget's aspect before the parent relays out, and setZoomMode plays the
 * move sound after every zoom change.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import app.games.AnchorLayout;
import app.games.YahtzeeState;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

public final class ScatterBoardWidget extends ShadowBoardWidget {
    public static final int DEFAULT_STATE = 0;
    /**
     * Places the pawn actors through the layout's hit tester; disposed together with the widget.
     */
    public final ActorPositioner positioner;
    public final CardFaceActor infoPanel;
    public final AssetRequest moveSound;

    public ScatterBoardWidget(YahtzeeState yahtzeeState, SoundManager soundManager, WidgetConfig widgetConfig,
                              AtlasRegion singleSet, AtlasRegion legacySet, AtlasRegion legacyAltSet,
                              AtlasRegion normalSet, LabelStyle p12, ShaderProgram starProgram, Drawable starDrawable, LabelStyle ls15,
                              AssetRequest moveSound, AssetRequest errorSound) {
        // The layout is a BoardLayout2, and sizeChanged relies on that by casting hitTester to it.
        super(yahtzeeState, new BoardLayout2(yahtzeeState), soundManager, errorSound);
        this.moveSound = moveSound;

        // This is built after super, because hitTester only exists once the parent constructor
        // has run.
        this.positioner = new ActorPositioner(yahtzeeState.firstLayer, hitTester);

        // No seat on side 2 starts the board slightly zoomed out, at 0.9.
        if (((YahtzeeState) world).spec.countSeatsOnSide(2) == 0) {
            layout.userScale = 0.9f;
        }

        shadowMode = 2;

        Group rootX = new Group();
        rootX.setTransform(false);
        rootX.setPosition(-48, -48);
        {
            Actor b = new BoardWidget2(widgetConfig);
            rootX.setSize(b.getWidth(), b.getHeight());

            PaddedQuadActor ra = new PaddedQuadActor(0f);
            // Pads the backdrop quad by 56; it is added before the board, so it draws beneath it.
            ra.setPadding(48 + 8f);
            rootX.addActor(ra);
            rootX.addActor(b);
            shadowRoot.addActor(rootX);

            Group tileContainer = new Group();
            // The pawn container goes in after the board, so pawns draw above it.
            rootX.addActor(tileContainer);
            shadowTarget = rootX;

            // add pawns to tileContainer
            boolean zoomed = ((YahtzeeState) world).spec.countDistinctActive() == 1;
            for (int i = 0; i < ((YahtzeeState) world).firstLayer.items.size; i++) {
                ChainNode c = ((YahtzeeState) world).firstLayer.getItem(i);

                // Pawns whose id falls below upperCount use the legacySet/normalSet pair. All
                // others use singleSet/legacyAltSet.
                boolean upperSection = c.slot < ((YahtzeeState) world).upperCount;
                PawnSlot squarePawnActor = new PawnSlot(
                        this,
                        c,
                        upperSection ? legacySet : singleSet,
                        upperSection ? normalSet : legacyAltSet);
                c.payload = squarePawnActor;
                tileContainer.addActor(squarePawnActor);
                squarePawnActor.addListener(new TileClickListener(this, c));
                squarePawnActor.effects = animation;
                // With a single local player pawns keep rotation 0. Otherwise each gets a random angle from
                // 0 to 360 degrees.
                if (!zoomed) squarePawnActor.setRotation(MathUtils.random(360));
            }
        }

        // add the center widget
        {
            // The drawable named upperSection wraps normalSet and lowerSection wraps legacySet;
            // CardFaceActor receives them in the order yahtzee, bonus, lower, upper.
            TextureRegionDrawable upperSection = new TextureRegionDrawable(normalSet);
            TextureRegionDrawable lowerSection = new TextureRegionDrawable(legacySet);
            TextureRegionDrawable bonusDrawable = new TextureRegionDrawable(legacyAltSet);
            TextureRegionDrawable yahtzeeDrawable = new TextureRegionDrawable(singleSet);

            Group cs = new Group();
            // Two images with no drawable, held in the group passed to the info panel.
            cs.addActor(new Image(null, Scaling.fit));
            cs.addActor(new Image(null, Scaling.fit));

            this.infoPanel = new CardFaceActor(this, cs,
                    new ShaderLabel(starProgram, "", p12),
                    starDrawable, ls15,
                    yahtzeeDrawable, bonusDrawable, lowerSection, upperSection);
            // The panel is placed through an AnchorLayout bound to this widget's layout.
            infoPanel.listener = new AnchorLayout(layout);
            addActor(infoPanel);
        }
        addListener(new ClickHandler(this));

        invalidateLayout();
    }

    @Override
    public final void setZoomMode(int zoomMode, boolean animate, boolean force) {
        super.setZoomMode(zoomMode, animate, force);
        // Played on every zoom change, after the parent has applied it.
        soundManager.playSound(this.moveSound);
    }

    @Override
    public final void computeBounds(Rectangle out) {
        // Fixed content bounds of 1312 by 1312.
        out.set(0, 0, 1312, 1312);
    }

    /**
     * The orientation flag is set before super.sizeChanged, so the relayout uses it; a widget
     * wider than tall sets vertical to true, and a square one sets it to false.
     */
    @Override
    public final void sizeChanged() {
        ((BoardLayout2) this.hitTester).vertical = this.getWidth() > this.getHeight();
        super.sizeChanged();
    }

    @Override
    public final void dispose() {
        // Parent disposal runs first, then the info panel and the positioner created in the
        // constructor are disposed.
        super.dispose();
        infoPanel.dispose();
        positioner.dispose();
    }
}
