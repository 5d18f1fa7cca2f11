package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import app.html.HtmlWidget;
import app.game.Game;
import org.welvidex.bgl.ui.widgets.CompositeLifecycle;
import app.core4.AssetRequest;
import app.core4.Layout;

/**
 * Resolves image references for the {@link HtmlWidget}:
 * <ul>
 *   <li>{@code gameicon:<name>} — the icon of the game with that name.</li>
 *   <li>{@code icon-app} — the application icon.</li>
 *   <li>any other string — a named drawable from the skin.</li>
 * </ul>
 *
 * <p>When {@code retainIcons} is true, every game icon asset loaded here is kept
 * in {@link #pendingLoads}.
 *
 * <p>Also provides the static {@link #showIconDialog} that shows an HTML text in a dialog.
 */
public final class HtmlIconResolver {
    public final ObjectMap iconCache = new ObjectMap<>();
    public final Array pendingLoads = new Array<>();
    public final GameScreen context;
    public final boolean retainIcons;


    /**
     * Shows a full-screen dialog that renders {@code docHtml} in a scroll pane,
     * with a play button below it.
     *
     * @param screen      The game screen
     * @param stage      The game stage
     * @param stageLifecycle   The lifecycle handed to the dialog
     * @param docHtml     The HTML text to render
     * @param callback    The callback handed to the dialog
     */
    public static void showIconDialog(final GameScreen screen, com.badlogic.gdx.scenes.scene2d.Stage stage, final CompositeLifecycle stageLifecycle, final String docHtml, final Runnable callback) {

        // icons loaded for the dialog are retained
        final HtmlIconResolver iconResolver = new HtmlIconResolver(screen, true);
        // The resolver is passed in, so every image reference in docHtml goes through
        // resolveImage.
        final HtmlWidget widget = new HtmlWidget(iconResolver);
        widget.setFont(screen.skin.getFont("normal"));
        widget.setHtml(docHtml);

        // --- dialog body: vertically-scrollable container ------------------
        final ScrollPane scrollPane = new ScrollPane(widget, screen.skin);
        // Horizontal scrolling is disabled and vertical scrolling stays on, so the text wraps to
        // the pane's width.
        scrollPane.setScrollingDisabled(true, false);

        final PieceSetChooser chooser = new PieceSetChooser(screen.skin.getDrawable("heavy-gray"), iconResolver, widget, callback);
        chooser.addTransitionListener(stageLifecycle);
        chooser.setFillParent(true);

        final Actor btnOk = WidgetFactory.createLocalizedIconWithCaption(screen.assets, screen.strings, "icon-play", "play");
        btnOk.addListener(new DialogButtonListener(screen, chooser, 0));

        final Table content = new Table();
        content.setFillParent(true);

        final Layout frame = screen.layout;

        // Three-column grid: the frame edges surround the scroll pane in the first band and the
        // play button in the second.
        content.add(frame.topEdge()).colspan(3).row();
        content.add(frame.leftEdge());
        content.add(scrollPane).pad(8f).expand().fill();
        content.add(frame.rightEdge()).row();
        // A 1-pixel white rule across all three columns separates the text from the button.
        content.add(new Image(screen.skin.getDrawable("white"))).expandX().height(1f).fill().colspan(3).row();
        content.add(frame.leftEdge());
        content.add(btnOk).center().expand().pad(5f);
        content.add(frame.rightEdge()).row();
        content.add(frame.bottomEdge()).colspan(3).row();

        chooser.addActor(content);
        chooser.showOnStage(stage);
    }

    public HtmlIconResolver(GameScreen context, boolean retainIcons) {
        this.context = context;
        this.retainIcons = retainIcons;
    }

    /** Resolves an image reference via the {@code gameicon:}, {@code icon-app}, or skin-name scheme. */
    public final Drawable resolveImage(String idref) {
        if (idref.startsWith("gameicon:")) {
            // 9 is the length of "gameicon:", so "gameicon:chess" yields "chess".
            final String docName = idref.substring(9);
            final Game g = context.gameState.get(docName);
            if (g == null) {
                com.badlogic.gdx.Gdx.app.error("HtmlResolver", "Icon not found : '" + idref + "'");
                // An unknown game gives a white drawable with alpha 0, so the document still lays
                // out, with an invisible image where the icon would be.
                return context.skin.newDrawable("white", 1, 1, 1, 0);
            }

            final com.badlogic.gdx.assets.AssetManager manager = context.assets;

            final String gameName = g.name;
            // Only with retainIcons is the icon loaded here, blocking, and its request kept in
            // pendingLoads. Otherwise the icon is only fetched from the manager.
            if (retainIcons) {
                final AssetRequest iconAsset = GameAssets.iconAsset(gameName);
                iconAsset.loadBlocking(manager);
                pendingLoads.add(iconAsset);
            }

            final com.badlogic.gdx.graphics.Texture thumb = (com.badlogic.gdx.graphics.Texture) GameAssets.iconAsset(gameName).get(manager);
            return new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(thumb));

        } else if (idref.startsWith("icon-app")) { // Application logo
            final com.badlogic.gdx.graphics.Texture tex = (com.badlogic.gdx.graphics.Texture) GameAssets.appIcon.get(context.assets);
            return new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(tex));
        }

        // Any other string is taken as the name of a skin drawable.
        return context.skin.getDrawable(idref);
    }
}
