/*
 * A boot task with two jobs, chosen by kind. Kind 0 treats source as the LoadingScreen and
 * rescales fonts to its viewport. Any other kind treats source as Preferences, builds a
 * GameSettings on app.saveStore, installs it as app.settings and overwrites its defaults with
 * stored values. Each read falls back to the value already in the field, so missing keys keep the
 * defaults GameSettings set. Both branches return 1f on their first call.
 */
package app.game2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import java.util.UUID;

import app.boot.LoadingScreen;
import app.boot.NamedTask;
import app.game.CellUtil;
import app.game.Game;
import catalog.Frame;
import prefs.Preferences;

public final class SettingsLoader extends NamedTask {
   public final int kind;
   public final BaseGame app;
   public final Object source;

   public SettingsLoader(BaseGame app, String name, float totalProgress, Object source, int kind) {
      super(name, totalProgress);
      this.kind = kind;
      this.app = app;
      this.source = source;
   }

   @Override
   public final float getProgress() {
      switch (kind) {
         case 0: {
            Stage stage = ((LoadingScreen) source).stage;
            // The factor is world width over screen width; for example, a 480-unit world on a
            // 1080-pixel screen gives about 0.444.
            app.game.rescaleFonts(stage.getViewport().getWorldWidth() / stage.getViewport().getScreenWidth());
            return 1f;
         }
         default: {
            // existing is true when settings were stored before (not a new install, as
            // newInstall below); GameSettings uses it to pick the default mahjong tile.
            var settings = new GameSettings(app.saveStore, ((Preferences) source).contains("settings.version"));
            // Assigned before any preference is read, so app.settings points at this object while
            // it is still being filled.
            app.settings = settings;
            Preferences p = (Preferences)source;

            settings.newInstall = !p.contains("settings.version"); // Is this a new install?
            settings.privacyProcessed = p.getBoolean("settings.privacy.processed", settings.privacyProcessed);
            settings.crashReportEnabled = p.getBoolean("settings.crash.report.enabled", !settings.privacyProcessed); // Preset only if privacy not already processed
            settings.targetedAds = p.getBoolean("settings.targeted.ads", settings.targetedAds);
            settings.onlinePlayDisabled = p.getBoolean("settings.online.play.disabled", settings.onlinePlayDisabled);
            settings.onlineGamingDeclined = p.getBoolean("settings.online.gaming.declined", settings.onlineGamingDeclined);
            // getInteger takes the default first and the key second, unlike getBoolean, getString
            // and getLong. Swapping the arguments changes which value is used as the key.
            settings.version = p.getInteger(settings.version, "settings.version");
            settings.background = p.getInteger(settings.background, "settings.background");
            settings.menuZoomed = p.getBoolean("settings.menu.zoomed", settings.menuZoomed);
            settings.minPlayers = p.getInteger(settings.minPlayers, "settings.menu.nb.min.players");
            settings.maxPlayers = p.getInteger(settings.maxPlayers, "settings.menu.nb.max.players");
            settings.filterFavorites = p.getBoolean("settings.menu.filter.favorites", settings.filterFavorites);
            settings.filterCategories = p.getBoolean("settings.menu.filter.categories", settings.filterCategories);
            settings.filterNbPlayers = p.getBoolean("settings.menu.filter.nbplayers", settings.filterNbPlayers);
            settings.leftHanded = p.getBoolean("settings.left.handed", settings.leftHanded);
            // Only dice row 1 is persisted. The key embeds the row length, for example
            // settings.dice.<sizes[1]>.stats.0 for the first face.
            for (int j = 0; j < CellUtil.sizes[1]; j++)
               settings.diceStats[1][j] = p.getLong("settings.dice." + CellUtil.sizes[1] + ".stats." + j, settings.diceStats[1][j]);
            settings.diceFaces[1] = p.getInteger(settings.diceFaces[1], "settings.dice." + CellUtil.sizes[1] + ".face");
            settings.cardFace = p.getInteger(settings.cardFace, "settings.card.face");
            settings.cardBacks[0] = p.getInteger(settings.cardBacks[0], "settings.card.back.0");
            settings.cardBacks[1] = p.getInteger(settings.cardBacks[1], "settings.card.back.1");
            settings.cardBacks[2] = p.getInteger(settings.cardBacks[2], "settings.card.back.memory");
            settings.mahjongTile = p.getInteger(settings.mahjongTile, "settings.mahjong.tile");
            settings.dominoSkin = p.getInteger(settings.dominoSkin, "settings.domino.skin");
            settings.playerCount = p.getInteger(settings.playerCount, "settings.nb.players");
            // An absent or malformed seat entry makes UUID.fromString throw, and the catch leaves
            // that slot empty. Valid ids go through setSeat, so the 8-slot arrays are built the
            // same way as at runtime.
            settings.seats.clear();
            for (int j = 0; j < 8; j++) {
               try {
                  UUID uuid = UUID.fromString(p.getString("settings.default.seat." + j, null));
                  settings.setSeat("humans.seat", j, uuid);
               } catch (Exception ignored) {
                  // Ignored
               }
            }
            Frame library = settings.library;
            int size = ((Array) library.catalog.games).size;
            // Per-game seats use the game's name both in the preference key and as the seats map
            // key, matching updateSeat.
            for (int i = 0; i < size; i++) {
               Game g = (Game) ((Array) library.catalog.games).get(i);
               for (int j = 0; j < 8; j++) {
                  try {
                     UUID uuid = UUID.fromString(p.getString("settings." + g.name + ".default.seat." + j, null));
                     settings.setSeat(g.name, j, uuid);
                  } catch (Exception ignored) {
                     // Ignored
                  }
               }
            }
            settings.lastPlayedGame = p.getString("settings.last.played.game", settings.lastPlayedGame);
            settings.runningGame = p.getString("settings.running.game", settings.runningGame);
            // The default is the current list joined with commas, which is empty on fresh
            // settings. Splitting "" yields one empty string, and the length check drops it; for
            // example, "a,,b" gives a and b.
            String unfavs = p.getString("settings.unfavorites", settings.getUnfavorites());
            settings.unfavorites.clear();
            for (String fav : unfavs.split(",")) {
               if (fav.length() > 0)
                  settings.unfavorites.add(fav);
            }

            // Load seat default position
            for (String entityId : p.getString("settings.default.position.ids", "").split(";")) {
               // Ids are listed in one key separated by semicolons. Each id is read only if its
               // own position key exists, so an empty list or a missing entry adds nothing.
               if (p.contains("settings.default.position.player." + entityId)) {
                  float position = p.getFloatOrZero("settings.default.position.player." + entityId);
                  settings.seatPositions.put(entityId, position);
               }
            }
            // Only stored slots override the -1 placeholder; a stored -1 leaves the slot for
            // getSkin to resolve.
            for (int i = 0; i < settings.skins.length; i++) {
               for (int j = 0; j < settings.skins[i].length; j++) {
                  String key = "settings.card.skin." + i + "." + j;
                  if (p.contains(key))
                     settings.skins[i][j] = p.getInteger(-1, key);
               }
            }

            return 1f;
         }
      }
   }
}
