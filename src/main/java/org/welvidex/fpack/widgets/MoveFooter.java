/*
 * Builds a footer bar inside the simulator group with up to three labels: score (only when
 * requested and the world has a value module), time and move count. The constructor registers
 * listeners and starts a repeating timer task, and release undoes both. Act, pause changes,
 * selection and layout all call refresh, which hides labels that do not fit. Validate pins the bar
 * to its preferred height and to its parent's width.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameAssets;
import app.game2.GameScreen;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Timer;
import app.font.PixelSnapLabel;
import app.game.SyncState;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetListener;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import text.Strings;

public class MoveFooter extends Table implements WidgetListener {

    public final ZoomControl owner;
    public final GameScreen context;
    public final Image background;
    public final StopEventListener scoreTracker;
    /**
     * Slot 0 is null when no score is shown; cells keeps the matching cells so refresh can hide a
     * label by clearing its cell.
     */
    public final Actor[] labels;
    public final Cell[] cells;
    /**
     * Starts at -1 so the first refresh writes every text unless the world timer truncates to -1.
     */
    public int lastValue = -1;
    public final Timer.Task refreshTask;

    public MoveFooter(GameScreen gameScreen, AnimatedGroup simulator, boolean wantScore) {
        super();

        owner = simulator;
        context = gameScreen;

        Skin skin = (Skin) GameAssets.skin.get(gameScreen.assets);
        background = new Image(skin.getDrawable("gray"));

        setTouchable(Touchable.childrenOnly);
        setVisible(true);
        simulator.addActor(this);

        SyncState world;
        if (wantScore && (world = simulator.world).getValueModule() != null) {
            scoreTracker = new StopEventListener();
            world.getValueModule().listeners.add(scoreTracker);
        } else {
            scoreTracker = null;
        }

        // The background is a plain child, not a cell, so the table never sizes it; layout sets
        // its bounds.
        addActor(background);
        // Leading and trailing 128-wide spacer cells frame the labels; refresh subtracts both
        // (256) from the width the labels may use.
        add().width(128).height(skin.get(Label.LabelStyle.class).font.getLineHeight());
        labels = new Actor[3];
        cells = new Cell[labels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = createLabel(skin, i);
            cells[i] = add(labels[i]).expand().center();
        }
        add().width(128);

        // Timer.schedule runs the task after 0.5 s and then every second until release cancels it.
        refreshTask = Timer.schedule(new RefreshTask(), 0.5f, 1f);

        simulator.addListener2(this);
        refresh();
    }

    @Override
    public final void release() {
        AnimatedGroup group = (AnimatedGroup) owner;
        // The value module is looked up again here, so it must still exist whenever a score
        // tracker was registered.
        group.listeners.removeValue(this, true);
        if (scoreTracker != null) {
            group.world.getValueModule().listeners.removeValue(scoreTracker, true);
        }
        refreshTask.cancel();
    }

    @Override
    public final void onPendingChanged(int pendingEventCount) {
    }

    @Override
    public final void onPauseChanged() {
        refresh();
    }

    @Override
    public final void onSelected(int index, boolean hover) {
        refresh();
    }

    @Override
    public final void act(float delta) {
        refresh();
    }

    public PixelSnapLabel createLabel(Skin skin, int index) {
        switch (index) {
            case 0:
                // Without a score tracker, slot 0 gets no label and its cell stays empty.
                return scoreTracker != null ? new PixelSnapLabel("", skin) : null;
            case 1:
            case 2:
                return new PixelSnapLabel("", skin);
        }
        return null;
    }

    public final void refresh() {
        int timer = (int) ((AnimatedGroup) owner).world.timer;
        Skin skin = (Skin) GameAssets.skin.get(context.assets);
        getCells().first().height(skin.get(Label.LabelStyle.class).font.getLineHeight());
        // Texts are only rebuilt when the whole-second timer changes; labels that no longer fit are hidden.
        float avl = getWidth() - 256;
        for (int i = 0; i < labels.length; i++) {
            Actor label = labels[i];
            if (timer != lastValue) {
                updateText(i, label);
            }
            if (label == null) {
                continue;
            }
            avl -= 4;
            float width = label instanceof Layout ? ((Layout) label).getPrefWidth() : label.getWidth();
            avl -= width;
            // Because avl only shrinks, once one label does not fit, every later label is hidden
            // too. Example: a width of 600 leaves 344; labels of 100, 150 and 120 leave 240, 86
            // and -38, so the third is hidden.
            cells[i].setActor(avl > 0 ? labels[i] : null);
        }
        lastValue = timer;
    }

    public void updateText(int index, Actor label) {
        GameScreen ctx = context;
        switch (index) {
            case 0:
                if (scoreTracker != null) {
                    ((PixelSnapLabel) label).setText(ctx.strings.format("footer.score",
                            ((AnimatedGroup) owner).world.getValueModule().getValue(0)));
                }
                break;
            case 1:
                ((PixelSnapLabel) label).setText(ctx.strings.format("footer.time",
                        Strings.formatTime(((AnimatedGroup) owner).world.timer)));
                break;
            case 2:
                ((PixelSnapLabel) label).setText(ctx.strings.format("footer.moves",
                        ((AnimatedGroup) owner).world.getRevision()));
                break;
        }
    }

    @Override
    public final void layout() {
        if (getStage() != null) {
            Rectangle safeRect = context.layout.toStageBounds(getStage());
            // Extends the background left and down by the rectangle's x and y, and widens it by
            // the gap between the world width and the rectangle's width, so it also covers the
            // area outside that rectangle.
            background.setBounds(-safeRect.x, -safeRect.y, getWidth() + getStage().getViewport().getWorldWidth() - safeRect.width, getHeight() + safeRect.y);
        }
        super.layout();
        refresh();
    }

    @Override
    public final void validate() {
        super.validate();
        Actor parent = getParent();
        float prefHeight = getPrefHeight();
        // When the height changes, the new height is passed to the owner's layout as view bounds
        // slot 3.
        if (getHeight() != prefHeight) {
            setHeight(prefHeight);
            Rectangle rectangle = new Rectangle();
            rectangle.set(0, prefHeight, 0, prefHeight);
            ((AnimatedGroup) owner).layout.setViewBounds(3, rectangle);
        }
        if (parent != null) {
            float prefWidth;
            Stage stage = getStage();
            // Directly under the stage root the bar spans the viewport's world width; otherwise it
            // matches its parent's width.
            if (stage != null && parent == stage.getRoot())
                prefWidth = stage.getViewport().getWorldWidth();
            else
                prefWidth = parent.getWidth();

            if (getWidth() != prefWidth) {
                setWidth(prefWidth);
                invalidate();
            }
        }
    }
}
