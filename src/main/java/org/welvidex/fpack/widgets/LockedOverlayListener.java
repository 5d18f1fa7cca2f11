/*
 * Handles clicks in one of two modes fixed at construction. Mode 0 cancels all touch focus on the
 * stage, plays a click and opens the locked-content modal built by createLockedPanel. Any other
 * mode plays a click and posts an AdActionRunnable with code 2 to the ad service's activity.
 * createLockedPanel puts a ModalBackground on the stage, attaches a DialogButtonListener to it and
 * fills it with an UnlockPanel above a localized "locked.content" label.
 */
package org.welvidex.fpack.widgets;

import app.ads2.AdActionRunnable;
import app.ads2.AdMobService;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class LockedOverlayListener extends ClickListener {
    public final GameScreen screen;


    public LockedOverlayListener(GameScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if(mode == 0)
        {
            // Passing null for both arguments cancels touch focus for every listener, so no widget
            // still holding this touch reacts once the modal covers it.
            event.getStage().cancelTouchFocusExcept(null, null);
            screen.sounds.playClick();
            createLockedPanel(screen, event.getStage());

        }
        else
        {
            screen.sounds.playClick();
            final AdMobService adMob = (AdMobService) screen.adSettings;
            // runOnUiThread hands the ad action to the Android UI thread rather than the render
            // thread that delivers clicks.
            adMob.activity.runOnUiThread(new AdActionRunnable(adMob, 2));
        }
    }

    public static ModalBackground createLockedPanel(final GameScreen screen, Stage stage) {
        final ModalBackground modal = new ModalBackground(screen.skin.getDrawable("dark-gray"));
        modal.showOnStage(stage);
        modal.addListener(new DialogButtonListener(screen, modal, 1));
        Table content;
        modal.addActor(content = new Table(screen.skin));
        // The table fills the modal, so the panel centres within the full stage area.
        content.setFillParent(true);
        content.add(new UnlockPanel(screen)).expand().center().row();
        content.add(new PixelSnapLabel(screen.strings.get("locked.content"), content.getSkin())).center().top().expand();
        return modal;
    }

    public final int mode;
}
