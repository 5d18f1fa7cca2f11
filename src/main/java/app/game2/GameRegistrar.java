/*
 * A boot task that, when polled with kind 0, attaches a game implementation to each catalog entry
 * in app.saveStore by name. It then sets the setup serializer's library. Any other kind does
 * nothing. Both branches report full progress, 1f, on the first call.
 */
package app.game2;

import app.boot.NamedTask;
import app.games2.AirHockeyGame;
import app.games2.AlquerqueGame;
import app.games2.AnimalWarGame;
import app.games2.BackgammonGame;
import app.games2.BaghGame;
import app.games2.BattleshipGame;
import app.games2.ChessGame;
import app.games2.ChineseCheckersGame;
import app.games2.CrazyEights;
import app.games2.DominoGame;
import app.games2.DraughtsGame;
import app.games2.GameFactory;
import app.games2.GooseGame;
import app.games2.HorsesGame;
import app.games2.KingsCornerGame;
import app.games2.KlotskiGame;
import app.games2.LudoGame;
import app.games2.MahjongGame;
import app.games2.MexicanTrainGame;
import app.games2.MinesweeperGame;
import app.games2.NainJauneGame;
import app.games2.NeutronGame;
import app.games2.NineMensMorris;
import app.games2.PasseTrappeGame;
import app.games2.PokerSolitaireGame;
import app.games2.PyramidGame;
import app.games2.ReversiGameScreen;
import app.games2.ShutTheBoxGame;
import app.games2.SnakesAndLaddersGame;
import app.games2.SudokuGame;
import app.games2.TicTacToeGame;
import app.games2.YahtzeeGame;
import app.games2.Zanzibar;
import app.lobby.GameSetupSerializer;
import catalog.Frame;

public final class GameRegistrar extends NamedTask {
    /**
     * Selects the branch taken in getProgress; only 0 does any work.
     */
    public final int kind;
    public final BaseGame app;

    /**
     * totalProgress is passed unchanged to NamedTask; kind decides what getProgress does.
     */
    public GameRegistrar(BaseGame app, String name, float totalProgress, int kind) {
        super(name, totalProgress);
        this.kind = kind;
        this.app = app;
    }

    /**
     * The work happens inside the progress poll itself: every call with kind 0 runs the whole
     * registration, and the returned 1f signals completion.
     */
    @Override
    public final float getProgress() {
        switch (kind) {
            case 0: {
                // Each key must already exist in saveStore. The implementation field is written on
                // whatever get returns, so a null result throws NullPointerException here and
                // aborts the remaining registrations.
                app.saveStore.get("chess").implementation = new ChessGame(app.game);
                app.saveStore.get("reversi").implementation = new ReversiGameScreen(app.game);
                app.saveStore.get("draughts").implementation = new DraughtsGame(app.game);
                // Games without their own class share GameFactory and are told apart by the
                // integer second argument. Across this block the values 0 through 15 each appear
                // exactly once, so a new entry of this kind should take a value not already listed
                // here.
                app.saveStore.get("peg.solitaire").implementation = new GameFactory(app.game, 12);
                app.saveStore.get("klotski").implementation = new KlotskiGame(app.game);
                app.saveStore.get("mahjong").implementation = new MahjongGame(app.game);
                app.saveStore.get("mastermind").implementation = new GameFactory(app.game, 10);
                app.saveStore.get("memory").implementation = new GameFactory(app.game, 11);
                app.saveStore.get("connect.four").implementation = new GameFactory(app.game, 2);
                app.saveStore.get("battleship").implementation = new BattleshipGame(app.game);
                app.saveStore.get("squares").implementation = new GameFactory(app.game, 15);
                app.saveStore.get("animal.war").implementation = new AnimalWarGame(app.game);
                app.saveStore.get("tictactoe").implementation = new TicTacToeGame(app.game);
                app.saveStore.get("yahtzee").implementation = new YahtzeeGame(app.game);
                app.saveStore.get("crapette").implementation = new GameFactory(app.game, 4);
                app.saveStore.get("klondike").implementation = new GameFactory(app.game, 9);
                app.saveStore.get("freecell").implementation = new GameFactory(app.game, 6);
                app.saveStore.get("spider").implementation = new GameFactory(app.game, 14);
                app.saveStore.get("forty.thieves").implementation = new GameFactory(app.game, 5);
                app.saveStore.get("king.pile").implementation = new GameFactory(app.game, 8);
                app.saveStore.get("aces.up").implementation = new GameFactory(app.game, 0);
                app.saveStore.get("air.hockey").implementation = new AirHockeyGame(app.game);
                app.saveStore.get("passe.trappe").implementation = new PasseTrappeGame(app.game);
                app.saveStore.get("sudoku").implementation = new SudokuGame(app.game);
                app.saveStore.get("snakes.n.ladders").implementation = new SnakesAndLaddersGame(app.game);
                app.saveStore.get("pyramid").implementation = new PyramidGame(app.game);
                app.saveStore.get("poker.solitaire").implementation = new PokerSolitaireGame(app.game);
                app.saveStore.get("golf").implementation = new GameFactory(app.game, 7);
                app.saveStore.get("shisensho").implementation = new GameFactory(app.game, 13);
                app.saveStore.get("crapette.nordique").implementation = new GameFactory(app.game, 3);
                app.saveStore.get("nine.mens.morris").implementation = new NineMensMorris(app.game);
                app.saveStore.get("game.of.goose").implementation = new GooseGame(app.game);
                app.saveStore.get("minesweeper").implementation = new MinesweeperGame(app.game);
                app.saveStore.get("domino").implementation = new DominoGame(app.game);
                app.saveStore.get("shut.the.box").implementation = new ShutTheBoxGame(app.game);
                app.saveStore.get("backgammon").implementation = new BackgammonGame(app.game);
                app.saveStore.get("mexican.train").implementation = new MexicanTrainGame(app.game);
                app.saveStore.get("chinese.checkers").implementation = new ChineseCheckersGame(app.game);
                app.saveStore.get("zanzibar").implementation = new Zanzibar(app.game);
                app.saveStore.get("neutron").implementation = new NeutronGame(app.game);
                app.saveStore.get("bagh.bandi").implementation = new BaghGame(app.game);
                app.saveStore.get("crazy.eights").implementation = new CrazyEights(app.game);
                app.saveStore.get("nain.jaune").implementation = new NainJauneGame(app.game);
                app.saveStore.get("kings.corner").implementation = new KingsCornerGame(app.game);
                app.saveStore.get("alquerque").implementation = new AlquerqueGame(app.game);
                app.saveStore.get("ludo").implementation = new LudoGame(app.game);
                app.saveStore.get("horses").implementation = new HorsesGame(app.game);
                app.saveStore.get("awale").implementation = new GameFactory(app.game, 1);

                // Runs only after every implementation above is assigned. It sets the library
                // field of the serializer held by kryoPool to app.game.gameState.
                GameSetupSerializer serializer = app.kryoPool.serializer;
                Frame library = app.game.gameState;
                serializer.library = library;
                return 1f;
            }
            // Any kind other than 0 has nothing to register and reports completion immediately.
            default:
                return 1f;
        }
    }
}
