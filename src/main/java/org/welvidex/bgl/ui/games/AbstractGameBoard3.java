/*
 * Builds the board for a puck game held in a HockeyGame world, drawn on a rotatable group, wheel,
 * at 64 pixels per world unit around the disk's centre. The constructor stacks the line mesh, a
 * clipped layer with the two goal icons, the two paddle paths and the ten puck images, and the
 * overlay mesh. It then covers the board with a dimmed countdown label and pauses it. Once
 * unpaused, act plays a sound when the countOnSide(2) result changes, and a pressure sound from
 * the strongest impact collected by onImpact. layout turns wheel by 90 degrees in landscape and
 * computeBounds frames the matching area.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.games.HockeyGame;
import app.math.CapacityMath;
import org.welvidex.bgl.ui.widgets.ActorAnchor;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ClipGroup;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.physics.PhysicsActor;
import app.game.PlayerType;
import app.physics.ImpactListener;
import app.games2.PasseTrappeScreen;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;

public abstract class AbstractGameBoard3 extends AnimatedGroup implements ImpactListener
{
    public final static int IDLE_STATE;
    public long lastUpdateTime;
    public float peak = 0;
    public final AssetRequest pressureEffect;
    public final AssetRequest stateEffect;
    public final Group wheel;
    public int lastState;

    static
    {
        IDLE_STATE = 0;
    }

    public AbstractGameBoard3(final HockeyGame world, final SoundManager dispatcher, WidgetConfig config,
                              TextureRegion border, TextureRegion pockBackground, ShaderProgram lineShader, Label.LabelStyle labelStyle,
                              AssetRequest pressureEffect, AssetRequest stateEffect, AssetRequest startSound)
    {
        super(world, dispatcher, startSound);
        this.pressureEffect = pressureEffect;
        this.stateEffect = stateEffect;

        WidgetGroup mainGroup = new WidgetGroup();
        mainGroup.setFillParent(true);
        addActor(mainGroup);

        layout.addView(0, mainGroup);

        Matrix4 tmp;
        Actor diskBg = new BoardWidget2(new MeshCardSprite(config, "lines"));

        tmp = new Matrix4().translate(diskBg.getWidth() * 0.5f, diskBg.getHeight() * 0.5f, 0f);
        tmp.scl(64f);

        // The only subclass is PasseTrappeScreen; any other makes this cast throw.
        PasseTrappeScreen ui = (PasseTrappeScreen) this;
        // Transform is enabled because layout rotates this group about its centre origin, and the
        // input listener sits here so clicks on any of its layers bubble to it.
        wheel = new Group();
        wheel.setSize(diskBg.getWidth(), diskBg.getHeight());
        wheel.setOrigin(Align.center);
        wheel.addListener(new WidgetInputListener(ui));
        wheel.setTransform(true);
        mainGroup.addActor(wheel);

        // The view spans twice the wheel height each way from the origin, e.g. a 1000-high wheel
        // gives a 2000 by 2000 square starting at (-1000, -1000).
        layout.setViewBounds(0, new Rectangle(-wheel.getHeight(), -wheel.getHeight(), wheel.getHeight() * 2, wheel.getHeight() * 2));
        layout.setPadding(wheel.getWidth(), wheel.getWidth());

        Rectangle clipRectangle = new Rectangle();
        // The clip window is centred on the disk and reaches goalX world units left and right and
        // limit units up and down; with goalX 2 it is 256 pixels wide, starting 128 left of
        // centre.
        clipRectangle.x = diskBg.getWidth() * 0.5f - 64f * world.goalX;
        clipRectangle.width = 64f * world.goalX * 2;
        clipRectangle.y = diskBg.getHeight() * 0.5f - 64f * world.limit;
        clipRectangle.height = 64f * world.limit * 2;

        ClipGroup clip = new ClipGroup(clipRectangle);
        clip.setTransform(false);
        clip.setTouchable(Touchable.disabled);
        clip.setSize(diskBg.getWidth(), diskBg.getHeight());
        wheel.addActor(diskBg);
        wheel.addActor(clip);
        wheel.addActor(new BoardWidget2(new MeshCardSprite(config, "overlay")));


        //Goal
        boolean switched = (world.spec.getPlayer(0).type == PlayerType.Ai
            || world.spec.getPlayer(0).type == PlayerType.Guest);

        for (int index = 0; index < 2; index++)
        {
            Actor goal = new Image(world.spec.getPlayer(index).playerIcon(), Scaling.fit);
            goal.getColor().a = 0.5f;
            goal.setSize(0.5f * world.goalX * 64, 0.5f * world.goalX * 64);
            goal.setOrigin(Align.center);
            // Not switched, player 0's icon gets rotation 0 and offset sign -0.5 while player 1
            // gets 180 and +0.5; when player 0 is Ai or Guest the rotations become 180 and 360 and
            // both signs flip.
            goal.setRotation(((index * 180) + (switched ? 180 : 0)));
            goal.setPosition(wheel.getWidth() * 0.5f,
                CapacityMath.scaledOffset((switched ? 1 : -1) * (index == 0 ? 1 : -1) * 0.5f, world.limit, 64f, wheel.getHeight() * 0.5f),
                Align.center);
            clip.addActor(goal);
        }

        //Player places
        for (int index = 0; index < 2; index++)
        {
            // Each paddle path is a 5-pixel strip spanning the full clip width of 2 * goalX units,
            // starting goalX units left of the origin.
            Actor paddle = new PathActor(ui, world.paddles[index], border);
            paddle.setPosition(-64f * world.goalX, 0f);
            paddle.setSize(64f * world.goalX * 2, 5f);
            clip.addActor(paddle);
        }

        //Balls
        for (int index = 0; index < 10; index++)
        {
            // Assumes world.pucks has at least ten entries; each image is 1.2 times the puck size,
            // and the ActorAnchor stored on the puck pairs it with the disk centre, where world
            // (0, 0) is drawn.
            PhysicsActor puck = world.pucks[index];
            Actor widget = new Image(pockBackground);
            widget.setSize(64f * puck.size * 1.2f, 64f * puck.size * 1.2f);
            widget.setOrigin(Align.center);
            widget.setTouchable(Touchable.disabled);
            clip.addActor(widget);
            float centerX = diskBg.getWidth() * 0.5f;
            float centerY = diskBg.getHeight() * 0.5f;
            puck.widget = new ActorAnchor(widget, centerX, centerY);
            widget.setPosition(puck.center.x * 64 + centerX, puck.center.y * 64 + centerY, Align.center);
            widget.setRotation(puck.scale);
        }

        ModalBackground background = new ModalBackground(
            new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(border).tint(new Color(0, 0, 0, 0.75f)));
        // The dim background is shown only when the world has no stage, yet the board starts
        // paused in both cases.
        if (!world.hasStage())
        {
            background.showIn(this);
        }
        ShaderLabel initialLabel = new ShaderLabel(lineShader, "5", labelStyle);
        initialLabel.setFontScale(5f);
        initialLabel.setAlignment(Align.center);
        initialLabel.setFillParent(true);
        background.addActor(initialLabel);
        setPaused(true);

        initialLabel.addAction(new CountdownAction(ui, background));

        world.world.listeners.add(this);
        // Seeding lastState keeps act from playing the state sound on its first unpaused frame
        // unless the count has changed by then.
        lastState = world.countOnSide(2);
    }

    public final float getImpactThreshold()
    {
        return -Math.abs(Float.MAX_VALUE);
    }

    /** The countdown's name for setPaused (CountdownAction ends the pause with false). */
    public final void setEnabled(boolean paused)
    {
        setPaused(paused);
    }

    @Override
    public final void onImpact(int a, int b, float impact)
    {
        // Keeps only the strongest impact; act reads and clears it on each unpaused frame without
        // a stage, so otherwise impacts keep folding into the maximum.
        peak = Math.max(peak, impact);
    }

    @Override
    public final void act(float delta)
    {
        super.act(delta);
        if (paused)
        {
            ((HockeyGame)world).update(0f);
        }

        if (!paused && !((HockeyGame)world).hasStage())
        {
            int n = ((HockeyGame)world).countOnSide(2);
            if (lastState != n)
            {
                soundManager.playSound( stateEffect );
                lastState = n;
            }

            // The pressure sound plays only above an impact of 32 and at most once per 100 ms;
            // volume is impact / 128 clamped to 0..1, so a peak of 64 plays at 0.5 and 200 at 1.
            if (peak > 32f && (TimeUtils.millis()-lastUpdateTime) > 100)
            {
                peak = MathUtils.clamp(peak / 128f, 0f, 1f);
                soundManager.playSoundScaled(pressureEffect, peak);
                lastUpdateTime = TimeUtils.millis();
            }
            peak=0f;

            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        ((HockeyGame)world).world.listeners.removeValue(this, true);
    }

    @Override
    public final void computeBounds(Rectangle r)
    {
        // With zero height, r is left unchanged.
        if (getHeight() == 0f)
        {
            return;
        }

        if (getWidth() > getHeight())
        {
            // In landscape the rotated wheel's height is the visible width, and the visible height
            // follows the actor's aspect: actor 1600x900 with wheel 600x1000 gives ratio 562.5 and
            // r = (0, 18.75, 1000, 562.5), centred on the wheel's 600.
            float ref = wheel.getHeight();
            float ref2 = wheel.getWidth();
            float ratio = getHeight() * ref / getWidth();
            r.set(0f, -(ratio - ref2) / 2f, ref, ratio);
        }
        else
        {
            // Portrait mirrors this: actor 900x1600 with the same wheel gives ratio 562.5 and r =
            // (18.75, 0, 562.5, 1000).
            float ref = wheel.getWidth();
            float ref2 = wheel.getHeight();
            float ratio = getWidth() * ref2 / getHeight();
            r.set(-(ratio - ref) / 2f, 0f, ratio, ref2);
        }

        // Insets every side by 32 pixels, so (0, 18.75, 1000, 562.5) becomes (32, 50.75, 936,
        // 498.5).
        r.x += 32f;
        r.y += 32f;

        r.width -= 64f;
        r.height -= 64f;
    }

    @Override
    public final void layout()
    {
        super.layout();
        if (getWidth() > getHeight())
        {
            // Rotation turns about the centre origin, so offsetting by (height - width) / 2 brings
            // the rotated box to (0, 0): a 600x1000 wheel placed at (200, -200) then spans 1000 by
            // 600, matching computeBounds.
            float delta = (wheel.getHeight() - wheel.getWidth()) / 2f;
            wheel.setPosition(delta, -delta);
            wheel.setRotation(90f);
        }
        else
        {
            wheel.setRotation(0f);
            wheel.setPosition(0f, 0f);
        }
    }

    @Override
    public final void onContactStart(int a, int b)
    {

    }
}
