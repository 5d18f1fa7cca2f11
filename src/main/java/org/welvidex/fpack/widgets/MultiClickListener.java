/*
 * A click handler whose mode selects one of three unrelated responses, reading its five Object
 * fields through casts whose types depend on that mode. Mode 0 opens a yes/no dialog asking to
 * delete a player profile. Mode 1, set by the avatar constructor, plays a click, logs the chosen
 * avatar when a tracker exists and selects it in the picker. Every other mode completes the
 * privacy step: it records the crash-report choice, requests ad consent, disposes the two HTML
 * texts, then either fades the panel out or fills it with the first-run welcome form.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import app.game2.GameScreen;
import app.html.HtmlWidget;
import app.game.PlayerProfile;
import org.welvidex.bgl.ui.games.NameEntryListener;
import app.ads2.AdMobService;
import app.ads2.FirebaseAnalyticsService;
import app.games2.PieceSetChooser;
import app.core4.AnalyticsTracker;
import app.core4.SoundManager;
import app.font.PixelSnapLabel;
import com.badlogic.gdx.utils.Align;

public final class MultiClickListener extends ClickListener {

    /**
     * What each field holds depends on mode, so the casts in clicked must match what the chosen
     * constructor stored, or clicked throws a ClassCastException.
     */
    public final Object source;
    public final Object target;
    public final Object resource;
    public final Object items;
    public final Object context;
    public final int mode;

    /**
     * For mode 0, source must be a PlayerProfile and resource the Stage that shows the dialog; for
     * other modes, source is the consent CheckBox, target the PrivacyPanel, and items and resource
     * are HtmlWidgets.
     */
    public MultiClickListener(GameScreen context, Object source, Object target, WidgetGroup items, Disposable resource, int mode) {
        this.mode = mode;
        this.context = context;
        this.source = source;
        this.target = target;
        this.items = items;
        this.resource = resource;
    }

    /**
     * Always mode 1; the clicked image's user object must be an Integer picker position, and
     * avatars must have an entry at that position plus two.
     */
    public MultiClickListener(AvatarPicker picker, SoundManager soundManager, Image image, AnalyticsTracker analytics, String[] avatars) {
        this.mode = 1;
        this.resource = picker;
        this.context = soundManager;
        this.source = image;
        this.target = analytics;
        this.items = avatars;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        int action = this.mode;
        switch (action) {
            case 0 -> {
                var game = (GameScreen) this.context;
                var profile = (PlayerProfile) this.source;
                var panel = (Stage) this.resource;
                var dialog = new PieceSetChooser(game.skin, game.strings.get("delete.player"), game.skin.getDrawable("dark-gray"), game.layout);
                var msg = new PixelSnapLabel(game.strings.format("delete.player.confirm", profile.name), game.skin);
                msg.setAlignment(Align.center);
                final var root = (Table) dialog.choices;
                root.add(msg).colspan(2).pad(2).row();
                var assets = game.assets;
                var cancel = WidgetFactory.createLocalizedIconWithCaption(assets, game.strings, "icon-cancel", "no");
                // The cancel button's listener gets code 0 and the ok button's code 1, both with
                // this listener and the dialog; ok is added to the table first, so it sits in the
                // left column.
                cancel.addListener(new DeletePlayerClickListener(this, dialog, 0));
                var ok = WidgetFactory.createLocalizedIconWithCaption(assets, game.strings, "icon-ok", "yes");
                ok.addListener(new DeletePlayerClickListener(this, dialog, 1));
                root.add(ok).center().expand();
                root.add(cancel).center().expand();
                dialog.showOnStage(panel);
            }
            case 1 -> {
                var soundManager = (SoundManager) this.context;
                soundManager.playSystemClick();
                var image = (Image) this.source;
                var index = (Integer) image.getUserObject();
                var picker = (AvatarPicker) this.resource;
                // the first two avatar entries are not offered in the picker
                index += 2;
                // After the shift, user object 0 becomes index 2, so avatars[2] is logged and
                // entry 2 is selected; a null tracker skips only the logging, and a non-null one
                // must be a FirebaseAnalyticsService.
                var analytics = (AnalyticsTracker) this.target;
                if (analytics != null) {
                    var avatars = (String[]) this.items;
                    String value = avatars[index];
                    ((FirebaseAnalyticsService) analytics).logEvent("ui_button_press", "avatar_skin", value);
                }
                picker.selectIndex(index);
            }
            default -> {
                var game = (GameScreen) this.context;
                game.sounds.playSystemClick();
                var analytics = game.tracker;
                var ack = (CheckBox) this.source;
                ((FirebaseAnalyticsService) analytics).disableAnalytics();
                // Analytics is switched off just before this whatever the box says; the checkbox
                // value only feeds the error reporter and crashReportEnabled, and privacyProcessed
                // marks the step as done before saving.
                var v = ack.isChecked();
                game.errorReporter.setEnabled(v);
                v = ack.isChecked();
                var settings = game.settings;
                settings.crashReportEnabled = v;
                settings.privacyProcessed = true;
                game.persist();
                // Consent is requested and the banner shown only when the game is not ad-free, and
                // the ad settings object must be an AdMobService.
                if (!game.preferences.isAdFree()) {
                    var adSettings = game.adSettings;

                    var firebaseAnalyticsService = (AdMobService) adSettings;
                    firebaseAnalyticsService.requestConsent();
                    firebaseAnalyticsService = (AdMobService) adSettings;
                    firebaseAnalyticsService.setBannerVisible(true);
                }
                var panel = (PrivacyPanel) this.target;
                // Both paths start from an emptied panel with the privacy and terms widgets
                // disposed, so neither widget may be used after this click.
                panel.clear();
                var privacyLabel = (HtmlWidget) this.items;
                privacyLabel.dispose();
                var termsLabel = (HtmlWidget) this.resource;
                termsLabel.dispose();
                // When newInstall is false the panel stops taking touches, the settings version
                // becomes 14 and is saved, and the panel fades out.
                if (!settings.newInstall) {
                    panel.setTouchable(Touchable.disabled);
                    settings.newInstall = false;
                    settings.version = 14;
                    game.persist();
                    panel.hideWithFade();
                } else {
                    var skin = game.skin;
                    var contentDialog = new Table(skin);
                    contentDialog.add(WidgetFactory.createIconPanel(game.assets, "icon-ok")).row();
                    contentDialog.add(new PixelSnapLabel(game.strings.get("welcome.create"), skin));
                    var root = new PixelSnapLabel(game.strings.get("welcome.avatar"), skin);
                    root.setAlignment(Align.center);
                    root.setWrap(true);
                    var content = new Table(skin);
                    content.setBackground(skin.getDrawable("burn-thin-frame"));
                    ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) content.getBackground()).setTopHeight(4);
                    ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) content.getBackground()).setMinHeight(8);
                    ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) content.getBackground()).setBottomHeight(4);
                    // The default name comes from a random key firstname.1 to firstname.20, both
                    // ends included, and typing is capped at ten characters.
                    var nameField = new TextField(game.strings.get("firstname." + MathUtils.random(1, 20)), skin, "light");
                    nameField.setMaxLength(10);
                    content.add(new PixelSnapLabel(game.strings.get("name"), skin)).left().pad(5);
                    content.add(nameField).expandX().fill();
                    var picker = new AvatarPicker(game.sounds, analytics, skin, 64);
                    // MathUtils.random(n) includes n, so passing optionCount - 1 can pick any
                    // option from 0 to the last.
                    picker.selectIndex(MathUtils.random(picker.optionCount - 1));
                    var scroll = new ScrollPane(picker, skin);
                    // The create button, an ok icon above its caption, carries the listener that
                    // receives the name field, panel and picker.
                    contentDialog.addListener(new NameEntryListener(game, nameField, panel, picker));
                    var firstFocus = new FocusTouchListener(nameField, 1);
                    // Touching anywhere on the panel moves focus to the touched actor and hides
                    // the keyboard unless the name field was touched.
                    panel.addListener(firstFocus);
                    // A three-column grid: layout edges frame the middle column, which stacks the
                    // wave title, the wrapped hint, the name row and the avatar scroller (both
                    // capped at 800 px wide), then the create button; the top and bottom edges
                    // span all three columns.
                    var panelAction = new Table(skin);
                    panelAction.setFillParent(true);
                    var analyticsLayout = game.layout;
                    panelAction.add(analyticsLayout.topEdge()).colspan(3).row();
                    panelAction.add(analyticsLayout.leftEdge());
                    var confirm = game.strings.get("welcome");
                    panelAction.add(new WaveLabel(confirm, skin)).expandX().center();
                    panelAction.add(analyticsLayout.rightEdge()).row();
                    panelAction.add(analyticsLayout.leftEdge());
                    panelAction.add(root).expandX().fill().pad(5);
                    panelAction.add(analyticsLayout.rightEdge()).row();
                    panelAction.add(analyticsLayout.leftEdge());
                    panelAction.add(content).maxWidth(800).expandX().fill();
                    panelAction.add(analyticsLayout.rightEdge()).row();
                    panelAction.add(analyticsLayout.leftEdge());
                    panelAction.add(scroll).maxWidth(800).expand().fill();
                    panelAction.add(analyticsLayout.rightEdge()).row();
                    panelAction.add(analyticsLayout.leftEdge());
                    panelAction.add(contentDialog).expand().fill();
                    panelAction.add(analyticsLayout.rightEdge()).row();
                    panelAction.add(analyticsLayout.bottomEdge()).colspan(3).row();
                    panel.addActor(panelAction);
                }
            }
        }
    }
}
