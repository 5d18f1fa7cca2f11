package app.games;

import app.game.FieldSlot;

public final class VideauAction extends FieldSlot
{
   public final GamePreparing game;

   public VideauAction(GamePreparing game){
      super(game.layout, 2);
      this.game=game;
   }

   @Override
   public final int getValue(int ref){
      return super.getValue(ref);
   }

   @Override
   public final void clearSlot(int ref){
      GamePreparing g=game;
      int activeSubset=g.activeMask;
      int index=Integer.numberOfTrailingZeros(activeSubset);
      int pipCount=g.pipCount();
      switch(extract(ref,0)){
         case 0:{
            GamePreparing.encodeState(g,pipCount*2,1-index,true,false);
            g.advance();
         }break;
         case 1:{
            GamePreparing.encodeState(g,pipCount, index,false,false);
            g.advance();
         }break;
         case 2:{
            GamePreparing.encodeState(g,pipCount/2, index,false,true);
         }break;
      }
   }

   @Override
   public final String describe(int ref){
      return "Videau Action #"+extract(ref,0);
   }
}
