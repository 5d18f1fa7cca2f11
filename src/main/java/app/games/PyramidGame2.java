/*
 * Keeps the state of a dice round: a 13-entry observed settings array, a per-seat SlotGroup of
 * card counts, and a BitLayout filled with DiceAction2 actions. refresh lists the actions open to
 * the lowest active seat, chosen by the mode in P_GLOBAL, then flushes and logs them. Each seat's
 * roll is three 4-bit values from 1 to 6, ranked by actionCost and compared across seats. The
 * constructor sets the mode before resetSettings, which reads it.
 */
package app.games;

import com.badlogic.gdx.Gdx;
import app.game.BitLayout;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import com.badlogic.gdx.math.MathUtils;
import text.Strings;
import util.Random2;

public final class PyramidGame2 extends SyncState
{
   private static final int TOTAL_CARDS = 21;
   // indices into settings
   private static final int P_DECK = 3;
   private static final int P_PILE = 4;
   private static final int P_GLOBAL = 5;
   private static final int P_FLAGS = 6;
   /**
    * Seat rolls live at P_STACK_UI + seat, so 13 entries leave room for six seats. Entries 0..2
    * hold the kept values, and -1 means unset.
    */
   private static final int P_STACK_UI = 7;

   public final ObservedIntArray settings;
   public final BitLayout actionSet;
   public final DiceAction2 pileMoves;
   public final DiceAction2 cardMoves;
   public final int waitAction;
   public final int foundationAction;
   public final int wasteAction;
   public final int variantFlag;
   public final SlotGroup scorer;
   public final int[] pending={0,0,0};

   public PyramidGame2(GameSetup setup){
      super(setup,new SyncModule[]{new ObservedIntArray(13),new SlotGroup(setup.seats.size, Random2.create())});
      scorer=getModule(SlotGroup.class);
      settings=getModule(ObservedIntArray.class);
      actionSet=new BitLayout();
      pileMoves=new DiceAction2(this, actionSet, 4);
      cardMoves=new DiceAction2(this, actionSet, 1);
      waitAction=new DiceAction2(this, actionSet, 3, 0).newEmpty();
      foundationAction=new DiceAction2(this, actionSet, 2, 0).newEmpty();
      wasteAction=new DiceAction2(this, actionSet, 0, 0).newEmpty();
      variantFlag=setup.options.getInteger(0, "variant");
      // Deals TOTAL_CARDS evenly: with 4 seats each gets 21/4 = 5, and the 21 - 20 = 1 leftover
      // card goes to a random seat.
      if(setup.options.getBoolean("auto.charge", true)){
         int diff,j;
         diff=TOTAL_CARDS / setup.seats.size;
         for(j=0;j<setup.seats.size;j++) scorer.setValue(j,diff,false);
         diff=TOTAL_CARDS - diff * setup.seats.size;
         while(diff > 0){
            scorer.addValue(MathUtils.random(setup.seats.size-1),1,false);
            diff--;
         }int score=-1,pos=-1;
         // The seat holding the most cards becomes the only active seat. Each later seat that ties
         // replaces the pick on a coin flip.
         for(j=0;j<setup.seats.size;j++){
            if(scorer.getValue(j) > score){ score=scorer.getValue(j); pos=j;
            }else if(scorer.getValue(j) == score && MathUtils.randomBoolean()) pos=j;
         }
         activeMask=1 << pos;
         settings.setIfChanged(P_GLOBAL,2);
      }else settings.setIfChanged(P_GLOBAL,0);
      resetSettings();
   }

   @Override
   public final ReadOnlyPawnView getView(){
      return new ReadOnlyPawnView(this,new PyramidGame2(spec));
   }

   @Override
   public final void applyMove(int move){
      super.applyMove(move);
      actionSet.clearSlotAt(move);
      setDirty(true);
   }

   /**
    * Builds every roll depth-first. An index flagged in P_FLAGS keeps its settings value, the
    * others try 1 to 6, and at depth 3 the three values become a pileMoves action. No flags give
    * 6*6*6 = 216 moves; one kept value gives 36.
    */
   public final void enumerateMoves(int arg, int[] data){
      if(arg == 3) addChanged(pileMoves.withValues3(data[0],data[1],data[2]));
      else if(hasFlag(arg)){
         data[arg]=settings.values[arg];
         enumerateMoves(arg + 1,data);
      }else for(int j=1;j<=6;j++){
         data[arg]=j;
         enumerateMoves(arg + 1,data);
      }
   }

   public final int encodedValue(int a){
      // The roll is packed as a | b<<4 | c<<8, so 0x124 is 4-2-1.
      return actionCost(a & 0xF, a >> 4 & 0xF, a >> 8 & 0xF);
   }

   /**
    * Higher is better, and cost >> 10 is the tier. 4-2-1 is 10240 (tier 10) and 1-1-1 is 7168
    * (tier 7). a-1-1 and a-a-a score a*1024 plus 512 or 513 (tier a), with variantFlag choosing
    * which one gets 513. A descending run such as 6-5-4 is 2304+6 = 2310 (tier 2). Everything else
    * is 1024 plus a base-6 index, up to 1239 (tier 1). An empty roll of 0 scores 512 or 513.
    */
   public final int actionCost(int a, int b, int c){
      if(a == 4 && b == 2 && c == 1) return 10240;
      if(a == 1 && b == 1 && c == 1) return 7168;
      int bias0=512,bias2=513;
      if(variantFlag == 0){ bias0=513; bias2=512; }
      if(b == 1 && c == 1) return bias0 + (a << 10);
      if(a == b && a == c) return bias2 + (a << 10);
      if(a == b+1 && b == c+1) return 2304 + a;
      return 1024+((a-1)*6+b-1)*6+c-1;
   }

   /**
    * Mode 1 counts cards no longer held, mode 2 counts cards still held, and any other mode
    * returns the full 21.
    */
   public final int sumPlayable(){
      int sum=0;
      for(int i=0;i<spec.seats.size;i++) sum+=scorer.getValue(i);
      if(settings.values[P_GLOBAL] == 1) return TOTAL_CARDS - sum;
      if(settings.values[P_GLOBAL] == 2) return sum;
      return TOTAL_CARDS;
   }

   public final int findMinScoreColumn(){
      if(activeMask == 0) return 0;
      // Visits seats from the lowest active one, wrapping round. The key puts the rank above the
      // 12-bit packed roll, and the <= test hands a tie to the seat visited last (the >= test in
      // findMaxScoreColumn does the same). Returns 0 when no seat is active.
      int col=Integer.numberOfTrailingZeros(activeMask),column=-1,score=0x7FFFFFFF;
      for(int i=0;i<spec.seats.size;i++){
         int coord=settings.values[col+P_STACK_UI] | encodedValue(settings.values[col+P_STACK_UI]) << 12;
         if(coord <= score){ column=col; score=coord; }//find min
         col=(col+1)%spec.seats.size;
      }
      return column;
   }

   public final int findMaxScoreColumn(){
      if(activeMask == 0) return 0;
      int col=Integer.numberOfTrailingZeros(activeMask),column=-1,score=-2147483647;
      for(int i=0;i<spec.seats.size;i++){
         int coord=settings.values[col+P_STACK_UI] | encodedValue(settings.values[col+P_STACK_UI]) << 12;
         if(coord >= score){ column=col; score=coord; }//find max
         col=(col+1)%spec.seats.size;
      }
      return column;
   }

   public final int getMode(){
      return settings.values[P_GLOBAL];
   }

   public final int maxScoreGain(int column){
      int value=0;
      for(int i=0;i<spec.seats.size;i++){
         int cost=encodedValue(settings.values[i+P_STACK_UI]);
         if(cost > value) value=cost;
      }
      // Returns the best rank's tier, capped at column: a 4-2-1 held by any seat gives tier 10, so
      // maxScoreGain(3) is 3.
      return Math.min(value>>10, column);
   }

   public final int getCardField(int column, int field){
      int n=settings.values[P_STACK_UI+column];
      if(field == 0) return n&0xF;
      else if(field == 1) return n>>4&0xF;
      else return n>>8&0xF;
   }

   public final boolean hasFlag(int arg){
      return (1 << arg & settings.values[P_FLAGS]) != 0;
   }

   @Override
   public final void refresh(){
      if(activeMask == 0) return;
      int team=getMode(),column=Integer.numberOfTrailingZeros(activeMask);
      // In mode 0 the active seat gets every roll while its roll is 0, and the wait action
      // otherwise. In modes 1 and 2, while the count in P_DECK is below the limit in P_PILE, it
      // offers card moves, rolls unless all three values are kept, then foundation or waste. At
      // the limit only the wait action is offered.
      switch(team){
         case 0:{
            int value=settings.values[P_STACK_UI + column];
            if(value == 0) enumerateMoves(0,pending);
            else addChanged(waitAction);
         }break;
         case 1:
         case 2:{
            ObservedIntArray ps=settings;
            int deck=ps.values[P_DECK];
            if(deck < ps.values[P_PILE]){
               int fill=0;
               for(int j=0;j<spec.seats.size;j++) if(ps.values[j+P_STACK_UI] != 0) fill++;
               // Each card move carries the value index, plus 0 if that index is already kept and
               // 1 if it is not.
               if(deck > 0) for(int j=0;j<3;j++) addChanged(cardMoves.withValues2(j,hasFlag(j)?0:1));
               boolean lock=true; for(int i=0;i<3;i++) lock&=hasFlag(i);
               if(!lock) enumerateMoves(0,pending);
               // fill counts the seats holding a roll. With exactly one such seat, a positive
               // count and a limit above 1, foundation is offered. Otherwise bet.variant 0 offers
               // foundation whenever the count is positive. bet.variant 2 offers waste when two or
               // more seats rolled, or one did with count 0, and the count is at least two below
               // the limit.
               if(fill == 1 && deck > 0 && ps.values[P_PILE] > 1) addChanged(foundationAction);
               else{
                  int bet=spec.options.getInteger(0, "bet.variant");
                  if(bet == 0){
                     if(deck > 0) addChanged(foundationAction);
                  }else if(bet == 2 && (fill > 1 || fill == 1 && deck == 0) && deck < ps.values[P_PILE] - 1)
                     addChanged(wasteAction);
               }
            }else addChanged(waitAction);
         }break;
      }
      flush();
      Gdx.app.log("ActionSet", "========================== Actions ===================================");
      for(int i=0;i<changed.size;i++){
         int ref=changed.get(i), slot=ref&actionSet.fullMask;
         // The bits of ref under fullMask, shifted by maxBits, index the FieldSlot that made it.
         FieldSlot rf=actionSet.slots.get(slot>>actionSet.maxBits);
         Gdx.app.log("ActionSet", Strings.format("Move %03d : %s", i, rf.describe(ref)));
      }
      Gdx.app.log("ActionSet", "======================================================================");
   }

   public final void resetSettings(){
      ObservedIntArray ps=settings;
      // Sets the count to 0 and the limit to 1 in modes 0 and 1 or 3 in mode 2. Kept values become
      // -1, every roll 0, and there are no kept flags.
      ps.setIfChanged(P_DECK, 0);
      switch(getMode()){
         case 0:
            ps.setIfChanged(P_PILE,1);
            break;
         case 1:
            ps.setIfChanged(P_PILE,1); break;
         case 2:
            ps.setIfChanged(P_PILE,3);
      }
      for(int i=0;i<3;i++) ps.setIfChanged(i, -1);
      for(int i=0;i<spec.seats.size;i++) ps.setIfChanged(i+P_STACK_UI, 0);
      ps.setIfChanged(P_FLAGS, 0);
   }

   /** Same as hasChanged: the move is open now. */
   public final boolean isAllowed(int move){
      return hasChanged(move);
   }
}
