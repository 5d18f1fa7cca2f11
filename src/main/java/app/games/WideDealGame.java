/*
 * Holds a 16 by 9 tile board in a PackedSlotMap with two extra slots, and builds a seeded deal in
 * the constructor. refresh lists, as pairs moves, each pair of same-level tiles joined by a route
 * of up to three straight segments through empty cells or the one-cell margin. applyMove notifies
 * listeners while moves remain and commits once none are left. sameData and hash read only
 * PackedSlotMap state, so snapshots compare by tile layout alone.
 */
package app.games;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public final class WideDealGame extends PawnGroup
{
   private static final int COLS = 16;
   private static final int ROWS = 9;
   private static final int CELLS = COLS * ROWS;
   // slot CARDS holds unplaced tiles, slot CARDS+1 holds tiles lifted while testing a deal
   private static final int CARDS = CELLS;
   public final ShisenshoPairs pairs = new ShisenshoPairs(this);
   public final SlotGroup scorer = getModule(SlotGroup.class);

   /**
    * Row-major: column 3, row 2 is 2*16 + 3 = 35.
    */
   public static int cellIndex(int col, int row){
      return row * COLS + col;
   }

   /**
    * Builds a deal one pair at a time. The head of slot CARDS goes to the last cell in prio, and a
    * same-level partner found by walking back is tried on each remaining cell until the two cells
    * form a listed move. The board is then tested by lifting pairs. A failed placement is retried,
    * and after prio.size failures in a row everything restarts.
    */
   public WideDealGame(GameSetup setup){
      super(setup, CELLS+2, CARDS, new SlotGroup(1,((ShisenshoGame) setup.game).icon));
      for(int i=0;i<CARDS;i++) firstLayer.add(new ChainNode(i), CARDS);
      RandomXS128 rng = new RandomXS128();
      // The deal option, default 53425, seeds the cell order.
      rng.setSeed(spec.options.getInteger(53425, "deal"));
      Array<ChainNode> bag = new Array<>();
      IntArray prio = new IntArray();
      for(int i=0;i<CARDS;i++){
         bag.add(new ChainNode(i*4+CARDS+1));
         prio.add(i);
      }
      //generate deal
      shuffle(prio,rng); int pass=0;
      while(!firstLayer.isSlotEmpty(CARDS)){
         ChainNode a = firstLayer.slots[CARDS];
         ChainNode b = a.prev;
         int l = GameMath.xpToLevel(a.value);
         while(b != null && GameMath.xpToLevel(b.value) != l) b=b.prev;
         int d = prio.pop();
         firstLayer.move(a,d);
         boolean f=false;
         // Scans candidate cells from the end. setDirty and flush rebuild changed, so each
         // position is checked against fresh moves.
         for(int i=prio.size-1;!f && i>=0;i--){
            int p = prio.get(i);
            firstLayer.move(b,p);
            setDirty(false);
            flush();
            int[] chg = changed.items;
            for(int j=0,k=changed.size;!f && j<k;j++){
               int ref = chg[j];
               int c = pairs.extract(ref,0);
               int e = pairs.extract(ref,1);
               if(c == d && e == p ||
                  c == p && e == d){
                  f=true;
                  prio.removeIndex(i);
               }
            }
         }
         // The pair is joinable. Open cells get placeholder nodes, random pairs are lifted into
         // CARDS+1 until no move remains, and the placeholders are then unlinked and dropped from
         // items.
         if(f){
            pass=0;
            for(int i=prio.size-1;i>=0;i--){
               d = prio.get(i);
               ChainNode e = bag.get(i);
               firstLayer.add(e,d);
            }
            setDirty(false);
            while(hasChanges()){
               flush();
               d = changed.random(); ChainNode t;
               int c = pairs.extract(d,0);
               t = firstLayer.slots[c];
               // Each lifted tile stores its cell as its value before moving to CARDS+1.
               firstLayer.setValue(t,c);
               firstLayer.move(t,CARDS+1);
               c = pairs.extract(d,1);
               t = firstLayer.slots[c];
               firstLayer.setValue(t,firstLayer.slotOf(t.index));
               firstLayer.move(t,CARDS+1);
               setDirty(false);
            }
            for(int i=prio.size-1;i>=0;i--){
               ChainNode e = bag.get(i);
               firstLayer.unlink(e);
               firstLayer.items.removeValue(e,true);
            }
         }else{
            // pass counts failures in a row. Once it equals the cells left, every cell has been
            // tried as d, so all tiles return to CARDS and both orders are reshuffled.
            if(pass == prio.size){
               pass=0;
               prio.clear();
               for(int i=0;i<CARDS;i++){
                  prio.add(i);
                  firstLayer.move(firstLayer.getItem(i),CARDS);
               }
               shuffle(prio, rng);
               firstLayer.shuffleSlot(CARDS);
            }else{
               // Otherwise both tiles go back, and d moves to the head of prio so the next pop
               // tries another cell.
               pass++;
               firstLayer.move(a,CARDS);
               firstLayer.move(b,CARDS);
               prio.insert(0,d);//head
            }
         }
      }
      while(!firstLayer.isSlotEmpty(CARDS+1)){
         ChainNode e = firstLayer.slots[CARDS+1];
         firstLayer.move(e,e.count);
         firstLayer.setValue(e,0);
      }
      setDirty(false);
   }

   /**
    * Restores a saved board without dealing; the same items are created first so load can place
    * them.
    */
   public WideDealGame(GameSetup setup, int[] data){
      super(setup, CELLS+2, CARDS, new SlotGroup(1,((ShisenshoGame) setup.game).icon));
      for(int i=0;i<CARDS;i++) firstLayer.add(new ChainNode(i), CARDS);
      load(data,false,true,true);
   }

   /**
    * Fisher–Yates from the end over the first size entries, so one seed gives one order.
    */
   public static void shuffle(IntArray ip, RandomXS128 rng){
      int[] prio = ip.items;
      int r,tmp;
      for(int i=ip.size-1;i>=0;i--){
         r = rng.nextInt(i+1);
         tmp = prio[i]; prio[i] = prio[r]; prio[r] = tmp;
      }
   }

   @Override
   public final boolean sameData(int[] snapshot, int[] data){
      // module state starts after the 3 header words
      int slot=3;
      for(SyncModule md : modules){
         int sz = md.getStateSize();
         if(md instanceof PackedSlotMap){
            for(int i=0;i<sz;i++){
               int ref = slot + i;
               if(snapshot[ref] != data[ref]) return false;
            }
         }
         slot += sz;
      }
      return true;
   }

   @Override
   public final ReadOnlyPawnView getView(){
      int[] sst = save(null);
      return new ReadOnlyPawnView(this, new WideDealGame(spec, sst));
   }

   public final int countRemaining(){
      int count = 0;
      for(int a=0;a<CELLS;a++){
         if(!firstLayer.isSlotEmpty(a)) count++;
      }
      return count;
   }

   /**
    * Returns true when a tile sits in column col between the two rows, inclusive and in either
    * order, so true means the segment is blocked. Rows off the board are skipped, and a column off
    * the board gives false, which makes the margin empty.
    */
   public final boolean isRowFree(int col, int r1, int r2){
      if(col < 0 || col >= COLS) return false;
      int a,b;
      if(r1 > r2){ a=r2; b=r1; }
      else{ a=r1; b=r2; }
      while(a<=b){
         if(a>=0 && a<ROWS && !firstLayer.isSlotEmpty(cellIndex(col, a))) return true;
         a++;
      }
      return false;
   }

   public final boolean isColumnFree(int row, int r1, int r2){
      if(row < 0 || row >= ROWS) return false;
      int a,b;
      if(r1 > r2){ a=r2; b=r1; }
      else{ a=r1; b=r2; }
      while(a<=b){
         if(a>=0 && a<COLS && !firstLayer.isSlotEmpty(cellIndex(a, row))) return true;
         a++;
      }
      return false;
   }

   /**
    * Tiles on any board edge skip the enclosure test and are always selectable.
    */
   public final boolean isSelectable(ChainNode node){
      int index = node.index;
      PackedSlotMap map = firstLayer;
      int col = map.slotOf(index) % COLS;
      int row = map.slotOf(node.index) / COLS;
      // a tile enclosed on all four sides is only selectable when it is part of a move
      if(col != 0 && !map.isSlotEmpty(cellIndex(col-1,row)) && row != 0 && !map.isSlotEmpty(cellIndex(col,row-1))
            && col != COLS-1 && !map.isSlotEmpty(cellIndex(col+1,row))
            && row != ROWS-1 && !map.isSlotEmpty(cellIndex(col,row+1))){
         int slot = map.slotOf(node.index);
         flush();
         int v=changed.size;
         for(int i=0;i<v;i++){
            int chg = changed.get(i);
            if(pairs.extract(chg,0)==slot || pairs.extract(chg,1)==slot) return true;
         }
         return false;
      }
      return true;
   }

   /**
    * Returns the first listed pairs move that uses the cell holding item ref as either end, or -1
    * when none does.
    */
   @Override
   public final int findIndex(int ref){
      flush();
      int k=firstLayer.slotOf(ref), v=changed.size;
      for(int i=0;i<v;i++){
         int chg = changed.get(i);
         if(pairs.isActive(chg) && (pairs.extract(chg,0)==k || pairs.extract(chg,1)==k)) return chg;
      }
      return -1;
   }

   /**
    * Tests each pair of same-level tiles, first for routes through a vertical segment at column k,
    * then through a horizontal segment at row k. The third value, 1 or 0, tells the two apart, and
    * every open k adds its own move.
    */
   @Override
   public final void refresh(){
      for(int a=0;a<CELLS;a++){
         Cell2 c=firstLayer.slots[a];
         if(c == null) continue;
         for(int b=a+1;b<CELLS;b++){
            Cell2 d=firstLayer.slots[b];
            if(d == null || GameMath.xpToLevel(c.value) != GameMath.xpToLevel(d.value)) continue;
            int c1=a%COLS, r1=a/COLS, c2=b%COLS, r2=b/COLS;
            int ra,rb, cc;
            if(r1 < r2){ ra=r1+1; rb=r2-1; }
            else{ ra=r2+1; rb=r1-1; }
            cc = (c1+c2)/2;
            // k steps outward from the midpoint column, alternating left and right; anything
            // outside the margin -1..COLS is skipped.
            for(int i=0,k;i<=34;i++){
               k = cc + (i/2) * (((i &1)==0)?-1:1);
               if(k < -1 || k > COLS) continue;
               // The vertical run between the tiles' rows must be empty or absent, and each tile's
               // horizontal run to column k must also be empty.
               if(ra > rb || !isRowFree(k,ra,rb)){
                  if(k < c1 && isColumnFree(r1,k,c1-1)) continue;
                  if(k > c1 && isColumnFree(r1,c1+1,k)) continue;
                  if(k < c2 && isColumnFree(r2,k,c2-1)) continue;
                  if(k > c2 && isColumnFree(r2,c2+1,k)) continue;
                  addChanged(pairs.withValues4(a,b,1,k));
               }
            }
            if(c1 < c2){ ra=c1+1; rb=c2-1; }
            else{ ra=c2+1; rb=c1-1; }
            cc = (r1+r2)/2;
            for(int i=0,k;i<=18;i++){
               k = cc + (i/2) * (((i &1)==0)?-1:1);
               if(k < -1 || k > ROWS) continue;
               if(ra > rb || !isColumnFree(k,ra,rb)){
                  if(k < r1 && isRowFree(c1,k,r1-1)) continue;
                  if(k > r1 && isRowFree(c1,r1+1,k)) continue;
                  if(k < r2 && isRowFree(c2,k,r2-1)) continue;
                  if(k > r2 && isRowFree(c2,r2+1,k)) continue;
                  addChanged(pairs.withValues4(a,b,0,k));
               }
            }
         }
      }
   }

   @Override
   public final int hash(int[] arr){
      // Starts from header word 1 with bit 0x100000 cleared, then folds in each PackedSlotMap word
      // as hash*65599 + word, wrapping on overflow.
      int hash=arr[1] & ~0x100000;
      int offset=3;
      for(SyncModule md : modules){
         int size=md.getStateSize();
         if(md instanceof PackedSlotMap){
            int[] data=arr;for(int i=0;i<size;i++) hash=hash*65599+data[offset+i];
         }
         offset+=size;
      }return hash;
   }

   @Override
   public final void applyMove(int move){
      super.applyMove(move);
      flush();
      // With no move left, the score gets 0 added, with the lock set only when the board is empty.
      // commit then receives 1 for a cleared board and 0 for a stuck one.
      if(changed.size == 0){ boolean lock=countRemaining() == 0;
         scorer.addValue(0,0,lock);
         commit((countRemaining() != 0)?0:1);
      }else notifyListeners();
   }

   @Override
   public final void update(float delta){
      super.update(delta); if(!hasStage()){
         // While no stage shows, the score holds timer*1000 truncated, so 12.5 gives 12500.
         int sec=(int)(timer*1000);
         scorer.setValue(0,sec,false);
      }
   }
}
