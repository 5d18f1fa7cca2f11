/*
 * Click handler for the first two images of an AvatarPicker. A click plays the system click sound,
 * logs a ui_button_press event with a skin name when an analytics tracker is present, then moves
 * the picker's selection. One instance is built per image, and its stored index picks the skin
 * name and the child to select.
 */
package org.welvidex.fpack.widgets;

import app.core4.AnalyticsTracker;
import app.core4.SoundManager;
import app.ads2.FirebaseAnalyticsService;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class AvatarChoiceListener extends ClickListener {
    public final AnalyticsTracker analytics;
    /**
     * Only 0 is handled on its own; every other value acts like 1.
     */
    public final int index;
    public final AvatarPicker picker;
    public final SoundManager sound;
    public final String[] skinNames;

    public AvatarChoiceListener(AvatarPicker avatarPicker, SoundManager soundManager, AnalyticsTracker analyticsTracker, String[] strArr, int i) {
        this.index = i;
        this.picker = avatarPicker;
        this.sound = soundManager;
        this.analytics = analyticsTracker;
        this.skinNames = strArr;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent event, float x, float y) {
        int i = this.index;
        AvatarPicker avatarPicker = this.picker;
        String[] strArr = this.skinNames;
        AnalyticsTracker analyticsTracker = this.analytics;
        SoundManager soundManager = this.sound;
        switch (i) {
            case 0:
                soundManager.playSystemClick();
                // A null tracker skips only the logging; a non-null tracker must be a
                // FirebaseAnalyticsService for the cast below to succeed.
                if (analyticsTracker != null) {
                    ((FirebaseAnalyticsService) analyticsTracker).logEvent("ui_button_press", "avatar_skin", strArr[0]);
                }
                // Logging happens before the selection, and both branches also call
                // sound.playSystemClick() first.
                avatarPicker.selectIndex(0);
                return;
            // Any index other than 0 ends here, so it logs skinNames[1] and selects picker child
            // 1.
            default:
                soundManager.playSystemClick();
                if (analyticsTracker != null) {
                    ((FirebaseAnalyticsService) analyticsTracker).logEvent("ui_button_press", "avatar_skin", strArr[1]);
                }
                avatarPicker.selectIndex(1);
                return;
        }
    }
}
