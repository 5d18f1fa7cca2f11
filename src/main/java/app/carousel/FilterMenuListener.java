/*
 * Click handler behind five menu buttons; the action fixed at construction picks the path. Action
 * 0 opens the main menu dialog, 1 toggles zoom, 2 opens the category filter window, 3 the
 * favorites panel, and any other value the player-count filter. Every path first plays a click
 * sound and, when an analytics tracker is present, logs a ui_button_press event with its own
 * label. Each popup is built fresh on every click, gets the menu screen as a transition listener
 * and is shown on the screen's stage. The category window and favorites panel are also registered
 * as disposables, and the category window's dispose unloads the assets loaded here.
 */
package app.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import java.util.Arrays;
import java.util.regex.Pattern;

import app.ads2.FirebaseAnalyticsService;
import app.boot.ScreenParams;
import app.core4.AnalyticsTracker;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game2.AbstractCardGroup;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.TileSpriteFactory;
import app.games2.PieceSetChooser;
import app.game.CellUtil;
import app.game.Game;
import app.game.ChainNode;
import app.state.GameCatalog;
import catalog.Frame;

import org.welvidex.bgl.ui.widgets.ClipGroup;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.fpack.games.CategoryClickListener;
import org.welvidex.fpack.widgets.ToggleStateWidget;
import org.welvidex.fpack.widgets.WidgetFactory;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/** Handles the menu screen's options, zoom and filter buttons, selected by {@link #action}. */
public final class FilterMenuListener extends ClickListener {
    /**
     * Selects the branch in clicked: 0 to 3 have their own cases, and negative values or values
     * above 3 all reach the player-count branch.
     */
    public final int action;
    public final MenuScreen screen;

    public FilterMenuListener(MenuScreen menuScreen, int action) {
        this.action = action;
        this.screen = menuScreen;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.action) {
            case 0:
                MenuScreen menuScreen = this.screen;
                ((GameScreen) menuScreen.params).sounds.playClick();
                ScreenParams screenParams = menuScreen.params;
                GameScreen gameScreen = (GameScreen) screenParams;
                AnalyticsTracker tracker = gameScreen.tracker;
                // Analytics is optional, so every branch checks the tracker for null before
                // logging.
                if (tracker != null) {
                    ((FirebaseAnalyticsService) tracker).logEvent("ui_button_press", "menu_options", "");
                }
                // Entries are added in display order; contact is offered only when a feedback
                // sender exists, so the list holds five or six names.
                Array array = new Array(String.class);
                array.add("settings");
                array.add("credits");
                if (gameScreen.feedbackSender != null) {
                    array.add("contact");
                }
                array.add("quit");
                array.add("stats");
                array.add("privacy");
                // The Array was created with String.class, so toArray returns a real String[] and
                // this cast holds.
                String[] entries = (String[]) array.toArray();
                // The names are copied into a new array of the same length, typed as Object[] for
                // the dialog constructor.
                Object[] options = Arrays.copyOf(entries, entries.length);
                ModalBackground mainMenuDialog = new MainMenuDialog(menuScreen, gameScreen, options);
                // The screen is added as a transition listener before the dialog is shown, so it
                // also sees the opening transition.
                mainMenuDialog.transitionListeners.add(menuScreen);
                mainMenuDialog.showOnStage(menuScreen.stage);
                return;
            case 1:
                MenuScreen menuScreen2 = this.screen;
                ((GameScreen) menuScreen2.params).sounds.playClick();
                GameScreen gameScreen2 = (GameScreen) menuScreen2.params;
                AnalyticsTracker tracker2 = gameScreen2.tracker;
                // The plus icon's visibility is read before setZoom runs, so both the logged label
                // and the new zoom state come from the state at the time of the click.
                Actor plusIcon = menuScreen2.plusIcon;
                if (tracker2 != null) {
                    String zoom = plusIcon.isVisible() ? "zoom_in" : "zoom_out";
                    ((FirebaseAnalyticsService) tracker2).logEvent("ui_button_press", "menu_zoom", zoom);
                }
                // setZoom gets the inverse of the plus icon's visibility; for example, a visible
                // plus icon logs zoom_in and calls setZoom(false).
                menuScreen2.setZoom(!plusIcon.isVisible());
                return;
            case 2:
                MenuScreen menuScreen3 = this.screen;
                ((GameScreen) menuScreen3.params).sounds.playClick();
                ScreenParams screenParams2 = menuScreen3.params;
                GameScreen gameScreen3 = (GameScreen) screenParams2;
                AnalyticsTracker tracker3 = gameScreen3.tracker;
                if (tracker3 != null) {
                    ((FirebaseAnalyticsService) tracker3).logEvent("ui_button_press", "menu_categories", "");
                }
                // skin and skin2 both refer to the GameScreen skin; the title comes from the
                // screen's string bundle.
                Skin skin = gameScreen3.skin;
                I18NBundle i18NBundle = gameScreen3.strings;
                String categoryTitle = i18NBundle.get("menu.filter.category.title");
                Skin skin2 = gameScreen3.skin;
                Drawable categoryBackground = skin2.getDrawable("dark-gray");
                CategoryFilterWindow categoryWindow = new CategoryFilterWindow(menuScreen3, skin, categoryTitle, categoryBackground, gameScreen3.layout);
                AssetRequest assetRequest = GameAssets.appIcon;
                AssetManager assetStore = gameScreen3.assets;
                // The three assets are loaded here before the row code reads them with get, and
                // CategoryFilterWindow.dispose unloads the same three.
                assetRequest.loadBlocking(assetStore);
                GameAssets.chessBoardAtlas.loadBlocking(assetStore);
                GameAssets.mahjongAtlas.loadBlocking(assetStore);
                // The window is registered with the screen as a disposable; its own dispose
                // removes it from that list again.
                menuScreen3.addDisposable(categoryWindow);
                categoryWindow.addTransitionListener(menuScreen3);
                Table table = new Table(skin2);
                // Five rows are built: categories 0 to 3, plus row 4 for all games. Each row is
                // preceded by a one-pixel gray separator.
                int category = 0;
                while (category < 5) {
                    Drawable separator = skin2.newDrawable("white", Color.GRAY);
                    table.add(new Image(separator)).fill().height(1.0f).expandX().row();
                    Table categoryRow = new Table(skin2);
                    GenericPolygonBatchPool genericPolygonBatchPool = gameScreen3.batchPool;
                    // Icons by row: 0 a tilted card, 1 a mahjong tile, 2 the black chess king, 3
                    // the animals region of the skin atlas, and 4 the app icon.
                    if (category != 0) {
                        if (category == 1) {
                            AssetRequest mahjongRequest = GameAssets.mahjongAtlas;
                            TextureAtlas mahjongAtlas = (TextureAtlas) assetStore.get(mahjongRequest.fileName, mahjongRequest.type);
                            AssetRequest uiRequest = GameAssets.uiAtlas;
                            // The UI atlas is read with get but is not loaded in this method;
                            // AssetManager.get throws if an asset is not loaded, so it must
                            // already be in the manager.
                            TileSpriteFactory tileSpriteFactory = new TileSpriteFactory(genericPolygonBatchPool, gameScreen3.settings, mahjongAtlas, (TextureAtlas) assetStore.get(uiRequest.fileName, uiRequest.type));
                            // MathUtils.random(143) is inclusive at both ends, so the tile node
                            // receives a random value from 0 to 143 each time the window opens.
                            int random = MathUtils.random(143);
                            ChainNode tile = new ChainNode(random, 1);
                            SpriteActor spriteActor = new SpriteActor(tileSpriteFactory, tile);
                            // The -30 degree tilt matches the card icon in row 0; scale 0.8
                            // shrinks the tile inside its 48-unit cell.
                            spriteActor.setRotation(-30.0f);
                            spriteActor.setScale(0.8f);
                            spriteActor.setValue(0.0f);
                            // Every icon cell is 48 square with padding 2 top and bottom, 8 left
                            // and 16 right, so the text columns of all rows line up.
                            categoryRow.add(spriteActor).size(48.0f).pad(2.0f, 8.0f, 2.0f, 16.0f);
                        } else if (category == 2) {
                            AssetRequest chessRequest = GameAssets.chessBoardAtlas;
                            TextureAtlas.AtlasRegion king = ((TextureAtlas) assetStore.get(chessRequest.fileName, chessRequest.type)).findRegion("chess-black-king");
                            Image image = new Image(king);
                            image.setScaling(Scaling.fit);
                            categoryRow.add(image).size(48.0f).pad(2.0f, 8.0f, 2.0f, 16.0f);
                        } else if (category != 3) {
                            AssetRequest iconRequest = GameAssets.appIcon;
                            Texture appIcon = (Texture) assetStore.get(iconRequest.fileName, iconRequest.type);
                            Image image2 = new Image(appIcon);
                            image2.setScaling(Scaling.fit);
                            categoryRow.add(image2).size(48.0f).pad(2.0f, 8.0f, 2.0f, 16.0f);
                        } else {
                            // Index 25 selects the numbered animals region 25 in the skin atlas.
                            TextureAtlas.AtlasRegion animals = skin2.getAtlas().findRegion("animals", 25);
                            Image image3 = new Image(animals);
                            image3.setScaling(Scaling.fit);
                            categoryRow.add(image3).size(48.0f).pad(2.0f, 8.0f, 2.0f, 16.0f);
                        }
                    } else {
                        AssetRequest shaderRequest = GameAssets.cardShader;
                        // The card shader and cards atlas are not loaded in this method, so they
                        // must already be loaded or get throws.
                        ShaderProgram cardShader = (ShaderProgram) assetStore.get(shaderRequest.fileName, shaderRequest.type);
                        AssetRequest cardsRequest = GameAssets.cardsAtlas;
                        TextureAtlas cardsAtlas = (TextureAtlas) assetStore.get(cardsRequest.fileName, cardsRequest.type);
                        // The card style gets null as its fourth argument. getItem(1) supplies the
                        // group that holds the card widget, and that group is what goes into the
                        // row.
                        AbstractCardGroup abstractCardGroup = new CardStyleClassic(genericPolygonBatchPool, cardsAtlas, cardShader, null);
                        Group cardGroup = abstractCardGroup.getItem(1);
                        // CellUtil.encode(0, 0, 0, 0) gives the node value for the sample card.
                        ChainNode card = new ChainNode(CellUtil.encode(0, 0, 0, 0), 1);
                        SpriteWidget spriteWidget = new SpriteWidget(abstractCardGroup, card);
                        spriteWidget.setRotation(-30.0f);
                        spriteWidget.setSize(48.0f, 48.0f);
                        spriteWidget.setValue(0.0f);
                        cardGroup.addActor(spriteWidget);
                        categoryRow.add(cardGroup).size(48.0f).pad(2.0f, 8.0f, 2.0f, 16.0f);
                    }
                    String[] categoryKeys = menuScreen3.categoryKeys;
                    // Row 4 shows only the localized all label. Rows 0 to 3 show their category
                    // name above a list of their games' names.
                    if (category == 4) {
                        categoryRow.add(new PixelSnapLabel(i18NBundle.get("menu.filter.category.all"), skin2)).expand().center();
                    } else {
                        Table texts = new Table(skin2);
                        texts.add(new PixelSnapLabel(i18NBundle.get(categoryKeys[category]), skin2)).row();
                        StringBuilder gameNames = new StringBuilder();
                        // Indices 0 to 3 are read from both categoryGames and categoryKeys, so
                        // each array needs at least four entries.
                        for (String gameId : menuScreen3.categoryGames[category]) {
                            // A separator is added before every name except the first; three games
                            // give "A, B, C".
                            if (gameNames.length() > 0) {
                                gameNames.append(", ");
                            }
                            String gameName = gameScreen3.gameState.bundle.get(gameId);
                            // names may be split over several lines; list them on one line
                            Pattern compile = Pattern.compile("\n");
                            // Each newline becomes a space; for example, "Spider\nSolitaire"
                            // becomes "Spider Solitaire".
                            String singleLine = compile.matcher(gameName).replaceAll(" ");
                            gameNames.append(singleLine);
                        }
                        // The game list uses the smaller small-11 label style, under the
                        // default-style category name.
                        PixelSnapLabel pixelSnapLabel = new PixelSnapLabel(gameNames.toString(), skin2, "small-11");
                        pixelSnapLabel.setWrap(true);
                        // The fixed 300 width makes the
                        // wrapped list break lines instead of widening the window.
                        pixelSnapLabel.setAlignment(Align.left);
                        texts.add(pixelSnapLabel).expand().fill().width(300.0f).row();
                        categoryRow.add(texts).expand().fill();
                    }
                    // the last row ("all") carries no category key
                    String categoryKey = category < 4 ? categoryKeys[category] : null;
                    // Tapping anywhere in the row passes the screen, the window and the row's key,
                    // or null for row 4, to CategoryClickListener.
                    categoryRow.addListener(new CategoryClickListener(menuScreen3, categoryWindow, categoryKey));
                    // Each row expands and fills the table width, so its whole area is tappable.
                    table.add(categoryRow).expand().fill().row();
                    category++;
                }
                ScrollPane scrollPane = new ScrollPane(table, skin2);
                // Horizontal scrolling is disabled and vertical scrolling enabled. The scrollbars
                // sit beside the content rather than over it and stay visible.
                scrollPane.setScrollingDisabled(true, false);
                scrollPane.setScrollbarsOnTop(false);
                scrollPane.setFadeScrollBars(false);
                ((Table) categoryWindow.choices).add(scrollPane).fill().expandX().colspan(2).row();
                // The window is shown only after the scroll pane has been added to its choices
                // table.
                categoryWindow.showOnStage(menuScreen3.stage);
                return;
            case 3:
                MenuScreen menuScreen4 = this.screen;
                ((GameScreen) menuScreen4.params).sounds.playClick();
                GameScreen gameScreen4 = (GameScreen) menuScreen4.params;
                AnalyticsTracker tracker4 = gameScreen4.tracker;
                if (tracker4 != null) {
                    ((FirebaseAnalyticsService) tracker4).logEvent("ui_button_press", "menu_favorites", "");
                }
                Skin skin3 = gameScreen4.skin;
                I18NBundle i18NBundle2 = gameScreen4.strings;
                String favoritesTitle = i18NBundle2.get("menu.filter.favorites.title");
                Drawable favoritesBackground = gameScreen4.skin.getDrawable("dark-gray");
                // The favorites panel uses the same dark-gray background and screen layout as the
                // category window.
                MenuPanel menuPanel = new MenuPanel(menuScreen4, skin3, favoritesTitle, favoritesBackground, gameScreen4.layout);
                // Registered as a disposable like the category window; it also listens for
                // transitions.
                menuScreen4.addDisposable(menuPanel);
                menuPanel.addTransitionListener(menuScreen4);
                Table table4 = new Table(skin3);
                Drawable topSeparator = skin3.newDrawable("white", Color.GRAY);
                // The separator spans all three columns of a row: icon, game name and toggle.
                table4.add(new Image(topSeparator)).fill().height(1.0f).expandX().colspan(3).row();
                Frame gameState = gameScreen4.gameState;
                // One row is built for each game in the catalog, in catalog order.
                Array.ArrayIterator iterator = ((Array) ((GameCatalog) gameState.catalog).games).iterator();
                AssetManager assetStore2 = gameScreen4.assets;
                while (iterator.hasNext()) {
                    Game gameInfo = (Game) iterator.next();
                    String gameId = gameInfo.name;
                    AssetRequest iconAsset = GameAssets.iconAsset(gameId);
                    // Each game's icon is requested by its game name and loaded before get reads
                    // it.
                    iconAsset.loadBlocking(assetStore2);
                    Group iconGroup = new Group();
                    iconGroup.setSize(48.0f, 48.0f);
                    Texture gameIcon = (Texture) assetStore2.get(iconAsset.fileName, iconAsset.type);
                    Image image4 = new Image(gameIcon);
                    Drawable starDrawable = skin3.getDrawable("star-gold");
                    // The gold star is given the game id and laid over the icon's top-left corner
                    // at (-8, 30) with size 24.
                    Actor favoriteStar = new VisibilityImage2(menuScreen4, gameId, starDrawable);
                    image4.setSize(48.0f, 48.0f);
                    iconGroup.addActor(image4);
                    iconGroup.addActor(favoriteStar);
                    favoriteStar.setPosition(-8.0f, 30.0f);
                    favoriteStar.setSize(24.0f, 24.0f);
                    table4.add(iconGroup).size(48.0f).pad(2.0f).padLeft(16.0f).spaceLeft(16.0f);
                    // The toggle images come from the skin asset held in the asset manager, not
                    // from skin3.
                    AssetRequest skinRequest = GameAssets.skin;
                    Skin skin4 = (Skin) assetStore2.get(skinRequest.fileName, skinRequest.type);
                    Drawable equalDrawable = skin4.getDrawable("equal");
                    Image image5 = new Image(equalDrawable);
                    Drawable okDrawable = skin4.getDrawable("icon-ok");
                    Image image6 = new Image(okDrawable);
                    Drawable cancelDrawable = skin4.getDrawable("icon-cancel");
                    Image image7 = new Image(cancelDrawable);
                    // Layout of the 88 by 32 toggle: cancel icon at x 0, ok icon at x 48, each 40
                    // square. The 70 by 16 equal bar at (8, 6) is added first, so it is drawn
                    // beneath both icons.
                    ToggleStateWidget toggleStateWidget = new ToggleStateWidget(assetStore2, image6, image7);
                    // The toggle and the game-name label each get a ToggleClickListener for the
                    // same toggle, so tapping the name also acts on the toggle.
                    toggleStateWidget.addListener(new ToggleClickListener(gameScreen4.sounds, toggleStateWidget));
                    toggleStateWidget.setSize(88.0f, 32.0f);
                    image5.setSize(70.0f, 16.0f);
                    image6.setSize(40.0f, 40.0f);
                    image7.setSize(40.0f, 40.0f);
                    image5.setPosition(8.0f, 6.0f);
                    image7.setPosition(0.0f, 0.0f);
                    image6.setPosition(48.0f, 0.0f);
                    toggleStateWidget.addActor(image5);
                    toggleStateWidget.addActor(image6);
                    toggleStateWidget.addActor(image7);
                    // The game name is looked up in the catalog's bundle, not in the screen's
                    // strings bundle.
                    String gameName = ((I18NBundle) gameState.bundle).get(gameInfo.name);
                    Pattern compile2 = Pattern.compile("\n");
                    String singleLine = compile2.matcher(gameName).replaceAll(" ");
                    PixelSnapLabel pixelSnapLabel2 = new PixelSnapLabel(singleLine, skin3);
                    pixelSnapLabel2.setAlignment(Align.left);
                    pixelSnapLabel2.addListener(new ToggleClickListener(gameScreen4.sounds, toggleStateWidget));
                    table4.add(pixelSnapLabel2).padLeft(10.0f).fill().expandX();
                    // Checked means favorite: a game is checked unless its id is in the
                    // unfavorites list, compared with equals because identity is false.
                    toggleStateWidget.setChecked(!gameScreen4.settings.unfavorites.contains(gameId, false));
                    // ToggleListener is attached only after the initial checked state is set and
                    // is given the game id, which ties later changes to this game.
                    toggleStateWidget.addListener(new ToggleListener(menuScreen4, gameId));
                    table4.add(toggleStateWidget).pad(2.0f).center().padLeft(6.0f);
                    table4.row();
                    // Each row ends with a full-width gray separator, so the list opens and closes
                    // with a line.
                    table4.add(new Image(skin3.newDrawable("white", Color.GRAY))).fill().height(1.0f).expandX().colspan(3).row();
                }
                // The list scrolls in the same way as the category window: vertical only, with
                // scrollbars that stay visible.
                ScrollPane scrollPane2 = new ScrollPane(table4, skin3);
                scrollPane2.setScrollingDisabled(true, false);
                scrollPane2.setScrollbarsOnTop(false);
                scrollPane2.setFadeScrollBars(false);
                Table panelContent = (Table) menuPanel.choices;
                panelContent.add(scrollPane2).fill().expandX().colspan(2).row();
                // A one-pixel white line separates the scrolling list from the question text and
                // buttons below it.
                panelContent.add(new Image(skin3.getDrawable("white"))).fill().height(1.0f).expandX().colspan(2).row();
                PixelSnapLabel pixelSnapLabel3 = new PixelSnapLabel(i18NBundle2.get("menu.filter.favorites.text"), skin3);
                pixelSnapLabel3.setAlignment(Align.center);
                panelContent.add(pixelSnapLabel3).center().expandX().colspan(2).pad(10.0f, 2.0f, 2.0f, 2.0f).row();
                // No sits in the left column and yes in the right. Yes gets action 0, which turns
                // the favorites filter on, and no gets action 1, which turns it off.
                Actor noButton = WidgetFactory.createIconWithCaption(assetStore2, "icon-cancel", i18NBundle2.get("menu.filter.favorites.no"));
                Actor yesButton = WidgetFactory.createIconWithCaption(assetStore2, "icon-ok", i18NBundle2.get("menu.filter.favorites.yes"));
                yesButton.addListener(new ConfirmClickListener(menuScreen4, menuPanel, 0));
                noButton.addListener(new ConfirmClickListener(menuScreen4, menuPanel, 1));
                panelContent.add(noButton).center().expand();
                panelContent.add(yesButton).center().expand();
                menuPanel.showOnStage(menuScreen4.stage);
                return;
            default:
                MenuScreen menuScreen5 = this.screen;
                ((GameScreen) menuScreen5.params).sounds.playClick();
                GameScreen gameScreen5 = (GameScreen) menuScreen5.params;
                AnalyticsTracker tracker5 = gameScreen5.tracker;
                if (tracker5 != null) {
                    ((FirebaseAnalyticsService) tracker5).logEvent("ui_button_press", "menu_nplayers", "");
                }
                Skin skin5 = gameScreen5.skin;
                I18NBundle i18NBundle3 = gameScreen5.strings;
                String playersTitle = i18NBundle3.get("menu.filter.players.title");
                Drawable playersBackground = gameScreen5.skin.getDrawable("dark-gray");
                // The player filter uses a plain PieceSetChooser with the screen as its transition
                // listener.
                PieceSetChooser pieceSetChooser2 = new PieceSetChooser(skin5, playersTitle, playersBackground, gameScreen5.layout);
                pieceSetChooser2.addTransitionListener(menuScreen5);
                Table table5 = new Table(skin5);
                Table table6 = new Table(skin5);
                // table5 holds the minimum row and table6 the maximum row, each starting with its
                // fixed label.
                table5.add(new PixelSnapLabel("Min : ", skin5));
                table6.add(new PixelSnapLabel("Max : ", skin5));
                int players = 0;
                while (players < 6) {
                    // players is incremented at the top of the loop, so the groups cover counts 1
                    // to 6.
                    players++;
                    // Each count is built twice: column 0 for the minimum row and column 1 for the
                    // maximum row.
                    for (int column = 0; column < 2; column++) {
                        PreferredSizeGroup preferredSizeGroup = new PreferredSizeGroup();
                        for (int figure = 0; figure < players; figure++) {
                            Image image8 = new Image(skin5.getDrawable("player-boy"));
                            // Each figure is scaled to 30% of its drawable's preferred size.
                            image8.setSize(image8.getPrefWidth() * 0.3f, image8.getPrefHeight() * 0.3f);
                            // Figures are spaced 0.4 of a figure width apart and shifted right
                            // half a step per missing figure. With 6 players the offset is 0; with
                            // 1 player it is 2.5 steps, which is one full figure width.
                            image8.setPosition(((6 - players) * 0.5f + figure) * image8.getWidth() * 0.4f, 10.0f);
                            preferredSizeGroup.addActor(image8);
                        }
                        // The count label uses the default-gray-back style.
                        PixelSnapLabel countLabel = new PixelSnapLabel(Integer.toString(players), skin5, "default-gray-back");
                        countLabel.setAlignment(Align.center);
                        // The number sits centered across the group's
                        // preferred width, over the figures.
                        countLabel.setSize(preferredSizeGroup.getPrefWidth(), countLabel.getPrefHeight());
                        preferredSizeGroup.addActor(countLabel);
                        if (column == 0) {
                            table5.add(preferredSizeGroup);
                            // Each group's listener carries the count it shows; for example, the
                            // third group of the minimum row passes 3 to MinPlayersListener.
                            preferredSizeGroup.addListener(new MinPlayersListener(menuScreen5, players));
                        } else {
                            table6.add(preferredSizeGroup);
                            preferredSizeGroup.addListener(new MaxPlayersListener(menuScreen5, players));
                        }
                    }
                }
                // A new TextureRegion copies the equal region, so narrowing it leaves the skin's
                // region unchanged.
                TextureRegion drawableWrapper = new TextureRegion(skin5.getAtlas().findRegion("equal"));
                float top = drawableWrapper.getU();
                float bottom = drawableWrapper.getU2();
                // keep only the band from 10% to 70% of the region's height
                drawableWrapper.setU(0.1f * bottom + 0.9f * top);
                // U is the horizontal texture coordinate. With u 0.0 and u2 1.0, the result is u
                // 0.1 and u2 0.7.
                drawableWrapper.setU2(bottom * 0.7f + top * 0.3f);
                TextureRegionDrawable clipDrawable = new TextureRegionDrawable(drawableWrapper);
                Image image9 = new Image(clipDrawable);
                Image image10 = new Image(skin5.getDrawable("ui-marker"));
                Image image11 = new Image(skin5.getDrawable("ui-marker"));
                // Both markers rotate about their centers, and only image10 is turned 180 degrees,
                // so the two point in opposite directions.
                image10.setOrigin(Align.center);
                image11.setOrigin(Align.center);
                image10.setRotation(180.0f);
                // The clip group is built with the screen and the minimum-row table, and holds the
                // narrowed bar and both markers.
                ClipGroup clipGroup = new ClipGroup(menuScreen5, table5);
                clipGroup.addActor(image9);
                clipGroup.addActor(image10);
                clipGroup.addActor(image11);
                Table chooserContent = (Table) pieceSetChooser2.choices;
                chooserContent.add(table5).fill().expandX().colspan(2).pad(5.0f).row();
                // The clip group's row is given zero height, so it takes no layout space between
                // the minimum and maximum rows.
                chooserContent.add(clipGroup).height(0.0f).fill().expandX().colspan(2).row();
                chooserContent.add(table6).fill().expandX().colspan(2).pad(5.0f).padBottom(10.0f).row();
                // toFront makes the clip group the last child of its parent, so it draws over both
                // tables.
                clipGroup.toFront();
                String noText = i18NBundle3.get("menu.filter.players.no");
                AssetManager assetStore3 = gameScreen5.assets;
                Actor playersNoButton = WidgetFactory.createIconWithCaption(assetStore3, "icon-cancel", noText);
                Actor playersYesButton = WidgetFactory.createIconWithCaption(assetStore3, "icon-ok", i18NBundle3.get("menu.filter.players.yes"));
                // Yes gets action 0 and no gets action 1; both act on the same chooser.
                playersYesButton.addListener(new PopupButtonListener(menuScreen5, pieceSetChooser2, 0));
                playersNoButton.addListener(new PopupButtonListener(menuScreen5, pieceSetChooser2, 1));
                chooserContent.add(playersNoButton).center().expand();
                chooserContent.add(playersYesButton).center().expand();
                // The chooser is shown only after every row and button is in place.
                pieceSetChooser2.showOnStage(menuScreen5.stage);
                return;
        }
    }
}
