/*
 * Holds the user's settings in memory: display options, card and tile skins, lobby filters, dice
 * statistics and default seat assignments. SettingsLoader fills the fields from preferences after
 * construction, and StatsListener counts dice outcomes into diceStats. The seat methods keep the
 * seats map compact by dropping keys whose slots are all empty. Unset skins are stored as -1 and
 * resolved lazily by getSkin.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Arrays;
import java.util.UUID;

import app.game.CellUtil;
import app.game.Game;
import app.game.PlayerProfile;
import com.badlogic.gdx.Gdx;
import catalog.Frame;

public final class GameSettings {
   public static final String[] skinNames = {"Hand", "Vertical", "Horizontal", "Back_0", "Back_1"};
   public int version = 0;
   public boolean privacyProcessed = false;
   public boolean crashReportEnabled = true;
   public boolean newInstall = true;
   public boolean targetedAds = false;
   public boolean onlinePlayDisabled = false;
   public boolean menuZoomed = false;
   public int background = 2;
   public boolean leftHanded = false;
   public boolean onlineGamingDeclined = false;

   /**
    * Four sets of five skin slots, each -1 until it is chosen or resolved by getSkin.
    */
   public final int[][] skins = new int[4][5];
   public int cardFace = -1;
   public final int[] cardBacks = {1, 0, 1};
   public int mahjongTile, dominoSkin = 1;
   public int playerCount;
   public final Array<String> unfavorites = new Array<>();
   public boolean filterFavorites, filterCategories, filterNbPlayers;
   public int minPlayers = 1, maxPlayers = 6;
   public final ObjectFloatMap<String> seatPositions = new ObjectFloatMap<>();
   /**
    * Each key, either humans.seat or a game name, maps to 8 player UUIDs indexed by seat.
    */
   public final ObjectMap<String, UUID[]> seats = new ObjectMap<>();
   public final StatsListener statsListener = new StatsListener(this);
   public final Frame library;
   public String lastPlayedGame, runningGame;

   /**
    * Row i holds CellUtil.sizes[i] counters; only row 1 is used here, indexed by face minus one.
    */
   public final long[][] diceStats; // Count dices face
   public final int[] diceFaces;

   public GameSettings(Frame lib, boolean existing) {
      this.library = lib;
      this.mahjongTile = existing ? 0 : 4; // Default for new install

      this.diceStats = new long[6][];
      for (int i = 0; i < diceStats.length; i++) {
         this.diceStats[i] = new long[CellUtil.sizes[i]];
      }
      this.diceFaces = new int[6];
      for (int[] skin : this.skins) {
         Arrays.fill(skin, -1);
      }
   }

   public final int getSkin(int set, int skin) {
      int res = skins[set][skin];
      // For an unset slot, skins 3 and 4 become 1 and 2 in any set, and set 0 picks a value from
      // the screen diagonal in inches. Sets 1 to 3 return 0 without caching. Example: 1080x2340
      // pixels at 400 ppi is 2.7 by 5.85 inches, a diagonal of about 6.44, so skin 1 resolves to
      // 6; a diagonal of 6 inches or less gives 8 for skins 1 and 2.
      if (res == -1) {
         if (skin == 3)
            res = 1;
         else if (skin == 4)
            res = 2;
         else if (set == 0) {
            float w = Gdx.graphics.getBackBufferWidth() / Gdx.graphics.getPpiX();
            float h = Gdx.graphics.getBackBufferHeight() / Gdx.graphics.getPpiY();
            float d = (float) Math.sqrt(w * w + h * h);
            Gdx.app.debug("Settings", "Detected screen size : " + d + " inches");
            res = d <= 6 && (skin == 1 || skin == 2) ? 8 : 6;
         } else if (set == 3)
            return 0;
         else if (set == 1)
            return 0;
         else if (set == 2)
            return 0;

         skins[set][skin] = res;
      }
      return res;
   }

   public final float getDiceShare(int dice) {
      long tot = totalDiceRolls();
      // With no recorded rolls this returns 0 instead of dividing by zero. Example: with 10 rolls
      // of which 3 show face 2, getDiceShare(2) is 0.3.
      if (tot == 0) {
         return 0f;
      }
      return 1.0f * diceStats[1][dice - 1] / tot;
   }

   public final long totalDiceRolls() {
      long tot = 0;
      for (int i = 0; i < CellUtil.sizes[1]; i++) {
         tot += diceStats[1][i];
      }
      return tot;
   }

   public final String getUnfavorites() {
      StringBuilder sb = new StringBuilder();
      for (String uf : unfavorites) {
         if (sb.length() != 0) {
            sb.append(",");
         }
         sb.append(uf);
      }
      return sb.toString();
   }

   /**
    * index must be 0 to 7. A null uuid clears the slot, and once all 8 slots are null the key is
    * removed. Clearing a key that has no array does nothing.
    */
   public final void setSeat(String key, int index, UUID uuid) {
      if (uuid != null) {
         UUID[] t = seats.get(key);
         if (t == null) {
            t = new UUID[8];
            seats.put(key, t);
         }
         t[index] = uuid;
      } else {
         UUID[] t = seats.get(key);
         if (t != null) {
            t[index] = null;
            boolean e = true;
            for (int i = 0; i < 8 && e; i++) {
               e = t[i] == null;
            }
            if (e) {
               seats.remove(key);
            }
         }
      }
   }

   /**
    * Without a game, only human players are recorded, in humans.seat. With a game, an AI clears
    * that human slot and is recorded under the game's name, while a human goes into humans.seat. p
    * must be non-null.
    */
   public final void updateSeat(Game g, int idx, PlayerProfile p) {
      if (g == null) {
         if (!p.isAi()) {
            setSeat("humans.seat", idx, p.getLinkedOrId());
         }
      } else {
         if (p.isAi()) {
            setSeat("humans.seat", idx, null);
            setSeat(g.name, idx, p.getLinkedOrId());
         } else {
            setSeat("humans.seat", idx, p.getLinkedOrId());
         }
      }
   }
}
