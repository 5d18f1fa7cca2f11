/*
 * Supplies the chess screen. It registers chess with two asset lists and restores a ChessGame2
 * from optional saved data. It shows the game in a ChessBoardWidget whose twelve piece images come
 * from one of two atlas families, chosen by the "pawn.set" setting. It also adds a face toggle to
 * both the options panel and the settings panel. The constructor puts a "pawn.face.human" flag
 * constraint on the chess entry of context.gameState.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.Game;
import app.game.GameSetup;
import app.game.Preferences;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.ChessGame2;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.bgl.ui.games.ChessBoardWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PagedPanel;
import org.welvidex.fpack.widgets.PlayerLayout;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class ChessGame extends GameScreenFactory {

    /**
     * Passes two GameDefinitions to the factory. The first requests only the chess sprites and
     * board atlas. The second adds the distance-field font shader and the swoosh and error sounds
     * that createView hands to the board widget.
     */
    public ChessGame(GameScreen context) {
        super(context, "chess",
            new GameDefinition(new AssetRequest[]{
                GameAssets.chessSprites,
                GameAssets.chessBoardAtlas
            }, 6),
            new GameDefinition(new AssetRequest[]{
                GameAssets.chessSprites,
                GameAssets.chessBoardAtlas,
                GameAssets.fontDistanceShader,
                GameAssets.swooshSound,
                GameAssets.errorSound
            }, 6)
        );

        // Looks up the chess entry by the same "chess" key given to super and sets its
        // "pawn.face.human" constraint to true.
        Game chess = context.gameState.get("chess");
        chess.addFlagConstraint("pawn.face.human", true);
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] data) {
        // Builds a fresh board from the setup and loads the saved ints over it only when data is
        // non-null, so null data yields a new game.
        final ChessGame2 board = new ChessGame2(setup);
        if (data != null) {
            board.load(data, false, true, true);
        }
        return board;
    }

    @Override
    public final ZoomControl createView(SyncState game) {
        // Slots 0 to 5 hold the white pawn, rook, knight, bishop, queen and king, and slots 6 to
        // 11 the black pieces in the same order, as the region names in case 0 show. Case 1 fills
        // the same slots from indexed regions of "chess_3dset".
        AtlasRegion[] animationSets = new AtlasRegion[12];
        TextureAtlas chessBoardAtlas = (TextureAtlas) GameAssets.chessBoardAtlas.get(context.assets);
        // Reads the piece family from the settings of the game spec behind this board, defaulting
        // to 0. Only 0 and 1 have cases; any other value leaves all twelve slots null.
        int faceFamily = ((app.games.ChessGame) ((ChessGame2) game).spec.game).getSettings().getInteger(0, "pawn.set");
        switch (faceFamily) {
            case 0:
                animationSets[0] = chessBoardAtlas.findRegion("chess-white-pawn");
                animationSets[1] = chessBoardAtlas.findRegion("chess-white-rook");
                animationSets[2] = chessBoardAtlas.findRegion("chess-white-knight");
                animationSets[3] = chessBoardAtlas.findRegion("chess-white-bishop");
                animationSets[4] = chessBoardAtlas.findRegion("chess-white-queen");
                animationSets[5] = chessBoardAtlas.findRegion("chess-white-king");
                animationSets[6] = chessBoardAtlas.findRegion("chess-black-pawn");
                animationSets[7] = chessBoardAtlas.findRegion("chess-black-rook");
                animationSets[8] = chessBoardAtlas.findRegion("chess-black-knight");
                animationSets[9] = chessBoardAtlas.findRegion("chess-black-bishop");
                animationSets[10] = chessBoardAtlas.findRegion("chess-black-queen");
                animationSets[11] = chessBoardAtlas.findRegion("chess-black-king");
                break;
            case 1:
                animationSets[0] = chessBoardAtlas.findRegion("chess_3dset", 7);
                animationSets[1] = chessBoardAtlas.findRegion("chess_3dset", 10);
                animationSets[2] = chessBoardAtlas.findRegion("chess_3dset", 12);
                animationSets[3] = chessBoardAtlas.findRegion("chess_3dset", 11);
                animationSets[4] = chessBoardAtlas.findRegion("chess_3dset", 9);
                animationSets[5] = chessBoardAtlas.findRegion("chess_3dset", 8);
                animationSets[6] = chessBoardAtlas.findRegion("chess_3dset", 1);
                animationSets[7] = chessBoardAtlas.findRegion("chess_3dset", 4);
                animationSets[8] = chessBoardAtlas.findRegion("chess_3dset", 6);
                animationSets[9] = chessBoardAtlas.findRegion("chess_3dset", 5);
                animationSets[10] = chessBoardAtlas.findRegion("chess_3dset", 3);
                animationSets[11] = chessBoardAtlas.findRegion("chess_3dset", 2);
                break;
        }


        // The same animationSets array goes to both the widget and the PieceSetChooser, so both
        // see the same twelve regions.
        ChessBoardWidget panel = new ChessBoardWidget((ChessGame2) game, context.sounds,
            (WidgetConfig) GameAssets.chessSprites.get(context.assets), animationSets,
            new PieceSetChooser(this, animationSets),
            context.skin.get("russo-14-2x", Label.LabelStyle.class),
            (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            GameAssets.swooshSound, GameAssets.errorSound
        );
        // Set after construction, so it overrides whatever the widget constructor left there.
        panel.pendingAutoMove = false;
        return panel;
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean isModal, AuthReceiverManager auth) {
        // Extends the base panel: resetMode is called on the seat layout, then the face toggle
        // goes onto the "game.settings" page.
        PlayerSelectPanel panel = super.createOptionsPanel(isModal, auth);

        PlayerLayout playerLayout = panel.seatPanel;
        playerLayout.resetMode();

        // Choose appearance
        addFaceOption(panel, ((app.games.ChessGame) gameDef).getSettings());

        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl view) {
        // The in-game settings panel gets the same face toggle as the options panel, bound to the
        // same settings object.
        OkButtonWidget panel = super.createSettingsPanel(view);
        addFaceOption(panel, ((app.games.ChessGame) gameDef).getSettings());
        return panel;
    }

    /**
     * Both panel types are PagedPanel, so one helper serves them. The toggle lands on the
     * "game.settings" page, which the base panel has to provide.
     */
    public final void addFaceOption(PagedPanel panel, Preferences settings) {
        Table pagedTable = panel.getPageTable("game.settings");

        // Binds the "pawn.face.human" preference with default true, matching the constraint set in
        // the constructor. row() ends the table row so later options start below.
        BooleanPreference tree = new BooleanPreference(settings, "pawn.face.human", true);
        pagedTable.add(new ToggleOption(context, "chess.pawn.face.human", tree)).row();
    }
}
