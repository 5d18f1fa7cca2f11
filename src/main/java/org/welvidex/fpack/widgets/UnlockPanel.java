/*
 * Panel telling the player that content is locked, made of a lock icon, a title and two text
 * lines. Each frame it hides itself once the preferences report the game unlocked. Every layout
 * pass restarts the intro: the icon bounces in, then slides to the top-left while shrinking. The
 * three labels then fade in one after another, each sliding 50 units left. Clicks go to a
 * ClickDispatcher with code 19.
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import org.welvidex.bgl.ui.games.ClickDispatcher;

public final class UnlockPanel extends WidgetGroup {

    public final GameScreen context;
    public final Image lockIcon;
    public final PixelSnapLabel titleLabel, line1Label, line2Label;

    public UnlockPanel(final GameScreen ctx) {
        super();
        context = ctx;
        lockIcon = new Image(ctx.skin.getDrawable("lock"), Scaling.fit);
        lockIcon.setOrigin(Align.center);
        addActor(lockIcon);
        titleLabel = new PixelSnapLabel(ctx.strings.get("unlock.title"), ctx.skin);
        addActor(titleLabel);
        line1Label = new PixelSnapLabel(ctx.strings.get("unlock.line.1"), ctx.skin, "default-15");
        addActor(line1Label);
        line2Label = new PixelSnapLabel(ctx.strings.get("unlock.line.2"), ctx.skin, "default-15");
        addActor(line2Label);
        addListener(new ClickDispatcher(this, 19));
        // pack sizes the panel from getPrefWidth and getPrefHeight and validates it, which runs
        // layout, so the intro starts once during construction.
        pack();
        setOrigin(Align.center);
    }

    @Override
    public float getPrefWidth() {
        // The width is the icon's current width plus the packed title width; the two text lines
        // are not counted. Packing the title here also changes its size.
        float w = 0;
        titleLabel.pack();
        w += lockIcon.getWidth();
        w += titleLabel.getWidth();
        return w;
    }

    @Override
    public float getPrefHeight() {
        float h = 0;
        // The height is fixed at 80% of the width; for a 100-wide icon and a 150-wide title that
        // is 200.
        h = getPrefWidth() * 0.8f;
        return h;
    }

    @Override
    public void layout() {
        // Every layout, including those caused by resizing or invalidation, resets and replays the
        // whole animation and does no other child layout.
        animateIn();
    }

    @Override
    public void act(float delta) {
        setVisible(!context.preferences.isUnlocked());
        super.act(delta);
    }

    public void animateIn() {
        final float direction = 50f;
        final float duration = 0.5f;

        final float w = getWidth();
        final float h = getHeight();

        // The icon starts at scale 0 in the center and grows to 1.5 over 1 s with a bounce. Over
        // the next second it then moves its bottom-left corner to the top-left while shrinking to
        // 0.5.
        lockIcon.setScale(0f);
        lockIcon.setPosition(w * 0.5f, h * 0.5f, Align.center);
        lockIcon.clearActions();
        lockIcon.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 1.f, Interpolation.bounceOut),  // Apparition en grossissant
                Actions.parallel(
                        Actions.moveTo(0, h - lockIcon.getHeight(), 1.f, Interpolation.sine),
                        Actions.scaleTo(0.5f, 0.5f, 1.f, Interpolation.sine)
                )
        ));

        // Position du titleLabel à partir de la droite du lockIcon
        float titleX = lockIcon.getWidth() * 0.8f + direction;
        // Each label starts 50 to the right and moves back by 50, so its final x is the value
        // without direction. All positions use the icon's unscaled width.
        float titleY = h - lockIcon.getHeight() * 0.5f; // Ajuster la hauteur pour le centrage
        titleLabel.getColor().a = 0f;
        titleLabel.pack();
        titleLabel.clearActions();
        titleLabel.setPosition(titleX, titleY, Align.left);
        float titleDelay = 1.5f; // Retard après l'arrivée du lockIcon
        titleLabel.addAction(Actions.delay(titleDelay, Actions.parallel(
                Actions.moveBy(-direction, 0, duration, Interpolation.pow2Out),
                Actions.fadeIn(1.f)
        )));

        // Position du line1Label à partir de la droite du lockIcon
        float line1X = lockIcon.getWidth() * 0.125f + (titleLabel.getWidth() + lockIcon.getWidth() * 0.75f) * 0.5f + direction;
        // Both text lines are top-centered at the same x: an eighth of the icon width plus half of
        // (the title width plus three quarters of the icon width). An icon of 64 and a title of
        // 120 give 8 + 84 = 92, before the 50 offset.
        float line1Y = h - lockIcon.getHeight() * 0.8f; // Ajuster la hauteur pour le centrage
        line1Label.getColor().a = 0f;
        line1Label.pack();
        line1Label.clearActions();
        line1Label.setPosition(line1X, line1Y, Align.top);
        float line1Delay = titleDelay + 0.5f; // Retard après le titleLabel
        line1Label.addAction(Actions.delay(line1Delay, Actions.parallel(
                Actions.moveBy(-direction, 0, duration, Interpolation.pow2Out),
                Actions.fadeIn(1.f)
        )));

        // Position du line2Label à partir de la droite du lockIcon
        float line2X = lockIcon.getWidth() * 0.125f + (titleLabel.getWidth() + lockIcon.getWidth() * 0.75f) * 0.5f + direction;
        float line2Y = h - lockIcon.getHeight() * 0.8f - line1Label.getHeight() * 1.1f; // Ajuster la hauteur en dessous du line1Label
        line2Label.getColor().a = 0f;
        line2Label.pack();
        line2Label.clearActions();
        line2Label.setPosition(line2X, line2Y, Align.top);
        float line2Delay = line1Delay + 0.5f; // Retard après le line1Label
        line2Label.addAction(Actions.delay(line2Delay, Actions.parallel(
                Actions.moveBy(-direction, 0, duration, Interpolation.pow2Out),
                Actions.fadeIn(1.f)
        )));
    }

}
