/*
 * Lays out a player-order screen: a background panel that scales and rotates to fit a centred
 * caption, an inset frame slider, and one dot per seat placed around the edges. setPlayers
 * rebuilds the dots and drag sources, then advanceTurn(0) puts the crown on the seat-0 dot and
 * sizeChanged places every dot. layoutState holds the game, the palette, the assigned colours and
 * the flags that switch rotating, skipping and drag-and-drop on. A dot's user object is its seat
 * index, which advanceTurn renumbers and sizeChanged reads to position it.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import app.core4.SoundManager;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameSettings;
import text.Strings;
import com.badlogic.gdx.Gdx;
import org.welvidex.bgl.ui.widgets.WidgetDragHandler;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

import java.util.UUID;

public final class PlayerLayout extends WidgetGroup {
    public final Skin skin;
    public final I18NBundle bundle;
    public final SoundManager sounds;
    public final GameSettings prefs;
    /**
     * Built with this layout; most methods read its game, flags and assignedColors.
     */
    public final PlayerColorAssigner layoutState;

    public final Image background;
    public final Image crown;
    public final Group rotor;
    public final PixelSnapLabel caption;
    public final ArrowFrameGroup slider;

    // Dots: one CircleArrowGroup per player (userObject = player index)
    public final Array<CircleArrowGroup> dots = new Array<>();

    /**
     * The layout is the single drop target; per-dot sources exist only in multiMode and are kept
     * in dragListeners so setPlayers can detach them before rebuilding.
     */
    public final DragAndDrop dragAndDrop;
    public final Array<DragAndDrop.Source> dragListeners = new Array<>();
    /**
     * Reused for each dot in sizeChanged instead of a new vector per dot.
     */
    public final Vector2 scratch = new Vector2();

    public PlayerLayout(Skin skin, com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable bg, I18NBundle bundle, SoundManager sounds, GameSettings prefs) {
        this.skin = skin;
        this.bundle = bundle;
        this.sounds = sounds;
        this.prefs = prefs;
        layoutState = new PlayerColorAssigner(this);

        crown = new Image(skin.getDrawable("crown"));
        rotor = new Group();
        // The rotated background panel never takes input, so touches reach the caption, slider and
        // dots.
        rotor.setTouchable(Touchable.disabled);
        rotor.setTransform(true);
        addActor(rotor);
        background = new Image(bg, Scaling.stretch);
        rotor.addActor(background);
        caption = new PixelSnapLabel("", skin);
        caption.setAlignment(Align.center);
        caption.pack();
        addActor(caption);

        slider = new ArrowFrameGroup(this, skin.getAtlas().findRegion("white"), skin.getDrawable("dot"));
        slider.addListener(new ClickHandler(this, 0));
        addActor(slider);

        dragAndDrop = new DragAndDrop();
        dragAndDrop.addTarget(new WidgetDragHandler(this, this, 1));
    }

    @Override
    public final void draw(final Batch batch, final float parentAlpha) {
        if (getStage() == null) return;
        // The transform already moves to the group's position, so the position is zeroed while
        // clipping and restored afterwards; otherwise the clip rectangle would be offset twice.
        Matrix4 transform = this.computeTransform();
        applyTransform(batch, transform);
        float x = getX(), y = getY();
        setPosition(0, 0);
        if (this.clipBegin()) {
            drawChildren(batch, parentAlpha);
            // Pending sprites are flushed while the clip is still active so they are clipped too.
            // If clipBegin returns false, no child is drawn.
            batch.flush();
            this.clipEnd();
        }
        setPosition(x, y);
        resetTransform(batch);
    }

    /** Returns the index of the dot whose user object is the given player index, or -1. */
    public final int indexOfPlayer(int playerIdx) {
        for (int i = 0; i < dots.size; i++) {
            // Unboxes the seat index that setPlayers stores, so each dot's user object must be an
            // Integer.
            if (playerIdx == (Integer) dots.get(i).getUserObject()) return i;
        }
        return -1;
    }

    public final boolean hasFlags() {
        // True when any of the three layout features is enabled.
        return layoutState.canSkip || layoutState.canRotate || layoutState.multiMode;
    }

    @Override
    public final void layout() {
        super.layout();
        final float W = getWidth();
        final float H = getHeight();

        boolean landscape = W > H;
        // Every side is inset by 48 minus half the slider size; with a size of 16 on an 800x600
        // layout the slider gets bounds 40, 40, 720, 520.
        slider.setBounds(48f - slider.size / 2,  48f - slider.size / 2, W - 2 * (48f - slider.size / 2), H - 2 * (48f - slider.size / 2));

        caption.pack();
        caption.setHeight(Math.max(150f, caption.getHeight()));

        final Drawable skinBG = background.getDrawable();
        float skinW = skinBG.getMinWidth();
        float skinH = skinBG.getMinWidth() - 48f;

        // Background height follows the screen aspect ratio (swapped when rotated)
        float height = skinH * (landscape ? Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight() : Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()) + 124f;
        float w = caption.getWidth();
        float h = caption.getHeight();

        // s is the smallest scale at which the caption fits the panel's inner area, which is
        // skinW-48 by height-124. Portrait example: caption 300x150, skinW 248, height 424 gives
        // max(300/200, 150/300) = 1.5. In landscape the panel is turned -90 degrees, so the
        // caption's width is checked against the height.
        float s;
        if (landscape) {
            rotor.setRotation(-90f);
            s = Math.max(w / (height - 124f), h / (skinW - 48f));
        } else {
            rotor.setRotation(0f);
            s = Math.max(w / (skinW - 48f), h / (height - 124f));
        }
        rotor.setScale(s);
        rotor.setSize(s * skinW, s * height);
        rotor.setOrigin(Align.center);
        rotor.setPosition(W * 0.5f, H * 0.5f, Align.center);
        // Shifts the background by half the gap between its scaled and unscaled size; skinW 248 at
        // s 1.5 gives x = 62.
        background.setPosition(-0.5f * skinW * (1 - s), -0.5f * height * (1 - s));
        background.setSize(skinW, height);

        if (landscape) {
            // The caption does not rotate, so in landscape it takes the panel's inner height as
            // its width, scaled by s with a few units of margin.
            caption.setSize(s * (height - 124f + 2f), s * (skinW - 48f + 3f));
            caption.setPosition(W / 2f, H / 2f, Align.center);
        } else {
            caption.setSize(s * (skinW - 48f + 2f), s * (height - 124f + 2f));
            caption.setPosition(W / 2f, H / 2f, Align.center);
        }
    }

    /** Rotates the turn order by {@code steps} and moves the crown to the first player. */
    public final void advanceTurn(int steps) {
        GameSetup game = layoutState.game;
        // Does nothing unless rotating is allowed.
        if (layoutState.canRotate) {
            game.rotate(steps);
            layoutState.assignColors(layoutState.game);
            // Each step lowers every dot's seat by one, with 0 wrapping to the last seat: seats
            // 0,1,2 become 2,0,1. With steps of 0 the loop is skipped and only the crown is
            // reattached.
            while (steps > 0) {
                for (int i = 0; i < dots.size; i++) {
                    int pos = (Integer) dots.get(i).getUserObject() - 1;
                    if (pos < 0) pos = dots.size - 1;
                    dots.get(i).setUserObject(pos);
                }
                steps--;
            }

            crown.remove();
            // Needs a dot holding seat 0; if there is none, indexOfPlayer returns -1 and the get
            // throws.
            CircleArrowGroup dot = dots.get(indexOfPlayer(0));
            crown.setPosition(dot.getWidth() * 0.5f + 4, dot.getHeight() - 12, Align.bottom);
            crown.setRotation(MathUtils.random(-15, -5));
            crown.setOrigin(Align.bottom);
            // Clearing first stops a running wobble. The rotations sum to -2 over 1.5 seconds, so
            // the crown settles 2 degrees past its random start of -15 to -5.
            crown.clearActions();
            Interpolation i = Interpolation.linear;
            crown.addAction(Actions.sequence(Actions.rotateBy(10, 0.1f, i), Actions.rotateBy(-19, 0.1f, i), Actions.rotateBy(17, 0.1f, i),
                    Actions.rotateBy(-15, 0.1f, i), Actions.rotateBy(13, 0.1f, i), Actions.rotateBy(-11, 0.1f, i), Actions.rotateBy(9, 0.1f, i),
                    Actions.rotateBy(-9, 0.2f, i), Actions.rotateBy(5, 0.2f, i), Actions.rotateBy(-2, 0.4f, i)));
            dot.addActor(crown);

            slider.reset();
        }
    }

    /**
     * Stores the palette, reassigns colours, then rebuilds every dot so the dots pick up the new
     * colours.
     */
    public final void setColors(Color[] colors) {
        layoutState.palette = colors;
        layoutState.assignColors(layoutState.game);
        setPlayers(layoutState.game);
    }

    /** Drops the preset seat colours, so the seats take their players' own colours again. */
    public final void clearColors() {
        setColors(null);
    }

    /**
     * Reassigns colours under mode 1 without rebuilding the dots.
     */
    public final void resetMode() {
        layoutState.mode = 1;
        layoutState.assignColors(layoutState.game);
    }

    /**
     * Rebuilds the player dots for the given game.
     * AI players take ids from {@link PlayerRegistry#aiIds} in turn; seat angles are looked up by player id
     * (0 for humans, 180 otherwise when none is stored).
     * The caption, the order slider and drag-and-drop are set up here too.
     */
    public final void setPlayers(GameSetup game) {
        // Old drag sources and dots are detached first, so repeated calls never leave stale
        // sources or duplicate dots.
        for (int i = 0; i < dragListeners.size; i++) {
            DragAndDrop.Source source = dragListeners.get(i);
            dragAndDrop.removeSource(source);
        }
        dragListeners.clear();
        for (int i = 0; i < dots.size; i++) dots.get(i).remove();
        dots.clear();

        if (game != null) {
            int aiCycleIdx = 0;
            for (int i = 0, n = game.seats.size; i < n; i++) {
                PlayerProfile player = game.getSeat(i);
                UUID playerId = player.id;
                if (player.isAi()) {
                    // AI seats reuse the shared ids in a cycle: with two ids, three AI players
                    // take ids 0, 1, 0.
                    playerId = PlayerRegistry.aiIds[(aiCycleIdx++) % PlayerRegistry.aiIds.length];
                }
                // The stored angle is keyed by the id string, and for AI seats that is the cycled
                // id, not the player's own.
                float a = prefs.seatPositions.get(playerId.toString(), player.isHuman() ? 0 : 180);
                game.setAngle(a, i);
            }
            game.recalculatePositions();
        }
        // Colours are reassigned even for a null game, before the early return that leaves the
        // layout empty.
        layoutState.assignColors(game);

        if (game == null) return;

        boolean skip = layoutState.canSkip;
        slider.setVisible(skip);

        // Enabled messages are joined by blank lines; with multiMode and canSkip the caption is
        // the layout text, two newlines, then the order text.
        String caption = "";
        if (layoutState.multiMode) caption += bundle.get("layout.players.layout");
        if (layoutState.canRotate)
            caption = Strings.newBuilder(caption.length() > 0 ? caption + "\n\n" : caption).append(bundle.get("layout.players.with.first")).toString();
        if (layoutState.canSkip)
            caption = Strings.newBuilder(caption.length() > 0 ? caption + "\n\n" : caption).append(bundle.get("layout.players.with.order")).toString();
        this.caption.setText(caption);

        for (int i = 0, n = game.seats.size; i < n; i++) {
            AnimatedTile dot = new AnimatedTile(this, skin);
            PlayerProfile player = game.getSeat(i);
            if (dot.player != player) {
                dot.spinner.setDrawable(player.resolveIcon(skin));
                dot.player = player;
            }
            // The initial seat index equals the seat position; advanceTurn renumbers it later.
            dot.setUserObject(i);
            dots.add(dot);
            addActor(dot);
            dot.addListener(new ClickHandler(this, 1));

            if (layoutState.multiMode) {
                WidgetDragSource source = new WidgetDragSource(this, dot);
                dragListeners.add(source);
                dragAndDrop.addSource(source);
            }
        }
        // Colours are taken by seat position, so assignedColors needs at least as many entries as
        // there are seats.
        for (int i = 0; i < game.seats.size; i++) dots.get(i).setColor(layoutState.assignedColors.get(i));
        // Steps of 0 leave the seat numbers unchanged and only move the crown; sizeChanged then
        // places the newly added dots.
        advanceTurn(0);
        sizeChanged();
    }

    @Override
    public final void sizeChanged() {
        super.sizeChanged();
        for (int i = 0, n = dots.size; i < n; i++) {
            CircleArrowGroup dot = dots.get(i);
            int seat = (Integer) dot.getUserObject();
            // Each dot turns 90 degrees per side value, so it faces inward from its edge.
            dot.setRotation(layoutState.game.sideOf(seat) * 90);
            layoutState.game.computeSlotPosition(seat, scratch);
            // A slot coordinate v becomes v times (size + 40) minus 20; on an 800-wide layout 0
            // maps to -20, 0.5 to 400 and 1 to 820, letting dots sit slightly past the edges.
            scratch.scl(getWidth() + 40f, getHeight() + 40f);
            scratch.sub(20f, 20f);
            dot.setPosition(scratch.x, scratch.y, Align.bottom);
        }
    }
}
