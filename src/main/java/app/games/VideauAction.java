/*
 * An action slot on the MidgameSearch layout whose field 0 is a cube action for the lowest active
 * seat. clearSlot writes the cube state through storeCubeState, and advances the game on kinds 0
 * and 1 only.
 */
package app.games;

import app.game.FieldSlot;

public final class VideauAction extends FieldSlot
{
   public final MidgameSearch game;

   public VideauAction(MidgameSearch game){
      super(game.layout, 2);
      this.game=game;
   }

   @Override
   public final int getValue(int ref){
      return super.getValue(ref);
   }

   @Override
   public final void clearSlot(int ref){
      MidgameSearch g=game;
      int activeSubset=g.activeMask;
      int index=Integer.numberOfTrailingZeros(activeSubset);
      int pipCount=g.pipCount();
      // Kind 0 stores twice the pip count for seat 1 - index, and kind 1 keeps the count for the
      // active seat. Kind 2 halves it with integer division, so 7 becomes 3.
      switch(extract(ref,0)){
         case 0:{
            MidgameSearch.storeCubeState(g,pipCount*2,1-index,true,false);
            g.advance();
         }break;
         case 1:{
            MidgameSearch.storeCubeState(g,pipCount, index,false,false);
            g.advance();
         }break;
         case 2:{
            MidgameSearch.storeCubeState(g,pipCount/2, index,false,true);
         }break;
      }
   }

   @Override
   public final String describe(int ref){
      return "Videau Action #"+extract(ref,0);
   }

   /** Cube action kind (0 double, 1 take, 2 drop): its move. */
   public final int getAction(int kind){
      return getValue(kind);
   }

   /** Same as isActive: move is a cube action. */
   public final boolean owns(int move){
      return isActive(move);
   }
}
