/*
 * A field slot with a fixed kind: kind 0 settles a deal, and every other kind records a chosen
 * value. Settling adds each seat's score and commits the mask of seats past a target that grows
 * with the seat count. When no seat qualifies, it moves counter 0 on to the next seat and rebuilds
 * the moves.
 */
package app.games;

import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;

public final class DealAction2 extends FieldSlot
{
   public final int kind;
   public final CardAttackPlayer owner;

   public DealAction2(CardAttackPlayer client, ResultNotifier parent, int mode){
      super(parent, (mode == 1)?2:1);
      kind=mode;
      owner=client;
   }

   @Override
   public final int getValue(int ref){
      switch(kind){
         case 1:
            return super.getValue(ref);
         default:
            return super.getValue(ref);
      }
   }

   @Override
   public final void clearSlot(int ref){
      int mask=0; CardAttackPlayer cli=owner;
      switch(kind){
         case 0:{
            GameSetup setup=cli.spec;
            int[] inc={0,0,100,150,200,250,300,350};
            // The target is indexed by seat count, so 4 seats give 200. With scores 210, 250, 250
            // and 180 the mask goes 1, then 2, then 6, and commit gets 6. A score equal to the
            // target, with no seat ahead of it, never qualifies.
            int subcount=inc[setup.seats.size];
            for(int i=0;i<setup.seats.size;i++){
               int ref2=cli.scoreSlot(i);
               int res1=cli.state.addValue(i,ref2,false);
               if(res1 > subcount){
                  mask=(1 << i); subcount=res1;
               }else if(mask != 0 && res1 == subcount) mask|=(1 << i);
            }if(mask != 0){
               for(int i=0;i<setup.seats.size;i++){
                  cli.state.reset(i);
               }cli.commit(mask);
            }else{
               // nobody reached the target: rotate to the next seat
               ObservedIntArray ps=cli.counters;
               ps.setIfChanged(0, (ps.values[0] + 1) % cli.spec.seats.size);
               cli.initMoves();
               cli.setDirty(true);
            }
         }break;
         default:
            // Field 0 of the move becomes counter 1 before play advances.
            cli.counters.setIfChanged(1, extract(ref,0));
            cli.advance();
            cli.setDirty(true);
      }
   }

   @Override
   public final String describe(int ref){
      switch(kind){
         case 0:
            return "Next Deal";
         default:
            return "Select Suit";
      }
   }
}
