/*
 * Builds two scene2d widgets from a GameScreen's skin and assets: a dialog with a centred, wrapped
 * message above an OK button, and a modal backdrop holding a 64-unit spinner. Both use the skin's
 * dark-gray drawable as background.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.FixedSizeActor;
import org.welvidex.fpack.widgets.WidgetFactory;

import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import app.lobby.ConfirmClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * The app context's message dialog (a text with an OK button) and its modal "please wait"
 * overlay.
 */
public final class DialogFactory {
    /**
     * Holds only statics, so it is never instantiated.
     */
    private DialogFactory() {
    }

    /**
     * The 360 minimum width gives the wrapped label a width to break against, and row() puts the
     * OK button on its own row. Nothing here shows the dialog; the caller must add it.
     */
    public static PieceSetChooser createDialog(GameScreen gameScreen, String title, String text, Runnable onConfirm) {
        Skin skin = gameScreen.skin;
        PieceSetChooser dialog = new PieceSetChooser(skin, title, skin.getDrawable("dark-gray"), gameScreen.layout);
        Label label = new PixelSnapLabel(text, gameScreen.skin);
        label.setAlignment(Align.center);
        label.setWrap(true);
        Table table = (Table) dialog.choices;
        table.add(label).minWidth(360.0f).pad(4.0f).center().row();
        Actor okButton = WidgetFactory.createLocalizedIconWithCaption(gameScreen.assets, gameScreen.strings, "icon-ok", "ok");
        okButton.addListener(new ConfirmClickListener(gameScreen, dialog, onConfirm, 1));
        table.add(okButton).center();
        return dialog;
    }

    /**
     * The spinner fills the overlay, but Scaling.none keeps its drawing at its own size instead of
     * stretching it.
     */
    public static ModalBackground createLoadingOverlay(GameScreen gs) {
        Skin skin = gs.skin;
        ModalBackground holder = new ModalBackground(skin.getDrawable("dark-gray"));
        FixedSizeActor loadingView = WidgetFactory.createSpinner(gs.assets, 64);
        loadingView.setFillParent(true);
        loadingView.setScaling(Scaling.none);
        holder.addActor(loadingView);
        return holder;
    }
}
