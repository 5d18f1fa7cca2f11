/*
 * Abstract full-screen modal that places one icon per option name evenly around a circle. When the
 * preferences are not unlocked, an unlock panel sits at the center. The constructor builds the
 * icons and starts their intro animation, and hide plays the reverse animation. Layout centers the
 * unlock panel and gives each idle option its slot angle. Subclasses decide what each option does
 * through onOptionSelected.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.games.ClickAction;

import app.game2.GameAssets;
import app.game2.GameScreen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import app.core4.AnalyticsTracker;
import app.core4.PaddingLayout;

abstract public class CircleMenuWidget extends ModalBackground {

    public final AssetManager assets;
    public final I18NBundle bundle;
    public final Graphics display;
    public final AnalyticsTracker analytics;
    public final PaddingLayout safeArea;
    public boolean busy = false;
    /**
     * Non-null only while locked. It is added before the options, which is why option indexes are
     * shifted by one and the panel is left out of the spacing.
     */
    public UnlockPanel unlockPanel = null;

    public CircleMenuWidget(GameScreen screen, String... children) {
        super(((Skin) GameAssets.skin.get(screen.assets)).getDrawable("dark-gray"));

        assets = screen.assets;
        bundle = screen.strings;
        display = Gdx.graphics;
        analytics = screen.tracker;
        safeArea = screen.layout;

        setFillParent(true);

        if (!screen.preferences.isUnlocked()) {
            addActor(unlockPanel = new UnlockPanel(screen));
        }

        for (var name : children) {
            var option = createOption(name);
            option.setSize(96, 96);
            // Transform is enabled so the scale animations affect how the option and its contents
            // render.
            option.setTransform(true);
            option.addListener(new ClickAction(this, screen, name, 3));
            addActor(option);
        }

        addListener(new ClickAndKeyListener(16, this, screen));

        animateChildren(false);
    }

    public abstract void onOptionSelected(String name);

    /** Closes the menu once an option has run. */
    public final void collapse() {
        hideWithFade();
    }

    public Table createOption(String name) {
        return WidgetFactory.createLocalizedIconWithCaption(assets, bundle, "icon-" + name, "options." + name);
    }

    @Override
    public final void hide(Action action) {
        super.hide(action);
        animateChildren(true);
    }


    public final void animateChildren(boolean out) {
        var table = this;
        var childs = table.getChildren();
        var lock = unlockPanel;
        int n = childs.size;
        // Spacing divides the full turn among the options only. Four options plus an unlock panel
        // give a step of 90 and a half step of 45.
        final var step = 360.0F / (lock != null ? n - 1 : n);
        for (int i = 0; i < childs.size; ++i) {
            var child = (Actor) childs.get(i);
            if (lock == child) {
                continue;
            }
            int pos = lock != null ? i - 1 : i;
            if (out) {
                child.addAction(Actions.scaleTo(0, 0, .390f, Interpolation.pow2Out));
                float half = step * .5f;
                // When leaving, the CircleAction gets the slot angle and that angle minus 180
                // while the option shrinks to zero. With a step of 90, option 1 gets 45 and -135.
                child.addAction(new CircleAction(table.safeArea, half + 90.0F - pos * step, half + -180.0F + 90.0F - pos * step, -1, .39f, Interpolation.pow2Out));
            } else {
                // The target scale is read before setScale(0), so each option grows from zero back
                // to its own scale. Swapping these lines would leave it at zero.
                child.addAction(Actions.scaleTo(child.getScaleX(), child.getScaleY(), .390f, Interpolation.pow2Out));
                float half = step * .5f;
                // When entering, the first angle is 180 plus the half step for every option. The
                // second is the slot angle that layout also uses: 135, 45, -45 and -135 for four
                // options.
                child.addAction(new CircleAction(table.safeArea, 180.0F + half, half + 90.0F - pos * step, 1, .39f, Interpolation.pow2Out));
                child.setScale(0);
            }
        }

        if (lock != null) {
            if (!out) {
                lock.animateIn();
            }
            if (out) {
                // Any intro still running on the unlock panel is cleared so it does not compete
                // with the scale-out.
                lock.clearActions();
                lock.addAction(Actions.scaleTo(0, 0, .350f, Interpolation.pow2Out));
            }
        }
    }

    @Override
    public final void layout() {
        // A stage is required, because the safe area is converted to stage bounds.
        if (getStage() == null) return;
        super.layout();
        Rectangle currentBounds;
        float step;
        var children = getChildren();
        var lock = unlockPanel;
        int n = children.size;
        if (lock != null) {
            n = n - 1;
        }
        step = 360.0F / n;
        for (int i = 0; i < children.size; ++i) {
            var child = (Actor) children.get(i);
            if (lock == child) {
                var start = new Vector2();
                currentBounds = safeArea.toStageBounds(getStage());
                currentBounds.getCenter(start);
                lock.pack();
                // The unlock panel sits 15 units below the center of the safe area, with its
                // origin centered for scaling.
                lock.setPosition(start.x, start.y - 15, Align.center);
                lock.setOrigin(Align.center);
                continue;
            }

            int pos = lock != null ? i - 1 : i;
            // Options that are still animating are left alone. An idle option gets a zero-duration
            // CircleAction carrying its slot angle.
            if (child.getActions().size == 0) {
                float half = step * .5f;
                child.addAction(new CircleAction(safeArea, 180.0F + half, half + 90.0F - pos * step, 0, .0f, Interpolation.pow2Out));
            }
        }
    }

}
