/*
 * Builds a full-screen modal with a scrollable privacy notice and a fixed accept button below a
 * one-pixel divider. The notice holds a title, HTML sections, a crash-report checkbox and, in some
 * cases, an ads consent row. Everything is assembled in the constructor. The accept button's
 * MultiClickListener receives the checkbox, this panel and two of the HTML widgets.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import app.core4.AssetRequest;
import app.core4.Layout;
import app.font.PixelSnapLabel;
import app.html.HtmlWidget;
import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 Full-screen privacy notice with its consent options.
 */
public class PrivacyPanel extends ModalBackground {

    public PrivacyPanel(GameScreen context) {
        super(context.skin.getDrawable("black"));
        Skin skin = context.skin;
        state = 2;
        setFillParent(true);
        // Group.clear drops the children, actions and listeners present after the ModalBackground
        // constructor, before the panel's own layout is added.
        clear();

        I18NBundle strings = context.strings;
        Label titleLabel = new WaveLabel(strings.get("privacy.title"), skin);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        HtmlWidget baseText = new HtmlWidget(new HtmlIconResolver(context, true));
        baseText.setFont(skin.getFont("normal"));
        baseText.setHtml(strings.get("privacy.base"));
        HtmlWidget adsText = new HtmlWidget(new HtmlIconResolver(context, true));
        adsText.setFont(skin.getFont("normal"));
        adsText.setHtml(strings.get("privacy.ads"));
        HtmlWidget defaultText = new HtmlWidget(new HtmlIconResolver(context, true));
        defaultText.setFont(skin.getFont("normal"));
        defaultText.setHtml(strings.get("privacy.default"));

        Button crashlyticsCheckbox = new CheckBox(strings.get("privacy.checkbox.crashlytics"), skin);
        GameSettings settings = context.settings;
        // The checkbox starts from the stored crash-report setting.
        crashlyticsCheckbox.setChecked(settings.crashReportEnabled);

        Actor btnok = WidgetFactory.createIconWithCaption(context.assets, "icon-ok", strings.get("privacy.accept"));

        Table buttonTable = new Table();
        // Empty expanding cells on both sides keep the button centered.
        buttonTable.add().expand();
        buttonTable.add(btnok).center().expand();
        buttonTable.add().expand();

        // Content Table
        Table innerTable = new Table(skin);
        innerTable.add(titleLabel).expandX().fill().row();
        innerTable.add(baseText).pad(32, 32, 0, 32).expandX().fill().row();
        innerTable.add(crashlyticsCheckbox).pad(0, 0, 8, 0f).expandX().fill().row();

        // The ads text and the locked consent row are shown only when the user is not ad-free,
        // this is not a new install and privacy has already been processed; adsText is built in
        // every case.
        if (!context.preferences.isAdFree() && !settings.newInstall && settings.privacyProcessed) {
            innerTable.add(adsText).pad(32, 32, 0, 32).expandX().fill().row();
            AssetRequest skinAsset = GameAssets.skin;
            Image icon = new Image(((Skin) context.assets.get(skinAsset.fileName, skinAsset.type)).getDrawable("lock"));
            icon.setOrigin(Align.center);
            icon.setName("icon");
            Label notice = new PixelSnapLabel(strings.get("privacy.ads.consent"), skin);
            notice.setAlignment(Align.left);
            Table table = new Table();
            // The lock icon is fixed at 32 by 44 and pushed right, next to the left-aligned
            // notice.
            table.add(icon).expand().center().right().padRight(10).size(32, 44);
            table.add(notice).expand().fill();
            // The whole row, not just the icon, carries the LockedOverlayListener.
            table.addListener(new LockedOverlayListener(context, 1));
            innerTable.add(table).pad(32, 32, 0, 32).expandX().fill().row();
        }
        innerTable.add(defaultText).pad(32, 32, 0, 32).expandX().fill().row();
        // A trailing empty cell takes the spare height so short content stays at the top.
        innerTable.add().expand();

        ScrollPane scrollPane = new ScrollPane(innerTable, skin);
        // Only vertical scrolling is allowed, and the scroll bars stay visible instead of fading
        // out.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        btnok.addListener(new MultiClickListener(context, crashlyticsCheckbox, this, baseText, defaultText, 2));

        // Main table
        Table mainTable = new Table(skin);
        mainTable.setFillParent(true);
        Layout layout = context.layout;
        // Three-column grid: layout edge actors span the top and bottom rows and flank the scroll
        // pane row and the button row on the left and right.
        mainTable.add(layout.topEdge()).colspan(3).row();
        mainTable.add(layout.leftEdge());
        mainTable.add(scrollPane).expand().fill();
        mainTable.add(layout.rightEdge()).row();
        // A one-pixel white divider across all three columns separates the scrolling content from
        // the fixed button row.
        mainTable.add(new Image(skin.getDrawable("white"))).expandX().height(1).fill().colspan(3).row();
        mainTable.add(layout.leftEdge());
        mainTable.add(buttonTable).pad(32).expandX().fill();
        mainTable.add(layout.rightEdge()).row();
        mainTable.add(layout.bottomEdge()).colspan(3).row();

        addActor(mainTable);
    }
}
