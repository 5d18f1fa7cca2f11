/*
 * Click listener for two shop buttons, chosen by switching_field: 0 requests an upgrade unlock and
 * any other value requests a restore. Each click plays the click sound and logs a ui_button_press
 * event when a tracker exists. It then hands the request to game.achievements with an
 * UpgradeAction bound to the same ShopPanel, which removes the upgrade page on a true result.
 */
package app.carousel;

import app.ads2.FirebaseAnalyticsService;
import app.core4.AnalyticsTracker;
import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class PurchaseClickListener extends ClickListener {
    public final int switching_field;
    public final ShopPanel panel;
    public final GameScreen game;
    public final MenuScreen screen;

    public PurchaseClickListener(GameScreen gameScreen, MenuScreen menuScreen, ShopPanel shopPanel, int i) {
        this.switching_field = i;
        this.game = gameScreen;
        this.screen = menuScreen;
        this.panel = shopPanel;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.switching_field) {
            case 0:
                GameScreen gameScreen = this.game;
                gameScreen.sounds.playClick();
                AnalyticsTracker analyticsTracker = gameScreen.tracker;
                // Logging is skipped when no tracker is set.
                if (analyticsTracker != null) {
                    ((FirebaseAnalyticsService) analyticsTracker).logEvent("ui_button_press", "menu_upgrade", "");
                }
                Stage stage = this.screen.stage;
                // The UpgradeAction index matches this branch. A true result triggers the upgrade
                // page's removal from the panel.
                this.game.achievements.requestUnlock(this.game, stage, new UpgradeAction(this.panel, 0));
                return;
            default:
                GameScreen gameScreen2 = this.game;
                gameScreen2.sounds.playClick();
                AnalyticsTracker analyticsTracker2 = gameScreen2.tracker;
                if (analyticsTracker2 != null) {
                    ((FirebaseAnalyticsService) analyticsTracker2).logEvent("ui_button_press", "menu_restore", "");
                }
                // Restore uses UpgradeAction index 1, which on a true result also removes the
                // upgrade page.
                this.game.achievements.requestRestore(this.game, this.screen.stage, new UpgradeAction(this.panel, 1));
                return;
        }
    }
}
