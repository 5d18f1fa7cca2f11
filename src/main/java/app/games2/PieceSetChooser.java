/*
 * One modal class serves three unrelated roles, chosen by the constructor and recorded in mode: a
 * piece-set chooser for chess, an HTML content popup and a titled panel. The generic fields extra,
 * choices and body hold different objects per mode. act, layout and dispose branch on mode before
 * casting those fields, so each field may only be read as the type its mode stores.
 */
package app.games2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.core4.AssetRequest;
import app.core4.Layout;
import app.font.PixelSnapLabel;
import app.html.HtmlWidget;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import org.welvidex.bgl.ui.games.GameCallback;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.HtmlIconResolver;

public class PieceSetChooser extends ModalBackground implements GameCallback {

    // Selects which constructor built this instance: 0 piece sets, 1 html content, 2 titled panel
    public final int mode;
    /**
     * Holds the ChessGame in mode 0, the Layout helper in mode 2 and the onDispose Runnable in
     * mode 1.
     */
    public final Object extra;
    /**
     * Holds the AtlasRegion array in mode 0, the content Table in mode 2 and the HtmlIconResolver
     * in mode 1.
     */
    public final Object choices;
    /**
     * A Table in modes 0 and 2, the HtmlWidget in mode 1.
     */
    public final WidgetGroup body;
    /** The ChessGame of mode 0 and the content table of mode 2 under the names their readers use. */
    public Object callback;
    public Object content;

    public PieceSetChooser(ChessGame chessGame, AtlasRegion[] choices) {
        super(chessGame.context.skin.getDrawable("dark-gray"));
        mode = 0;
        extra = chessGame;
        this.choices = choices;
        callback = chessGame;
        setTransform(true);

        final Label placeHolder = new PixelSnapLabel("", chessGame.context.skin);
        placeHolder.setAlignment(Align.center);

        body = new Table(chessGame.context.skin);
        body.setTransform(true);
        ((Table) body).setBackground(chessGame.context.skin.getDrawable("burn-thin-frame"));

        ((Table) body).defaults().pad(10);
        ((Table) body).add(placeHolder).expand().fill();

    }

    public PieceSetChooser(Skin skin, String title, Drawable background, Layout layoutHelper) {
        super(null);
        mode = 2;
        extra = layoutHelper;
        // A null background keeps whatever super(null) left in place.
        if (background != null) {
            this.background = background;
        }
        choices = new Table(skin);
        ((Table) choices).defaults().left();
        ((Table) choices).setBackground(skin.getDrawable("gray"));
        content = choices;
        body = new Table(skin);
        ((Table) body).setBackground(skin.getDrawable("burn-thin-frame"));
        // With a title, a centred label and a 1-pixel white rule sit above the content table.
        if (title != null) {
            Label label = new PixelSnapLabel(title, skin);
            label.setAlignment(Align.center);
            ((Table) body).add(label).center().pad(5).padBottom(10).expandX().center().row();
            ((Table) body).add(new Image(skin.getDrawable("white"))).fill().height(1).expandX().row();
        }
        ((Table) body).add((Actor) choices).expand().fill().pad(5).row();
        addActor(body);
    }

    public PieceSetChooser(Drawable background, HtmlIconResolver iconResolver, HtmlWidget content, Runnable onDispose) {
        super(background);
        mode = 1;
        choices = iconResolver;
        body = content;
        extra = onDispose;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        if (mode == 0) {
            CoroutineUtilsKt.fitRotatedToStage(this);
        }
    }

    @Override
    public final void layout() {
        // Modes 0 and 1 use the base layout; only mode 2 sizes and centres body itself.
        if (mode != 2) {
            super.layout();
            return;
        }
        float parentWidth = getWidth();
        float parentHeight = getHeight();

        Table table = (Table) body;
        // pack runs first so the preferred sizes read below are current.
        table.pack();

        // Use the helper's area when attached to a stage, else a fixed 16px margin
        Layout layoutHelper = (Layout) extra;
        Rectangle area;
        if (layoutHelper != null && getStage() != null) {
            area = layoutHelper.toStageBounds(getStage());
        } else {
            area = new Rectangle(16, 16, parentWidth - 32, parentHeight - 32);
        }

        // Example: a 400x300 parent with no helper gives the area (16, 16, 368, 268). A table
        // preferring 500x100 becomes 368x100, centred at (200, 150).
        table.setSize(Math.min(table.getPrefWidth(), area.width), Math.min(table.getPrefHeight(), area.height));
        table.setPosition(area.width / 2 + area.x, area.height / 2 + area.y, Align.center);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the HTML mode owns resources here. Each pending icon load is unloaded and the list
        // is cleared, the widget is disposed, then onDispose runs if one was given.
        if (mode != 1) {
            return;
        }
        HtmlIconResolver iconResolver = (HtmlIconResolver) choices;
        for (int i = 0; i < iconResolver.pendingLoads.size; i++) {
            ((AssetRequest) iconResolver.pendingLoads.get(i)).unload(iconResolver.context.assets);
        }
        iconResolver.pendingLoads.clear();
        ((HtmlWidget) body).dispose();
        Runnable onDispose = (Runnable) extra;
        if (onDispose != null) {
            onDispose.run();
        }
    }

}
