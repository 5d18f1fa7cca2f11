/*
 * Registers a card game with fixed setup numbers, a score target limited to 25..50, and one
 * default AI seat taken from the third AI profile id. AI mode 0 is the only one built, and any
 * other mode throws.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class KingsCornerGame extends Game
{
   public KingsCornerGame(PlayerRegistry src){
      super(src, "kings.corner", 24,
            2,
            4,
            7, 30, 0, 2, 3, 4);
      addValuesConstraint("score.target", 25, 50);
      addPlayer(src.findProfile(PlayerRegistry.aiIds[2]));
   }

   @Override
   public final BitMaskBase createAiAction(int mode, SyncState peer, int index){
      switch(mode){
         case 0:
            return new AiPlayer((ReserveCardPlayer)peer,index);
         default:
            throw new GdxRuntimeException("Unsupported AI profile");
      }
   }
}
