/*
 * Holds the shared services of a game app screen and restores, rescales and saves its persistent
 * state. The constructor wires the collaborators, loads each game icon's encrypted leaderboard
 * from preferences and registers the font configurations. rescaleFonts later rebuilds those fonts
 * in the skin for a display scale and swaps them into the widget styles that used the old ones.
 * persist writes settings, sound, player profiles, per-game values, game histories and
 * leaderboards under names built from saveKey, including the leaderboard preferences the
 * constructor reads. dispose releases owned resources and belongs after any final persist.
 */
package app.game2;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import java.nio.IntBuffer;
import java.util.Map;
import java.util.UUID;

import org.welvidex.bgl.ui.widgets.FireworkPalette;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.GenericPolygonBatchPool;

import achievements.Achievement;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.ads2.AdMobService;
import app.ads2.LiteManager;
import app.ads2.MusicSettings;

import app.game.CellUtil;
import app.game.GameHistory;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;

import app.games.AnchorLayout;

import app.lobby.NetworkManager;
import app.lobby.NotificationStack;

import app.nearby.NearbyManager;

import background.Background;
import background.BackgroundConfig;

import crypto.CryptoUtils;

import app.storage.BitArray;
import com.badlogic.gdx.files.FileHandle;

import app.font.ActivityHolder;
import app.font.ScalableFont;
import app.font.DpiBitmapFontManager;
import app.font.FontConfig;


import catalog.Frame;
import app.state.GameCatalog;

import loaders.FontLoader;

import locale.Locale2;

import icons.GameIcon;

import app.boot.ScreenParams;

import app.core4.AdSettings;
import app.core4.ListState;
import app.core4.PaddingLayout;
import app.core4.PreferencesStore;
import app.core4.ScreenAreaLayout;

import prefs.Preferences;


/**
 * Extends ScreenParams with the services one running game app needs; every field is final and set
 * once in the constructor, so no collaborator can be swapped afterwards.
 */
public final class GameScreen extends ScreenParams implements Disposable {

    /**
     * Base name of every preference file used here: saveKey itself for settings and players, plus
     * ".leaderboards" for scores, plus "." and a game name for per-game values, and that plus
     * ".history" for histories.
     */
    public final String saveKey;

    public final PreferencesStore preferenceStore;

    public final Frame gameState;
    public final GameSettings settings;
    public final ListState soundSettings;

    public final Background background;
    public final NearbyManager nearbyManager;
    public final FileHandleResolver fileResolver;
    public final GenericPolygonBatch polygonBatch;
    /**
     * Created by this class rather than passed in, and disposed in dispose together with the
     * passed-in polygonBatch.
     */
    public final GenericPolygonBatchPool batchPool;
    public final NotificationStack notifications;
    public final boolean debugMode;
    public final InstantAppDetector instantAppDetector;
    public final AdSettings adSettings;
    public final FullVersionUnlocker achievements;
    public final Flavor flavor;
    public final Locale2 errorReporter;
    public final MusicSettings musicSettings;
    public final IdleState feedbackSender;
    public final AnchorLayout uiHelper;
    /**
     * Null when no NearbyManager was supplied, so any use needs a null check; dispose checks too.
     */
    public final NetworkManager networkManager;

    public final FireworkPalette diceSkins;
    /**
     * Screen-area layout wrapped with an "Ads" padding whose top is set to the banner height in
     * the constructor.
     */
    public final PaddingLayout layout;
    public final FontLoader fontLoader;
    /**
     * Holds the font configurations registered in the constructor and the skin whose fonts and
     * styles rescaleFonts replaces.
     */
    public final DpiBitmapFontManager fontManager;
    public final LiteManager preferences;
    /**
     * Built from every game's pieces and loaded from saveKey plus ".leaderboards"; persist writes
     * it back to that same preference name.
     */
    public final Leaderboards leaderboards;


    /**
     * Copies the ScreenParams fields to the superclass, then stores collaborators, loads
     * leaderboards and registers font configs; nothing here calls generateFonts, so fonts are only
     * built when rescaleFonts runs.
     */
    public GameScreen(final BaseGame game, final ScreenParams params, final String savingKey, final Frame gameState, final GameSettings settings, final ListState soundSettings, final ActivityHolder activity, final BackgroundConfig backgroundConfig, final NearbyManager nearbyManager, final Flavor flavor, final FireworkPalette diceSkins, final FileHandleResolver fileResolver, final Locale2 errorReporter, final IdleState feedbackSender, final boolean debugMode, final AdSettings adSettings, MusicSettings musicSettings, final InstantAppDetector instantAppDetector, final LiteManager preferences, final FullVersionUnlocker achievements, final PreferencesStore preferenceStore, final GenericPolygonBatch polygonBatch) {
        super(params.name, params.game, params.assets, params.sounds, params.strings, params.skin, params.tracker, params.minWidth, params.maxWidth, params.minHeight, params.maxHeight);
        this.saveKey = savingKey;
        this.feedbackSender = feedbackSender;
        this.settings = settings;
        this.gameState = gameState;
        this.flavor = flavor;
        this.soundSettings = soundSettings;
        this.background = backgroundConfig;
        this.nearbyManager = nearbyManager;
        this.uiHelper = new AnchorLayout(this, flavor.rateUri);
        this.diceSkins = diceSkins;
        this.fileResolver = fileResolver;
        this.errorReporter = errorReporter;
        this.debugMode = debugMode;
        this.adSettings = adSettings;
        this.layout = new PaddingLayout(new ScreenAreaLayout());
        this.layout.addPadding("Ads");
        // adSettings must be an AdMobService or this cast throws ClassCastException; its banner
        // height is reserved as the top padding of the layout.
        this.layout.getPadding("Ads").top = ((AdMobService) adSettings).bannerHeight;
        this.musicSettings = musicSettings;
        this.polygonBatch = polygonBatch;
        this.instantAppDetector = instantAppDetector;
        this.achievements = achievements;
        this.preferenceStore = preferenceStore;
        this.preferences = preferences;
        this.batchPool = new GenericPolygonBatchPool();
        this.notifications = new NotificationStack();
        this.networkManager = nearbyManager == null ? null : new NetworkManager(game, this);

        // Every player profile is given the screen's skin.
        for (PlayerProfile profile : ((PlayerRegistry) gameState.players).profiles)
            profile.skin = params.skin;

        // Flattens the pieces of all games into one icon array shared by Leaderboards and the
        // manual load below.
        final Array<GameIcon> allIcons = new Array<>(GameIcon.class);
        for (app.game.Game game1 : (Array<app.game.Game>) ((GameCatalog) gameState.catalog).games) {
            allIcons.addAll(game1.pieces);
        }
        final GameIcon[] icons = allIcons.toArray();
        final Leaderboards leaderboards = this.leaderboards = new Leaderboards(icons, preferenceStore.getPreferences(savingKey + ".leaderboards"));

        final Preferences leaderboardsPref = preferenceStore.getPreferences(savingKey + ".leaderboards");
        // Maps legacy player ids to UUIDs and may be null, which the lookup below allows for.
        final ObjectMap<String, UUID> playerIds = ((PlayerRegistry) gameState.players).playerIds;

        boolean migrationRequired = false;
        try {
            // All icons are reset before reading, so an icon with no stored entry, or one that
            // decrypts to null, ends empty with hasData still true.
            for (final GameIcon icon : icons) {
                icon.scores.clear();
                icon.playerIds.clear();
                icon.hasData = true;
            }
            for (GameIcon icon : icons) {
                final String iconId = icon.id;
                // Each icon is stored under "leaderboard." plus its id as encrypted text,
                // decrypted with the key held by leaderboards.
                if (!leaderboardsPref.contains("leaderboard." + iconId))
                    continue;
                final String scores = CryptoUtils.decrypt((String) leaderboards.key, leaderboardsPref.getStringOrEmpty("leaderboard." + iconId));
                if (scores == null)
                    continue;
                // Each line has the form key=score, e.g. "abc=42" gives key "abc" and score 42; a
                // line without "=" is skipped.
                for (String scoreline : scores.split("\n")) {
                    int equals = scoreline.indexOf("=");
                    if (equals == -1)
                        continue;
                    final String key = scoreline.substring(0, equals);
                    // A malformed UUID or score throws here and only that line is lost; the
                    // remaining lines of the icon still load.
                    try {
                        UUID uid;
                        // Entries keyed by a legacy player id are mapped to the player's UUID
                        if (playerIds != null && playerIds.containsKey(key)) {
                            uid = playerIds.get(key);
                            migrationRequired = true;
                        } else
                            uid = UUID.fromString(key);

                        final int score = Integer.parseInt(scoreline.substring(equals + 1));
                        icon.putScore(uid, score);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // hasData is cleared only while no legacy id has been mapped in this load; once
                // one is, it stays true for this and every later icon.
                if (!migrationRequired)
                    icon.hasData = false;
                Gdx.app.debug("Leaderboard", "Leaderboard " + iconId + " loaded: " + scores.replaceAll("\n", " / "));
            }
        } catch (Exception e) {
            // Any failure outside the per-line handler stops loading; icons read before it keep
            // their scores and later ones stay empty.
            Gdx.app.error("Leaderboard", "Leaderboards loading failed", e);
        }

        final Array<Achievement> debugAchievements = new Array<>(Achievement.class);
        for (app.game.Game game1 : (Array<app.game.Game>) ((GameCatalog) gameState.catalog).games) {
            debugAchievements.addAll(game1.settings);
        }

        this.fontLoader = new FontLoader(savingKey);
        {
            // Printable ASCII plus the accented characters the fonts must contain
            final StringBuilder builder = new StringBuilder();
            // Appends code points 32 through 127 and then the extra accented letters and Spanish
            // punctuation; the result is the glyph set given to every config built from a font
            // file.
            for (int i = 32; i <= 127; i++) {
                builder.append(Character.toChars(i));
            }
            String extraText = "éàèçóêôùîïáéíóúüñ¿¡";
            builder.append(extraText);
            final String gamemenuGlyphs = builder.toString();
            // Normal, tiny and small fonts come from this file, the title font from the one below.
            final FileHandle defaultLocator = Gdx.files.internal("graphics/DroidSans.ttf");

            final FileHandle titleLocator = Gdx.files.internal("graphics/BlackChancery.ttf");
            final FontConfig title = new FontConfig("title-font",
                    titleLocator,
                    70, 8, gamemenuGlyphs, 1, 0, 0);
            // Title font is white at half opacity.
            title.color = new Color(1, 1, 1, 0.5f);

            // The manager builds into the screen's skin, which rescaleFonts later reads back as
            // manager.skin.
            this.fontManager = new DpiBitmapFontManager(activity, skin);
            fontManager.magFilter = 2;
            fontManager.minFilter = 2;
            fontManager.mipMapped = false;

            fontManager.fontConfigs.add(title);

            // Refers to "title-font" instead of a file, at 35 against the title's 70.
            fontManager.fontConfigs.add(new FontConfig("small-title-font", "title-font", 35, 8));

            fontManager.addFontConfig(new FontConfig("normal", defaultLocator, 17, 0f, gamemenuGlyphs, 1, 1, 1));
            fontManager.addFontConfig(new FontConfig("tiny", defaultLocator, 15, 0f, gamemenuGlyphs, 1, 0, 0));
            fontManager.addFontConfig(new FontConfig("small", defaultLocator, 11, 8f, gamemenuGlyphs, 0, 0, 0));

            // rescaleFonts divides this by the square of the scale to pick a starting page size,
            // e.g. scale 2 gives 466594 / 4 = 116648 after the int cast.
            fontManager.sizeHint = 466594;

            fontManager.debug = false;
        }
    }

    /**
     * Regenerates every configured font for a display scale and swaps the new fonts into the skin
     * and its widget styles, returning early when nothing would change.
     */
    public final void rescaleFonts(final float scale) {
        final DpiBitmapFontManager manager = fontManager;
        // Scales at or below 0.01 are ignored; NaN needs its own test because every comparison
        // with it is false and it would pass the first check.
        if (scale <= 0.01F || Float.isNaN(scale) || Float.isInfinite(scale))
            return;

        final Array<FontConfig> configs = manager.fontConfigs;
        final Skin fontSkin = manager.skin;
        final BitmapFont[] fonts = new BitmapFont[configs.size];

        // Fonts are only regenerated when one is missing or was built for another scale
        boolean outdated = false;
        // fonts keeps the current skin font for each config index; these become the previous fonts
        // whose styles are replaced at the end.
        for (int i = 0; i < configs.size; i++) {
            fonts[i] = null;
            try {
                fonts[i] = fontSkin.get(configs.get(i).id, BitmapFont.class);
            } catch (Exception e) {
                // a missing font is treated as outdated below
            }
            final BitmapFont font = fonts[i];
            if (font instanceof ScalableFont) {
                if (((ScalableFont) font).scale != scale)
                    outdated = true;
            } else {
                if (manager.debug)
                    Gdx.app.log("DPIBitmapFontManager",
                            "Skin font with id '" + configs.get(i).id
                            + "' is not initialized with a DPIBitmapFont. This can cause bug on initial rendering.");
                outdated = true;
            }
        }
        // Nothing is rebuilt when every configured font is already a ScalableFont at exactly this
        // scale.
        if (!outdated)
            return;

        boolean changed = false;
        // The |= operator does not short-circuit, so updateScale runs on every config even after
        // one reports a change; if none changed, the old fonts stay in place.
        for (int i = 0; i < configs.size; i++)
            changed |= configs.get(i).updateScale(scale);
        if (!changed)
            return;

        // The GL maximum texture size is queried once, cached on the manager and never taken below
        // 1024; the query needs a current GL context.
        if (manager.maxTextureSize <= 0) {
            final IntBuffer buffer = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
            manager.maxTextureSize = Math.max(1024, buffer.get(0));
        }

        final BitmapFont.BitmapFontData[] fontData = new BitmapFont.BitmapFontData[configs.size];
        final int hint = manager.sizeHint;
        // A positive hint resets the page to 1 by 1 and lets fitPageSize size it from hint / scale
        // squared, e.g. scale 0.5 gives 466594 / 0.25 = 1866376; without a hint a 128 by 128 page
        // is used.
        if (hint > 0) {
            manager.pageHeight = 1;
            manager.pageWidth = 1;
            manager.fitPageSize((int) (hint / (scale * scale)));
        } else {
            Gdx.app.log("DPIBitmapFontManager",
                    "You must provide a size hint for the manager to avoid size search (run with verbose set to true, with a scale of 100 (lowest supported dpi)/160)");
            manager.pageHeight = 128;
            manager.pageWidth = 128;
        }
        // Page sizes are capped at the texture limit; if generation spilled onto several pages and
        // fitPageSize accepts that page count, fonts are generated a second time into the same
        // fontData array.
        manager.generateFonts(Math.min(manager.pageWidth, manager.maxTextureSize), Math.min(manager.pageHeight, manager.maxTextureSize), scale, fontData);
        final int pages = manager.regions.size;
        if (pages > 1 && manager.fitPageSize(pages)) {
            manager.generateFonts(Math.min(manager.pageWidth, manager.maxTextureSize), Math.min(manager.pageHeight, manager.maxTextureSize), scale, fontData);
        }

        // The old-to-new style maps describe only this rebuild, so they are emptied before being
        // filled.
        manager.labelStyles.clear();
        manager.textButtonStyles.clear();
        manager.checkBoxStyles.clear();
        manager.textFieldStyles.clear();
        manager.listStyles.clear();
        for (int i = 0; i < configs.size; i++) {
            // Each new font shares the manager's page regions and its config's options; an old
            // ScalableFont gets the new one as fallback, and the skin entry under the same id is
            // replaced.
            final ScalableFont font = new ScalableFont(fontData[i], manager.regions);
            font.scale = scale;
            font.snapSize = scale;
            font.options = configs.get(i).options;
            final BitmapFont previous = fonts[i];
            if (previous instanceof ScalableFont)
                ((ScalableFont) previous).fallback = font;
            fontSkin.add(configs.get(i).id, font, BitmapFont.class);

            // Every style still referencing the previous font gets a copy using the new one
            for (ObjectMap.Entry<String, Label.LabelStyle> entry : fontSkin.getAll(Label.LabelStyle.class).entries()) {
                // Styles are matched by font identity, and the copy is registered under the same
                // name, so later skin lookups get the new font while objects still holding the old
                // style keep the old one; the manager maps record old to new for them.
                if (entry.value.font == previous) {
                    final Label.LabelStyle style = new Label.LabelStyle(entry.value);
                    style.font = font;
                    manager.labelStyles.put(entry.value, style);
                    fontSkin.add(entry.key, style, Label.LabelStyle.class);
                }
            }
            // The remaining style types repeat the Label step, each guarded against getAll
            // returning null.
            final ObjectMap<String, TextButton.TextButtonStyle> textButtonStyles = fontSkin.getAll(TextButton.TextButtonStyle.class);
            if (textButtonStyles != null) {
                for (ObjectMap.Entry<String, TextButton.TextButtonStyle> entry : textButtonStyles.entries()) {
                    if (entry.value.font == previous) {
                        final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(entry.value);
                        style.font = font;
                        manager.textButtonStyles.put(entry.value, style);
                        fontSkin.add(entry.key, style, TextButton.TextButtonStyle.class);
                    }
                }
            }
            final ObjectMap<String, CheckBox.CheckBoxStyle> checkBoxStyles = fontSkin.getAll(CheckBox.CheckBoxStyle.class);
            if (checkBoxStyles != null) {
                for (ObjectMap.Entry<String, CheckBox.CheckBoxStyle> entry : checkBoxStyles.entries()) {
                    if (entry.value.font == previous) {
                        final CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle(entry.value);
                        style.font = font;
                        manager.checkBoxStyles.put(entry.value, style);
                        fontSkin.add(entry.key, style, CheckBox.CheckBoxStyle.class);
                    }
                }
            }
            final ObjectMap<String, TextField.TextFieldStyle> textFieldStyles = fontSkin.getAll(TextField.TextFieldStyle.class);
            if (textFieldStyles != null) {
                for (ObjectMap.Entry<String, TextField.TextFieldStyle> entry : textFieldStyles.entries()) {
                    if (entry.value.font == previous) {
                        final TextField.TextFieldStyle style = new TextField.TextFieldStyle(entry.value);
                        style.font = font;
                        manager.textFieldStyles.put(entry.value, style);
                        fontSkin.add(entry.key, style, TextField.TextFieldStyle.class);
                    }
                }
            }
            final ObjectMap<String, List.ListStyle> listStyles = fontSkin.getAll(List.ListStyle.class);
            if (listStyles != null) {
                for (ObjectMap.Entry<String, List.ListStyle> entry : listStyles.entries()) {
                    if (entry.value.font == previous) {
                        final List.ListStyle style = new List.ListStyle(entry.value);
                        style.font = font;
                        manager.listStyles.put(entry.value, style);
                        fontSkin.add(entry.key, style, List.ListStyle.class);
                    }
                }
            }
        }
    }

    /**
     * Persists settings, sound settings, game history and leaderboards to preferences.
     */
    public final void persist() {
        Gdx.app.log("FPack", "Persisting FPack settings, sound settings, game history and leaderboards");

        final PreferencesStore preferenceStore = this.preferenceStore;
        final String savingKey = saveKey;
        Preferences prefs;
        {
            // All settings, seat, skin and sound values go into the preferences named saveKey.
            prefs = preferenceStore.getPreferences(savingKey);
            final GameSettings settings = this.settings;
            // putInt and putLong take the value first and the key second here, unlike putBoolean,
            // putString and putFloat.
            prefs.putInt(settings.version, "settings.version");

            prefs.putBoolean("settings.privacy.processed", settings.privacyProcessed);
            prefs.putBoolean("settings.crash.report.enabled", settings.crashReportEnabled);
            prefs.putBoolean("settings.targeted.ads", settings.targetedAds);
            prefs.putBoolean("settings.online.play.disabled", settings.onlinePlayDisabled);
            prefs.putBoolean("settings.online.gaming.declined", settings.onlineGamingDeclined);
            prefs.putInt(settings.background, "settings.background");

            prefs.putBoolean("settings.menu.zoomed", settings.menuZoomed);
            prefs.putInt(settings.minPlayers, "settings.menu.nb.min.players");
            prefs.putInt(settings.maxPlayers, "settings.menu.nb.max.players");
            prefs.putBoolean("settings.menu.filter.favorites", settings.filterFavorites);
            prefs.putBoolean("settings.menu.filter.categories", settings.filterCategories);
            prefs.putBoolean("settings.menu.filter.nbplayers", settings.filterNbPlayers);

            prefs.putBoolean("settings.left.handed", settings.leftHanded);

            // Only dice index 1 is saved: one entry per index below diceSizes[1], under keys that
            // embed that size, e.g. size n gives settings.dice.n.stats.0 up to n-1.
            for (int i = 0; i < CellUtil.diceSizes[1]; i++)
                prefs.putLong(settings.diceStats[1][i], "settings.dice." + CellUtil.diceSizes[1] + ".stats." + i);
            prefs.putInt(settings.diceFaces[1], "settings.dice." + CellUtil.diceSizes[1] + ".face");
            prefs.putInt(settings.cardFace, "settings.card.face");
            prefs.putInt(settings.cardBacks[0], "settings.card.back.0");
            prefs.putInt(settings.cardBacks[1], "settings.card.back.1");
            prefs.putInt(settings.cardBacks[2],  "settings.card.back.memory");
            prefs.putInt(settings.mahjongTile, "settings.mahjong.tile");
            prefs.putInt(settings.dominoSkin, "settings.domino.skin");
            // Exactly 8 default seats are written, so each stored seat array needs at least 8
            // slots or indexing throws; a missing array or empty slot removes the key so no
            // earlier value is left behind.
            for (int i = 0; i < 8; i++) {
                final String key = "settings.default.seat." + i;
                final UUID[] uuids = settings.seats.get("humans.seat");
                if (uuids == null || uuids[i] == null) {
                    prefs.remove(key);
                } else {
                    UUID uuid = uuids[i];
                    prefs.putString(key, uuid.toString());
                }
            }
            final Frame library = settings.library;
            // Per-game seats use the games of settings.library, not gameState, and are keyed by
            // game name.
            for (int i = 0, n = ((Array<app.game.Game>) ((GameCatalog) library.catalog).games).size; i < n; i++) {
                final app.game.Game game = ((Array<app.game.Game>) ((GameCatalog) library.catalog).games).get(i);
                final UUID[] uuids = settings.seats.get(game.name);
                for (int j = 0; j < 8; j++) {
                    final String key = "settings." + game.name + ".default.seat." + j;
                    if (uuids == null || uuids[j] == null) {
                        prefs.remove(key);
                    } else {
                        prefs.putString(key, uuids[j].toString());
                    }
                }
            }
            prefs.putInt(settings.playerCount, "settings.nb.players");

            // Null values remove the key so an earlier game name is not left stored.
            final String last = settings.lastPlayedGame;
            if (last == null)
                prefs.remove("settings.last.played.game");
            else
                prefs.putString("settings.last.played.game", last);

            final String current = settings.runningGame;
            if (current == null)
                prefs.remove("settings.running.game");
            else
                prefs.putString("settings.running.game", current);

            prefs.putString("settings.unfavorites", settings.getUnfavorites());

            // Ids are joined with ";" and each value goes under its own key, e.g. entries a=0.5
            // and b=1.0 give "a;b" plus two float keys, in map iteration order.
            final StringBuilder s = new StringBuilder();
            for (final ObjectFloatMap.Entry<String> next : settings.seatPositions) {
                if (s.length() != 0)
                    s.append(";");
                s.append(next.key);
                prefs.putFloat("settings.default.position.player." + next.key, next.value);
            }
            prefs.putString("settings.default.position.ids", s.toString());

            // -1 marks a slot with no chosen skin and deletes its key.
            for (int game = 0; game < settings.skins.length; game++) {
                for (int diceId = 0; diceId < settings.skins[game].length; diceId++) {
                    final String key = "settings.card.skin." + game + "." + diceId;
                    int skin = settings.skins[game][diceId];
                    if (skin == -1) {
                        if (prefs.contains(key))
                            prefs.remove(key);
                    } else {
                        prefs.putInt(skin, key);
                    }
                }
            }

            final ListState soundSettings = this.soundSettings;
            prefs.putBoolean("sound.enabled", soundSettings.soundEnabled);
            prefs.putFloat("sound.volume", soundSettings.soundVolume);
            prefs.putBoolean("music.enabled", soundSettings.musicEnabled);
            prefs.putFloat("music.volume", soundSettings.musicVolume);

            prefs.flush();
        }

        prefs.flush();

        // The same settings preferences also receive the player list.
        prefs = preferenceStore.getPreferences(savingKey);
        {
            final Frame gameState = this.gameState;

            StringBuilder s = new StringBuilder();
            for (final PlayerProfile profile : ((PlayerRegistry) gameState.players).profiles) {
                // Only avatar profiles without a linkedId are saved; ids join with ";" and no
                // leading separator, e.g. "p1;p2".
                if (profile.linkedId != null || !profile.isAvatar())
                    continue;

                s.append(s.length() == 0 ? profile.id : ";" + profile.id);
                final String prefix = "player." + profile.id + ".";
                prefs.putString(prefix + "name", profile.name);
                prefs.putBoolean(prefix + "online", profile.dirty);
                prefs.putString(prefix + "icon", profile.skinPath);
                prefs.putString(prefix + "type", profile.type.name());
                prefs.putString(prefix + "pref.color.1", profile.hairColor.toString());
                prefs.putString(prefix + "pref.color.2", profile.bodyColor.toString());
            }
            prefs.putString("players", s.toString());

            prefs.flush();

            // Each game gets preferences named saveKey.<name> for its state values and
            // saveKey.<name>.history for its history.
            for (int i = 0, n = ((Array<app.game.Game>) ((GameCatalog) gameState.catalog).games).size; i < n; i++) {
                prefs = preferenceStore.getPreferences(savingKey + "." + ((Array<app.game.Game>) ((GameCatalog) gameState.catalog).games).get(i).name);
                final app.game.Game game1 = ((Array<app.game.Game>) ((GameCatalog) gameState.catalog).games).get(i);
                final app.game.Preferences state = game1.state;
                if (state != null) {
                    s = new StringBuilder(game1.name + ".prefs.");
                    // Values are stored as strings prefixed with a type marker
                    for (final Map.Entry<String, Object> entry : ((Map<String, Object>) state.values).entrySet()) {
                        // e.g. Integer 3 under key k is written as "<game>.prefs.k" = "I3"; any
                        // other type, such as Double, throws, and persist does not catch it, so
                        // later games and the leaderboards go unsaved.
                        if (ClassReflection.isInstance(String.class, entry.getValue())) {
                            prefs.putString(s.toString() + entry.getKey(), "S" + entry.getValue());
                        } else if (ClassReflection.isInstance(Long.class, entry.getValue())) {
                            prefs.putString(s.toString() + entry.getKey(), "L" + entry.getValue());
                        } else if (ClassReflection.isInstance(Integer.class, entry.getValue())) {
                            prefs.putString(s.toString() + entry.getKey(), "I" + entry.getValue());
                        } else if (ClassReflection.isInstance(Float.class, entry.getValue())) {
                            prefs.putString(s.toString() + entry.getKey(), "F" + entry.getValue());
                        } else if (ClassReflection.isInstance(Boolean.class, entry.getValue())) {
                            prefs.putString(s.toString() + entry.getKey(), "B" + entry.getValue());
                        } else {
                            throw new GdxRuntimeException("Unsupported data type: " + entry.getValue());
                        }
                    }
                }
                prefs.flush();
                {
                    prefs = preferenceStore.getPreferences(savingKey + "." + game1.name + ".history");
                    final GameHistory history = game1.history;
                    // Pruning against the registered players runs on every persist, but the
                    // history is written only when modified is set.
                    history.prune((PlayerRegistry) gameState.players);
                    if (history.modified) {
                        try {
                            StringBuilder builder = new StringBuilder();

                            // Trailing null ids are dropped, e.g. [a, b, null, null] writes the
                            // two lines a and b.
                            int idsLength = history.playerIds.length;
                            while (idsLength > 0 && history.playerIds[idsLength - 1] == null)
                                idsLength--;
                            for (int ii = 0; ii < idsLength; ii++) {
                                builder.append(history.playerIds[ii]).append('\n');
                            }
                            prefs.putString("" + "players", builder.toString());

                            builder.delete(0, builder.length());
                            final BitArray data = history.data;

                            // Map-backed preferences receive the raw bytes; any other kind
                            // receives a base-36 text form.
                            boolean putAllBytes = prefs instanceof app.game.Preferences;
                            if (putAllBytes) {
                                // Map backed preferences keep the raw chunk bytes
                                final app.game.Preferences mapPrefs = (app.game.Preferences) prefs;
                                int remaining = data.size;
                                final byte[] bytes = new byte[remaining];
                                int offset = 0;
                                // Copies page by page until data.size bytes are taken, e.g. size
                                // 1000 with 256-byte pages copies 256, 256, 256 and then 232.
                                for (int ii = 0; ii < data.pages.size; ii++) {
                                    final int count = Math.min(remaining, data.pageSize);
                                    System.arraycopy(data.pages.get(ii), 0, bytes, offset, count);
                                    offset += count;
                                    remaining -= count;
                                }
                                mapPrefs.values.put("" + "history", bytes);
                            } else {
                                final int size = data.size;
                                // Each record is a key at ii followed, after history.stride, by
                                // recordLength chunks, all written in base 36 with the chunk count
                                // only when fixedLength is -1, e.g. key 35 with chunks 10 and 36
                                // gives "z;2;a;10".
                                for (int ii = 0; ii < size; ) {
                                    final int game_key = data.readInt(ii);
                                    final int num_chunks = history.recordLength(ii);
                                    builder.append(Integer.toString(game_key, 36)).append(";");
                                    if (history.fixedLength == -1)
                                        builder.append(Integer.toString(num_chunks, 36)).append(";");
                                    for (int jj = 0; jj < num_chunks; jj++) {
                                        final int chunk = data.get(ii + history.stride + jj);
                                        builder.append(Integer.toString(chunk, 36));
                                        if (jj == num_chunks - 1)
                                            builder.append("\n");
                                        else
                                            builder.append(";");
                                    }
                                    ii += history.stride + num_chunks;
                                }
                                prefs.putString("" + "history", builder.toString());
                            }
                            prefs.flush();
                            // modified is cleared only after a successful flush, so a failed save
                            // is tried again on the next persist; a failure is logged and the loop
                            // goes on with the next game.
                            history.modified = false;
                        } catch (Exception e) {
                            Gdx.app.debug("GameHistory", "Game History save failed '" + history.game.name + "' : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                prefs.flush();
            }

            // Written to the same preferences the constructor loads leaderboards from, and last,
            // after all games.
            prefs = preferenceStore.getPreferences(savingKey + ".leaderboards");

            leaderboards.save(prefs);
            prefs.flush();
        }
    }

    @Override
    public final void dispose() {
        // preferenceStore is released first, so a final persist has to run before this; each field
        // is null-checked, background is disposed only if it is Disposable, and the network
        // manager is reset to offline rather than disposed.
        if (preferenceStore != null)
            preferenceStore.dispose();
        if (assets != null)
            assets.dispose();
        if (background instanceof Disposable)
            ((Disposable) background).dispose();
        if (networkManager != null)
            networkManager.resetToOffline();
        if (polygonBatch != null)
            polygonBatch.dispose();
        if (diceSkins != null)
            diceSkins.dispose();
        if (batchPool != null)
            batchPool.dispose();
        if (fontManager != null)
            fontManager.dispose();
        if (achievements != null)
            achievements.dispose();
    }

}
