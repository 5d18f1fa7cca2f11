package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.game.ChainNode;
import app.game.PawnGroup;
import app.games.BattleshipState;
import app.games.ChessGame2;
import app.games.DominoGame;
import app.games.GridBoard;
import app.games.KlondikeGame2;
import app.games.MahjongBoard;
import app.games.PuzzleGame;
import app.games.TicTacToeBoard;
import app.games.WideDealGame;
import app.games.YahtzeeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DrawableImage;
import org.welvidex.bgl.ui.widgets.MoveShadowService$MovePartEntry;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.fpack.games.GameScreen;

/**
 * The tile, card and peg boards open from the menu (player selection, Next, Play) and a touch on a tile, card or
 * peg plays a move in the game's logic.
 */
@RunWith(RobolectricTestRunner.class)
public class TileBoardsTest {
   final BoardTouchTest t = new BoardTouchTest();

   @Test
   public void mahjongAndShisenshoPairsOfFreeTilesTouchedLeaveTheBoard() throws Exception {
      GameScreen screen = start("mahjong");
      MahjongBoard mahjong = (MahjongBoard) ((MahjongGameBoard) screen.gameWidget).world;
      int remaining = mahjong.countRemaining();
      // the first pair the logic offers: its two tiles (by id), touched one after the other
      mahjong.flush();
      int move = mahjong.changed.first();
      t.tap(screen, (PawnActor) mahjong.firstLayer.getItem(mahjong.pairFinder.extract(move, 0)).payload);
      t.tap(screen, (PawnActor) mahjong.firstLayer.getItem(mahjong.pairFinder.extract(move, 2)).payload);
      assertEquals(remaining - 2, mahjong.countRemaining());

      screen = start("shisensho");
      WideDealGame shisensho = (WideDealGame) ((org.welvidex.bgl.ui.games.MahjongBoard) screen.gameWidget).world;
      remaining = shisensho.countRemaining();
      // the same with the tiles on the two slots of a pair shisensho offers
      shisensho.flush();
      move = shisensho.changed.first();
      t.tap(screen, (PawnActor) shisensho.firstLayer.slots[shisensho.pairs.extract(move, 0)].payload);
      t.tap(screen, (PawnActor) shisensho.firstLayer.slots[shisensho.pairs.extract(move, 1)].payload);
      assertEquals(remaining - 2, shisensho.countRemaining());
   }

   @Test
   public void dominoAndMexicanTrainTilesTouchedArePlayed() throws Exception {
      playsATouchedPawn(start("domino"));
      playsATouchedPawn(start("mexican.train"));
   }

   @Test
   public void dominoFirstTileFromUnderTheTopOfTheHandIsPlayedAndTheComputerAnswers() throws Exception {
      GameScreen screen = start("domino");
      DominoGame game = (DominoGame) ((BoardWidget) screen.gameWidget).world;
      // a tile under the top of seat 0's hand (slot 2): taking it out lays the hand out again, which refreshes the moves
      ChainNode tile = game.firstLayer.slots[2].prev;
      t.tap(screen, (Actor) tile.payload);
      assertEquals(1, game.firstLayer.slotOf(tile.index));
      t.p.frames(300);
      assertEquals(2, game.revision & 0xFFFFF);
   }

   @Test
   public void mexicanTrainTileTouchedIsPlayedOntoAStartedTrain() throws Exception {
      GameScreen screen = start("mexican.train");
      PuzzleGame game = (PuzzleGame) ((DominoGameScreen) screen.gameWidget).world;
      // a tile starts a train and the computer answers; then a move the game lists onto a train that holds tiles
      playsATouchedPawn(screen);
      t.p.frames(300);
      // each train's marker stands on screen over its own lane's engine tile
      DominoGameScreen board = (DominoGameScreen) screen.gameWidget;
      for (int i = 0; i < board.columnGroups.length; i++) {
         Actor marker = board.columnGroups[i], engine = board.slotPawns[i];
         Vector2 m = screen.stage.stageToScreenCoordinates(marker.localToStageCoordinates(new Vector2(marker.getWidth() / 2, 0)));
         Vector2 e = screen.stage.stageToScreenCoordinates(engine.localToStageCoordinates(new Vector2(engine.getWidth() / 2, 0)));
         assertTrue("train " + i + " @" + m + ", its engine tile @" + e, m.x >= 0 && m.x <= 480 && m.y >= 0 && m.y <= 800 && Math.abs(m.x - e.x) < 1);
      }
      int move = -1;
      for (int i = 0; i < game.changed.size && move == -1; i++) {
         int m = game.changed.get(i);
         if (game.slotView.isMove(m) && game.firstLayer.slots[game.slotView.getTarget(m)] != null) {
            move = m;
         }
      }
      assertNotEquals("no move onto a started train", -1, move);
      ChainNode tile = game.slotView.getPawn(move);
      t.tap(screen, (Actor) tile.payload);
      assertTrue(PuzzleGame.isTileValue(game.firstLayer.slotOf(tile.index)) && tile.prev != null);
   }

   @Test
   public void klotskiPegSolitaireAndPointBoardsShowEveryPieceWhereATouchReachesIt() throws Exception {
      // klotski's board is items 0-9, the two small copies 10-29; every peg of peg solitaire
      touchableOnScreen(start("klotski"), 10);
      touchableOnScreen(start("peg.solitaire"), Integer.MAX_VALUE);
      // the boards of 256 cells (alquerque and bagh bandi on bagh-bandi.spr, neutron on board-5x5.spr and board-7x7.spr):
      // every piece is drawn on the board placeholder, bagh chal's goats waiting in their row above the grid too
      onTheDrawnBoard(start("alquerque"));
      onTheDrawnBoard(start("neutron"));
      GameScreen screen = start("neutron", "tap:Size 7");
      assertEquals(7, ((GridBoard) ((AnimatedGroup) screen.gameWidget).world).size);
      onTheDrawnBoard(screen);
      onTheDrawnBoard(start("bagh.bandi"));
      screen = start("bagh.bandi", "tap:Variant chal");
      assertEquals(1, ((YahtzeeState) ((AnimatedGroup) screen.gameWidget).world).spec.options.getInteger(0, "variant"));
      onTheDrawnBoard(screen);
      // chess's men (chess.spr 592x608), chinese checkers' star (448x480), nine men's morris's waiting men (512x576)
      // and a tic-tac-toe mark on the top right cell (896x896)
      onTheDrawnBoard(start("chess"));
      onTheDrawnBoard(start("chinese.checkers"));
      onTheDrawnBoard(start("nine.mens.morris"));
      screen = start("tictactoe");
      t.p.touch(432, 515, 432, 515);
      t.p.frames(60);
      assertEquals(1, ((TicTacToeBoard) ((AnimatedGroup) screen.gameWidget).world).firstLayer.slotSize(2));
      onTheDrawnBoard(screen);
      // horses' knights, and the whole star on each of its four start cells (horses.spr 1088x1088)
      screen = start("horses");
      onTheDrawnBoard(screen);
      Actor board = drawnBoard((Actor) screen.gameWidget);
      int stars = 0;
      for (Actor star : board.getParent().getChildren()) {
         if (!(star instanceof Image)) continue;
         Vector2 c = board.stageToLocalCoordinates(star.localToStageCoordinates(new Vector2(star.getWidth() / 2, star.getHeight() / 2)));
         float half = star.getWidth() * star.getScaleX() / 2;
         assertTrue("star " + stars + " @" + c + " on the " + board.getWidth() + " board",
               c.x - half >= 0 && c.x + half <= board.getWidth() && c.y - half >= 0 && c.y + half <= board.getHeight());
         stars++;
      }
      assertEquals(4, stars);
   }

   @Test
   public void reversiAtlasAndDraughtsPiecesArePaintedAtLeastHalfTheirPointSpacing() throws Exception {
      // alquerque's men are reversi atlas pawns (their square centred in a 256 frame), draughts' men its own regions
      paintedAtLeastHalfTheSpacing(start("alquerque"));
      paintedAtLeastHalfTheSpacing(start("draughts"));
   }

   @Test
   public void chessAndBattleshipPiecesArePaintedAtLeastHalfTheirCellSpacing() throws Exception {
      // chess's men: one chess.atlas region each, horses' knight too
      paintedAtLeastHalfTheSpacing(start("chess"));
      battleshipPiecesPaintedAtLeastHalfTheirCellSpacing(start("battleship"));
   }

   @Test
   public void chessFoolsMatePlayedByTouchEndsWithTheEndOfGameDialog() throws Exception {
      // two guests; each move: a tap on the man, then on the shadow of its target square (f3 e5 g4 Qh4#)
      GameScreen screen = start("chess", "tap:Guest", "tap:Guest");
      ChessBoardWidget board = (ChessBoardWidget) screen.gameWidget;
      ChessGame2 game = (ChessGame2) board.world;
      for (String m : new String[] {"f2f3", "e7e5", "g2g4", "d8h4"}) {
         t.tap(screen, (Actor) game.firstLayer.slots[ChessGame2.squareIndex(m.charAt(0) - 'a', m.charAt(1) - '1')].payload);
         for (MoveShadowService$MovePartEntry shadow : board.shadowService.entries) {
            if (shadow.actor != null && game.slotView.getTarget(shadow.action) == ChessGame2.squareIndex(m.charAt(2) - 'a', m.charAt(3) - '1')) {
               t.tap(screen, shadow.actor);
               break;
            }
         }
         t.p.frames(60);
      }
      t.p.frames(60);
      assertEquals(0, game.getActiveMask());
      assertTrue(t.p.screen(), t.p.shows("Options rematch"));
   }

   /** Each man on a point, painted as SpriteActor2 draws it (its packed square), spans on screen at least half the least spacing of two men's columns. */
   void paintedAtLeastHalfTheSpacing(GameScreen screen) {
      PawnGroup game = (PawnGroup) ((AnimatedGroup) screen.gameWidget).world;
      java.util.List<SpriteActor2> men = new java.util.ArrayList<>();
      float scale = 0, painted = Float.MAX_VALUE, spacing = Float.MAX_VALUE;
      for (int i = 0; i < game.firstLayer.items.size; i++) {
         SpriteActor2 a = (SpriteActor2) game.firstLayer.getItem(i).payload;
         scale = Math.max(scale, a.getScaleX());
         if (a.isVisible()) men.add(a);
      }
      for (SpriteActor2 a : men) {
         // draughts draws its two reserve piles at half scale, off the points
         if (a.getScaleX() < scale) continue;
         painted = Math.min(painted, paintedWidth(screen, a));
         for (SpriteActor2 b : men) {
            float dx = Math.abs(onScreen(screen, a, a.getWidth() / 2).x - onScreen(screen, b, b.getWidth() / 2).x);
            if (dx > 1 && b.getScaleX() == scale) spacing = Math.min(spacing, dx);
         }
      }
      assertTrue(game.getClass().getSimpleName() + " men painted " + painted + " wide, " + spacing + " apart", painted >= spacing / 2);
   }

   /** Battleship's fleet while placing (ships on the grid, the column beside it), then the marks of a hit and of the computer's answer. */
   void battleshipPiecesPaintedAtLeastHalfTheirCellSpacing(GameScreen screen) throws Exception {
      BattleshipBoardWidget board = (BattleshipBoardWidget) screen.gameWidget;
      BattleshipState game = (BattleshipState) board.world;
      Vector2 a = new Vector2(), b = new Vector2();
      board.hitTester.fetchPoint(0, 0, a);
      board.hitTester.fetchPoint(1, 0, b);
      float spacing = onScreen(screen, board.shadowRoot.localToStageCoordinates(a), board.shadowRoot.localToStageCoordinates(b)).width;
      int pieces = 0;
      for (int i = 0; i < BattleshipState.SHIP_COUNT; i++) {
         ChainNode node = game.firstLayer.getItem(i);
         DrawableImage ship = (DrawableImage) node.payload;
         if (!ship.ancestorsVisible()) continue;
         Rectangle painted = paintedWithin(screen, ship, ship.getDrawable(), spacing);
         pieces++;
         // a ship running down or up the grid is painted over the cells that the game gives it
         for (int cell = 0; cell < 2 * BattleshipState.CELLS; cell++) {
            if (game.getShipAt(cell) != node) continue;
            board.hitTester.fetchPoint(cell, 0, a);
            // the cell's lower left corner, on screen, half a cell from its centre
            Vector2 centre = screen.stage.stageToScreenCoordinates(board.shadowRoot.localToStageCoordinates(a.cpy())).add(spacing / 2, -spacing / 2);
            assertTrue("cell " + cell + " @" + centre + " off its ship " + painted, painted.contains(centre));
         }
      }
      for (Actor row : ((BoardHitTester) board.hitTester).boardViews[0].rowsTable.getChildren()) {
         if (row instanceof Image && ((Image) row).getDrawable() != null && paintedWithin(screen, row, ((Image) row).getDrawable(), spacing) != null) pieces++;
      }
      assertEquals(10, pieces);
      t.p.step("tap:Done");
      t.p.frames(30);
      Actor target = null;
      for (Actor shadow : board.shadowActors) {
         if (game.hasShipAt(game.moveCodec.getTarget(DiceBoardsTest.moveOf(shadow)))) target = shadow;
      }
      t.tap(screen, target);
      java.util.List<DrawableImage> marks = new java.util.ArrayList<>();
      for (long until = System.currentTimeMillis() + 120_000; marks.size() < 2 && System.currentTimeMillis() < until; t.p.frames(1)) {
         marks.clear();
         for (int i = BattleshipState.SHIP_COUNT; i < game.firstLayer.items.size; i++) {
            ChainNode peg = game.firstLayer.getItem(i);
            if (!BattleshipState.isSentinel(game.firstLayer.slotOf(peg.index))) marks.add((DrawableImage) peg.payload);
         }
      }
      t.p.frames(30);
      assertEquals(2, marks.size());
      for (DrawableImage mark : marks) paintedWithin(screen, mark, mark.getDrawable(), spacing);
   }

   /** The actor drawn once paints its sprite (the quad in its parent's space) at least half the spacing across on screen, and less than the spacing. */
   Rectangle paintedWithin(GameScreen screen, Actor actor, Drawable drawable, float spacing) {
      Batch batch = screen.stage.getBatch();
      batch.begin();
      actor.draw(batch, 1);
      batch.end();
      float[] v = ((SpriteDrawable) drawable).getSprite().getVertices();
      Rectangle r = onScreen(screen, actor.getParent().localToStageCoordinates(new Vector2(v[0], v[1])), actor.getParent().localToStageCoordinates(new Vector2(v[10], v[11])));
      float across = Math.min(r.width, r.height);
      assertTrue(actor + " painted " + r + ", cells " + spacing + " apart", across >= spacing / 2 && across < spacing);
      return r;
   }

   /** The width on screen of the quad that the actor sends to a batch of the program's own kind when drawn. */
   float paintedWidth(GameScreen screen, Actor actor) {
      Array<Vector2[]> quads = new Array<>();
      GenericPolygonBatch batch = recording(GenericPolygonBatch.DEFAULT_ATTRIBUTES, quads);
      batch.begin();
      actor.draw(batch, 1);
      batch.end();
      Vector2[] quad = quads.first();
      for (Vector2 corner : quad) screen.stage.stageToScreenCoordinates(actor.getParent().localToStageCoordinates(corner));
      return quad[0].dst(quad[3]);
   }

   /** A batch that keeps the four corners of each quad it sends, through its transform. */
   static GenericPolygonBatch recording(com.badlogic.gdx.graphics.VertexAttributes config, Array<Vector2[]> quads) {
      return new GenericPolygonBatch(config) {
         @Override
         public void flush() {
            float[] v = field(GenericPolygonBatch.class, this, "vertices");
            int size = field(GenericPolygonBatch.class, this, "vertexSize"), end = field(GenericPolygonBatch.class, this, "vertexIndex");
            for (int q = 0; q < end; q += 4 * size) {
               Vector2[] quad = new Vector2[4];
               for (int i = 0; i < 4; i++) {
                  Vector3 c = new Vector3(v[q + i * size], v[q + i * size + 1], 0).mul(getTransformMatrix());
                  quad[i] = new Vector2(c.x, c.y);
               }
               quads.add(quad);
            }
            super.flush();
         }
      };
   }

   Vector2 onScreen(GameScreen screen, Actor a, float x) {
      return screen.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, a.getHeight() / 2)));
   }

   /** Every shown piece's centre is on screen and within the board placeholder drawn under the pieces. */
   void onTheDrawnBoard(GameScreen screen) {
      AnimatedGroup widget = (AnimatedGroup) screen.gameWidget;
      Actor board = drawnBoard(widget);
      PawnGroup game = (PawnGroup) widget.world;
      for (int i = 0; i < game.firstLayer.items.size; i++) {
         Actor a = (Actor) game.firstLayer.getItem(i).payload;
         Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
         Vector2 p = screen.stage.stageToScreenCoordinates(v.cpy());
         Vector2 b = board.stageToLocalCoordinates(v.cpy());
         assertTrue(game.getClass().getSimpleName() + " piece " + i + " @" + p + ", on the " + board.getWidth() + "x" + board.getHeight() + " board at " + b,
               !a.isVisible() || p.x >= 0 && p.x <= 480 && p.y >= 0 && p.y <= 800 && b.x >= 0 && b.x <= board.getWidth() && b.y >= 0 && b.y <= board.getHeight());
      }
   }

   /** The board placeholder (its sprite) the game's widget draws. */
   Actor drawnBoard(Actor actor) {
      if (actor instanceof org.welvidex.bgl.ui.widgets.BoardWidget2) return actor;
      if (actor instanceof Group) {
         for (Actor child : ((Group) actor).getChildren()) {
            Actor board = drawnBoard(child);
            if (board != null) return board;
         }
      }
      return null;
   }

   void touchableOnScreen(GameScreen screen, int count) {
      PawnGroup game = (PawnGroup) ((BoardWidget) screen.gameWidget).world;
      for (int i = 0; i < Math.min(count, game.firstLayer.items.size); i++) {
         Actor a = (Actor) game.firstLayer.getItem(i).payload;
         Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
         Vector2 p = screen.stage.stageToScreenCoordinates(v.cpy());
         assertTrue("piece " + i + " @" + p, !a.isVisible() || p.x >= 0 && p.x <= 480 && p.y >= 0 && p.y <= 800 && screen.stage.hit(v.x, v.y, true) == a);
      }
   }

   @Test
   public void klondikeCardAndMahjongTileArePaintedOverMostOfTheirActors() throws Exception {
      GameScreen screen = start("klondike");
      paintedOverMostOf(screen, (Actor) ((KlondikeGame2) ((SolitaireTableWidget) screen.gameWidget).world).firstLayer.slots[KlondikeGame2.TABLEAU_PILES[6]].payload);
      screen = start("mahjong");
      paintedOverMostOf(screen, (Actor) ((MahjongBoard) ((MahjongGameBoard) screen.gameWidget).world).firstLayer.getItem(0).payload);
   }

   /** Some quad that the actor's PooledBatchGroup sends to its batch in a frame covers most of the actor on screen. */
   @SuppressWarnings("unchecked")
   void paintedOverMostOf(GameScreen screen, Actor actor) throws Exception {
      Group group = actor.getParent();
      while (!(group instanceof PooledBatchGroup)) group = group.getParent();
      PooledBatchGroup pooled = (PooledBatchGroup) group;
      Array<Vector2[]> quads = new Array<>();
      GenericPolygonBatch batch = recording(pooled.batchConfig, quads);
      // the pool hands this batch to the groups of its vertex layout in the next frame
      ((ObjectMap<GenericPolygonBatch, Object>) field(GenericPolygonBatchPool.class, pooled.batchPool, "layouts")).put(batch, pooled.batchConfig);
      ((ObjectMap<Object, Array<GenericPolygonBatch>>) field(GenericPolygonBatchPool.class, pooled.batchPool, "free")).get(pooled.batchConfig).add(batch);
      t.p.frames(1);
      Rectangle bounds = onScreen(screen, actor.localToStageCoordinates(new Vector2()), actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
      Rectangle overlap = new Rectangle();
      float most = 0;
      for (Vector2[] corners : quads) {
         Rectangle quad = onScreen(screen, corners[0], corners[2]);
         most = Math.max(most, Intersector.intersectRectangles(quad, bounds, overlap) ? overlap.area() / bounds.area() : 0);
      }
      assertTrue(actor + " " + bounds + " is painted over " + most + " of it", most > 0.75f);
   }

   /** The screen rectangle between two stage points. */
   static Rectangle onScreen(GameScreen screen, Vector2 a, Vector2 b) {
      screen.stage.stageToScreenCoordinates(a);
      screen.stage.stageToScreenCoordinates(b);
      return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
   }

   @SuppressWarnings("unchecked")
   static <T> T field(Class<?> type, Object owner, String name) {
      try {
         java.lang.reflect.Field f = type.getDeclaredField(name);
         f.setAccessible(true);
         return (T) f.get(owner);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   @Test
   public void memoryCardTouchedTurns() throws Exception {
      playsATouchedPawn(start("memory"));
   }

   @Test
   public void pegJumpsWhenTouched() throws Exception {
      playsATouchedPawn(start("peg.solitaire"));
   }

   GameScreen start(String name, String... choices) throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      GameScreen screen = t.open(name, choices);
      t.p.frames(60);
      return screen;
   }

   /** Touches the first pawn the board offers a move for: the move is played, the pawn moves or turns. */
   void playsATouchedPawn(GameScreen screen) throws Exception {
      BoardWidget board = (BoardWidget) screen.gameWidget;
      PawnGroup game = (PawnGroup) board.world;
      ChainNode pawn = null;
      for (int i = 0; i < game.firstLayer.items.size && pawn == null; i++) {
         ChainNode p = game.firstLayer.getItem(i);
         if (p.payload instanceof PawnActor && ((PawnActor) p.payload).isVisible() && board.shadowService.findShadowPart(p) != -1) {
            pawn = p;
         }
      }
      assertNotNull(board.getClass().getSimpleName() + " offers no move by touch", pawn);
      int revision = game.revision, index = pawn.index, count = pawn.count;
      t.tap(screen, (PawnActor) pawn.payload);
      assertTrue(revision != game.revision && (index != pawn.index || count != pawn.count));
   }
}
