/*
 * Builds and runs the table view: a board image, a clip group masked to the playing field, and
 * puck and mallet actors anchored to the world's bodies. The panel registers with the world's
 * physics and turn listeners. Impacts collect a pending strength that act turns into a scaled hit
 * sound, and a goal change shows a rotated goal message. Each frame, act shows or hides the pieces
 * and tints the board from timer2 and the stage state. Layout turns the board a quarter turn when
 * the panel is wider than tall, and dispose removes both listeners.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import app.game.ChangeListener;
import app.games.HockeyTable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.ActorAnchor;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.AnimatedTextTable;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ClipGroup;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.physics.ImpactListener;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import coroutines.util.CoroutineUtilsKt;

public abstract class GoalPanel extends AnimatedGroup implements ChangeListener, ImpactListener {

    public final BoardWidget2 boardWidget;
    public final Group board;
    public AnimatedTextTable message; //Verbal notification
    public final Label.LabelStyle labelStyle;
    public final ShaderProgram shader;
    public final AssetRequest goalRequest, hitRequest;
    /**
     * Largest impact strength reported since the last act; act resets it to 0 on every call.
     */
    public float pendingImpact = 0;
    /**
     * Time in milliseconds of the last hit sound, used to space hit sounds more than 100 ms apart.
     */
    public long lastFlash;

    public GoalPanel(HockeyTable world, SoundManager sound, WidgetConfig boardConfig, TextureRegion puckRegion, ShaderProgram blackGlow, Label.LabelStyle lstyle, AssetRequest hit, AssetRequest goal, AssetRequest boardSound) {
        super(world, sound, boardSound);
        goalRequest = goal;
        hitRequest = hit;
        shader = blackGlow;
        labelStyle = lstyle;

        // World units are drawn at 64 pixels each
        boardWidget = new BoardWidget2(new MeshCardSprite(boardConfig, "lines"));
        // Field mask in board pixels, centered on the board widget; for example, halfWidth 3 gives
        // a 384-pixel-wide clip starting 192 pixels left of center.
        Rectangle mask = new Rectangle();
        mask.x = boardWidget.getWidth() * 0.5f - world.halfWidth * 64f;
        mask.width = 2 * world.halfWidth * 64f;
        mask.y = boardWidget.getHeight() * 0.5f - world.halfHeight * 64f;
        mask.height = 2 * world.halfHeight * 64f;
        ClipGroup clip = new ClipGroup(mask);
        clip.setTransform(false);
        Touchable disabled = Touchable.disabled;
        clip.setTouchable(disabled);
        clip.setSize(boardWidget.getWidth(), boardWidget.getHeight());
        Matrix4 matrix;
        matrix = new Matrix4();
        board = new Group();
        matrix.translate(boardWidget.getWidth() * 0.5f, boardWidget.getHeight() * 0.5f, 0);
        matrix.scl(64f);
        board.setSize(boardWidget.getWidth(), boardWidget.getHeight());
        board.setOrigin(Align.center);
        board.addListener(new WidgetInputListener(this));
        board.addActor(boardWidget);
        board.addActor(clip);
        board.addActor(new BoardWidget2(new MeshCardSprite(boardConfig, "overlay")));
        board.setTransform(true);
        WidgetGroup table = new WidgetGroup();
        table.setFillParent(true);
        table.addActor(this.board);
        addActor(table);
        layout.addView(0, table);
        // Content bounds are a square twice the board height on a side, centered on the origin;
        // for example, height 500 gives x and y of -500 and a size of 1000.
        Rectangle bounds = new Rectangle();
        bounds.x = -this.board.getHeight();
        bounds.y = -this.board.getHeight();
        bounds.width = this.board.getHeight() * 2;
        bounds.height = this.board.getHeight() * 2;
        layout.setContentBounds(bounds);
        // The single view is a square whose side equals the board width.
        layout.setViewBounds(0, new Rectangle(0, 0, this.board.getWidth(), this.board.getWidth()));

        Actor puck = new Image(puckRegion);
        // Pieces are drawn at 1.2 times their world size at 64 pixels per unit, so size 1 gives a
        // 76.8-pixel image.
        puck.setSize(world.puck.size * 64f * 1.2f, world.puck.size * 64f * 1.2f);
        puck.setOrigin(Align.center);
        puck.setTouchable(disabled);
        clip.addActor(puck);
        float originX, originY;
        // The anchor records the board center as its origin, the same offset used below to place
        // the puck from its world center.
        world.puck.widget = new ActorAnchor(puck, originX = boardWidget.getWidth() * 0.5f, originY = boardWidget.getHeight() * 0.5f);
        puck.setPosition(world.puck.center.x * 64f + originX, world.puck.center.y * 64f + originY, Align.center);
        puck.setRotation(world.puck.scale);
        for (int i = 0; i < 2; i++) {
            Actor mallet = new Image(puckRegion);
            // Both mallets take their size from mallets[0].
            mallet.setSize(world.mallets[0].size * 64f * 1.2f, world.mallets[0].size * 64f * 1.2f);

            // When playerIsFirst is set, the order is swapped so mallet i shows the icon of player
            // 1 - i, at half scale and turned to that player's side in quarter turns.
            Actor top = new Image(world.spec.getPlayer(world.playerIsFirst ? (1 - i) : i).playerIcon(), Scaling.fit);
            top.setSize(world.mallets[0].size * 64f * 1.2f, world.mallets[0].size * 64f * 1.2f);
            top.setOrigin(Align.center);
            top.setScale(0.5f);
            top.setRotation(world.spec.sideOf(world.playerIsFirst ? (1 - i) : i) * 90);

            Group group = new Group();
            group.setTransform(false);
            group.setSize(world.mallets[0].size * 64f * 1.2f, world.mallets[0].size * 64f * 1.2f);
            group.setOrigin(Align.center);
            group.addActor(mallet);
            group.addActor(top);
            group.setTouchable(disabled);

            clip.addActor(group);
            world.mallets[i].widget = new ActorAnchor(group, originX = boardWidget.getWidth() * 0.5f, originY = boardWidget.getHeight() * 0.5f);
            group.setPosition(world.mallets[i].center.x * 64f + originX, world.mallets[i].center.y * 64f + originY, Align.center);
            group.setRotation(world.mallets[i].scale);

        }
        // dispose removes this panel from both lists again.
        world.physics.listeners.add(this);
        world.turns.listeners.add(this);

        // The Ready message is added only while no stage is set and timer2's first value is under
        // 1050. It faces a randomly chosen player's side, plus a quarter turn when the panel is
        // wider than tall.
        message = new AnimatedTextTable(blackGlow, lstyle, "Ready", 1, Align.center, false);
        message.setTransform(true);
        message.setFillParent(false);
        message.setRotation(world.spec.sideOf(MathUtils.random(0, 1)) * 90);
        if (getWidth() > getHeight()) message.setRotation(message.getRotation() + 90);
        if (!world.hasStage() && world.timer2.values[0] < 1050) addActor(message);
    }

    public final float getLowerBound() {
        // Returns the lowest float, so there is no lower bound.
        return -Float.MAX_VALUE;
    }

    @Override
    public final void onImpact(int i, int j, float strength) {
        // Only the strongest impact between two act calls is kept, and act consumes it.
        pendingImpact = Math.max(pendingImpact, strength);
    }

    @Override
    public final void onContactStart(int a, int b) {

    }

    @Override
    public final void onChange(int selected) {
        // A selected value of -1 brings no sound or message; otherwise selected picks the side the
        // message faces, and the field then refers to this newest message.
        if (selected == -1) return;
        soundManager.playSound(goalRequest);
        message = new AnimatedTextTable(shader, labelStyle, "Goal !!!", 1, Align.center, false);
        message.setTransform(true);
        message.setFillParent(false);
        message.setRotation(((HockeyTable) world).spec.sideOf(selected) * 90);
        if (getWidth() > getHeight()) message.setRotation(message.getRotation() + 90);
        addActor(message);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // Fits the latest message to the stage each frame, after the base act.
        CoroutineUtilsKt.fitRotatedToStage(message);
        HockeyTable hockeyTable = (HockeyTable) world;
        final boolean showInfo = !hockeyTable.hasStage() && !paused;
        ActorAnchor puck = hockeyTable.puck.widget;
        ActorAnchor malletA = hockeyTable.mallets[0].widget;
        ActorAnchor malletB = hockeyTable.mallets[1].widget;

        // A hit sound needs a strength above 16 and more than 100 ms since the last one. Strength
        // is divided by 64 and clamped to 0..1, so 32 plays at 0.5 and 80 at 1.
        if (pendingImpact > 16 && (TimeUtils.millis() - lastFlash) > 100) {
            pendingImpact = MathUtils.clamp(pendingImpact / 64f, 0, 1);
            soundManager.playSoundScaled(hitRequest, pendingImpact);
            lastFlash = TimeUtils.millis();
        }
        // Reset every frame, so impacts too weak or too soon after the last sound are dropped
        // rather than carried over.
        pendingImpact = 0;

        // Once timer2 elapsed[0] reaches 2100 while play is live and not paused, the board gets
        // Color.WHITE and the pieces get d set to 1. Otherwise the board gets Color.DARK_GRAY and the pieces
        // get d set to 0.
        if (showInfo && hockeyTable.timer2.values[0] >= 2100) {
            boardWidget.setColor(Color.WHITE);

            puck.actor.getColor().a = 1;
            malletA.actor.getColor().a = 1;
            malletB.actor.getColor().a = 1;
        } else {
            boardWidget.setColor(Color.DARK_GRAY);

            puck.actor.getColor().a = 0;
            malletA.actor.getColor().a = 0;
            malletB.actor.getColor().a = 0;
        }
        // Asks for another frame on every act, so rendering continues even when continuous
        // rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void dispose() {
        // Base cleanup runs first, then this panel leaves both listener lists it joined in the
        // constructor.
        super.dispose();
        ((HockeyTable) world).physics.listeners.removeValue(this, true);
        ((HockeyTable) world).turns.listeners.removeValue(this, true);
    }

    //AnimatedGroup

    @Override
    public final boolean isAnimating() {
        // Counts as animating while the base animation runs, or while no stage is set and timer2's
        // first value is below 2100, the same threshold act uses to show the pieces.
        return animation.isAnimating() || !(((HockeyTable) world).hasStage() || ((HockeyTable) world).timer2.values[0] >= 2100);
    }

    @Override
    public final void computeBounds(Rectangle result) {
        // A zero height leaves result unchanged and avoids dividing by zero below.
        if (getHeight() == 0) return;
        float w, h, b, p;
        if (getWidth() > getHeight()) {
            w = board.getHeight();
            h = board.getWidth();
            // The board is turned here, so its height spans the width and the rectangle takes the
            // panel's aspect. For example, board 400x600 in panel 1000x500 gives b=300, p=-50 and
            // result (0, 50, 600, 300).
            b = w * getHeight() / getWidth();
            p = (b - h) / 2;
            result.set(0, -p, w, b);
        } else {
            w = board.getWidth();
            h = board.getHeight();
            // Here the width is fitted to the panel's aspect. For example, board 400x600 in panel
            // 500x1000 gives b=300, p=-50 and result (50, 0, 300, 600).
            b = h * getWidth() / getHeight();
            p = (b - w) / 2;
            result.set(-p, 0, b, h);
        }
    }

    @Override
    public final void layout() {
        super.layout();
        float s;
        if (getWidth() > getHeight()) {
            // Turning by 90 degrees about the centered origin swaps the extents, and the shift
            // puts the turned board's lower-left corner at the origin. For example, board 400x600
            // gives s=100 and position (100, -100).
            s = (board.getHeight() - board.getWidth()) / 2;
            board.setPosition(s, -s);
            board.setRotation(90);
        } else {
            board.setPosition(0, 0);
            board.setRotation(0);
        }
    }

}
