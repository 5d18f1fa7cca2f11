/*
 * Shows a board of 42 chips that sits in one group and rotates about that group's centre. The
 * group holds a padded backdrop, a container image, the chips and the board frame, and it is the
 * target of the shadow. The target angle comes from CoroutineUtilsKt.rotationDegrees(world).
 * invalidateLayout snaps to that angle, and stop animates toward it by the shorter way round.
 * computeBounds derives tooltip bounds from the current angle. Two drag listeners handle input,
 * and a positioner over the game's first layer is disposed with the widget.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.ConnectFourGame;
import coroutines.util.CoroutineUtilsKt;

public final class RotatingWheelActor extends ShadowBoardWidget {
    public final ActorPositioner positioner;
    public final Group wheelGroup;
    public final AssetRequest moveSound;

    public RotatingWheelActor(final ConnectFourGame game,
                              SoundManager soundSmith,
                              WidgetConfig boardLayout,
                              Drawable container,
                              AtlasRegion overlaySprite,
                              AtlasRegion baseSprite,
                              AssetRequest moveSound,
                              AssetRequest errorSound) {
        super(game, new GameBoardLayout(game, 1), soundSmith, errorSound);

        this.moveSound = moveSound;
        // Must be disposed together with the widget; see dispose.
        positioner = new ActorPositioner(game.firstLayer, hitTester);

        Actor boardCt = new org.welvidex.bgl.ui.widgets.BoardWidget2(boardLayout);

        Drawable veil = container;
        Actor containerActor = new Image(veil);
        containerActor.setPosition(3 * 14, 3 * 14);
        containerActor.setSize(boardCt.getWidth() - 7 * 12, boardCt.getHeight() - 7 * 12);

        Group chipContainer = new Group();
        // Each of the 42 nodes in the first layer gets one sprite. Values below 21 use
        // overlaySprite and the rest use baseSprite. Each node's payload is set to its own sprite.
        for (int i = 0; i < 42; i++) {
            ChainNode player = ((ConnectFourGame) world).firstLayer.getItem(i);
            PawnActor s = new SpriteActor2(player, (player.value < 21) ? overlaySprite : baseSprite);
            s.effects = animation;
            player.payload = s;
            chipContainer.addActor(s);
        }
        // Children are added back to front: the padded quad, then the container, then the chips,
        // and last the board frame, which draws on top.
        Group pk = wheelGroup = new Group();
        PaddedQuadActor blc = new PaddedQuadActor(0);
        blc.setPadding(48);
        pk.addActor(blc);
        pk.addActor(containerActor);
        pk.addActor(chipContainer);
        pk.addActor(boardCt);
        pk.setSize(boardCt.getWidth(), boardCt.getHeight());
        // A centred origin makes setRotation turn the whole board about its middle.
        pk.setOrigin(Align.center);
        pk.setPosition(-4 * 8, -4 * 8);
        shadowRoot.addActor(pk);
        shadowTarget = pk;
        shadowMode = 2;
        addListener(new DragBoardListener(this, 0));
        addListener(new DragBoardListener(this, 1));
        invalidateLayout();
    }

    @Override
    public void stop() {
        super.stop();
        final Group container = wheelGroup;
        container.clearActions();

        // All actions shall match the computed rotation amount
        float trgtAngleDeg = CoroutineUtilsKt.rotationDegrees(world);
        // These two loops bring the current rotation into (target - 360, target] without changing
        // how it looks.
        while (trgtAngleDeg < container.getRotation()) {
            container.setRotation(container.getRotation() - 360);
        }
        while (trgtAngleDeg - container.getRotation() >= 360) {
            container.setRotation(container.getRotation() + 360);
        }

        if (trgtAngleDeg != container.getRotation()) {
            // If the remaining gap is over 180 degrees, the target is taken one turn lower so the
            // wheel turns the short way. For example, target 270 with current 0 gives a gap of
            // 270, so it rotates to -90. The turn waits 0.75 s and then eases over 0.5 s.
            container.addAction(Actions.delay(0.75f, Actions.rotateTo(
                    trgtAngleDeg - container.getRotation() > 180 ? trgtAngleDeg - 360 : trgtAngleDeg,
                    0.5f, Interpolation.pow2Out)));
        }
    }

    @Override
    public void setZoomMode(int index, boolean friendly, boolean drop) {
        super.setZoomMode(index, friendly, drop);
        // The move sound plays after the base class has handled the selection.
        soundManager.playSound(moveSound);
    }

    @Override
    public void dispose() {
        super.dispose();
        positioner.dispose();
    }

    @Override
    public void computeBounds(Rectangle tooltipBounds) {
        float rotAngle = wheelGroup.getRotation();
        while (rotAngle < 0) {
            rotAngle += 360;
        }
        // Folds any angle into 0..1: 0 at 0 and 180 degrees, 1 at 90 and 270. For example, 135
        // degrees gives (135 % 180) / 90 = 1.5, and folding gives 0.5.
        rotAngle = (rotAngle % 180) / 90;
        if (rotAngle > 1) {
            rotAngle = 2 - rotAngle;
        }
        float twice = rotAngle * 2;
        // At 0 degrees this gives (0, 0, 960, 832). At 90 degrees it gives (64, -64, 832, 960), so
        // the width and height swap as the board turns.
        tooltipBounds.set(rotAngle * 64,
                -rotAngle * 64,
                (15 - twice) * 64,
                (twice + 13) * 64);
    }

    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
        float toAngle = CoroutineUtilsKt.rotationDegrees(world);
        // Jumps straight to the computed angle with no animation, unlike stop.
        wheelGroup.setRotation(toAngle);
    }

    @Override
    public boolean canDropPiece(ChainNode node) {
        // A node that has a predecessor is checked through that predecessor instead of itself.
        return super.canDropPiece(node.prev != null ? node.prev : node);
    }
}
