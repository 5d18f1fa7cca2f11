/*
 * Poker solitaire board with a 5 by 5 card grid, a slot 25 that holds up to 52 cards, and eleven
 * score labels inside a shader group. The screen listens to the game's sync state, and every pawn
 * event recomputes all ten line scores and the total through updateScores. Each frame, act picks
 * one of two slot layouts by aspect ratio. When that choice changes, invalidateLayout resets the
 * view bounds and label positions. computeBounds and invalidateLayout add the same extra strip, so
 * the labels beside and below the grid stay in view.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.CardStyleClassic;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.files.FileHandle;
import app.games.DiceScoreGame;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.SelectableTransform;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import app.font.PixelSnapLabel;

/**
 * Poker solitaire board showing the score of each of the ten hands and the total.
 */
public final class PokerSolitaireScreen extends AbstractCardBoard implements PawnListener {
    public final I18NBundle bundle;
    public final String[] handNames = {
        "poker.solitaire.nothing",
        "poker.solitaire.pair",
        "poker.solitaire.two.pair",
        "poker.solitaire.three.of.a.kind",
        "poker.solitaire.straight",
        "poker.solitaire.flush",
        "poker.solitaire.full.house",
        "poker.solitaire.four.of.a.kind",
        "poker.solitaire.straight.flush",
        "poker.solitaire.royal.flush"
    };
    public final Label[] scoreLabels;
    public final ShaderGroup cardTable;

    public PokerSolitaireScreen(DiceScoreGame ludo, SoundManager soundManager, CardStyleClassic cardSkin,
                                AssetRequest ui_atlas, AssetRequest fx_atlas, AssetRequest sfx,
                                Label.LabelStyle defaultMsgLabelStyle, ShaderProgram shader) {
        super(ludo, soundManager, cardSkin, ui_atlas, fx_atlas, sfx);
        layout.userScale = 1f;

        ((DiceScoreGame) world).syncState.addListener(this);

        bundle = I18NBundle.createBundle(
            Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        cardTable = new ShaderGroup(shader);
        cardTable.setTransform(true);
        cardTable.setSize(200, 200);

        boardGroup.addActor(cardTable);

        // Ten labels for the hand lines, plus index 10 for the total.
        scoreLabels = new PixelSnapLabel[11];
        for (int i = 0; i < scoreLabels.length; i++) {
            scoreLabels[i] = new PixelSnapLabel("", defaultMsgLabelStyle);
            scoreLabels[i].setFontScale(2f);
            scoreLabels[i].setAlignment(Align.center);
            scoreLabels[i].pack();
            cardTable.addActor(scoreLabels[i]);
        }
        updateScores();

        for (int i = 0; i < 25; i++) {
            ChainNode node = new ChainNode(4194304, 1);
            node.index = ((DiceScoreGame) world).syncState.locationOf(i, 0);
            addCardActor(node);
        }
    }

    /**
     * For each line, SCORE_LINES supplies five pawn indices. scoreHand returns a rank from 0 to 9
     * that indexes handNames, and scoreLine gives the points shown with it.
     */
    public final void updateScores() {
        DiceScoreGame grid = (DiceScoreGame) world;
        int total = 0;
        for (int i = 0; i < 10; i++) {
            int[] line = grid.SCORE_LINES[i];
            int rank = grid.scoreHand(grid.syncState.pawns[line[0]],
                grid.syncState.pawns[line[1]],
                grid.syncState.pawns[line[2]],
                grid.syncState.pawns[line[3]],
                grid.syncState.pawns[line[4]]
            );
            int score = grid.scoreLine(i);
            scoreLabels[i].setText(bundle.format(handNames[rank], score));
            total += score;
        }
        // A total below the target shows salmon, otherwise chartreuse. With total 190 and target
        // 200 the label is salmon; at 200 it turns chartreuse.
        scoreLabels[10].setColor((total < grid.targetScore()) ? Color.SALMON : Color.CHARTREUSE);
        scoreLabels[10].setText(bundle.format("poker.solitaire.score", total, grid.targetScore()));
    }

    @Override
    public final void act(float delta) {
        // Wide screens pick alternative 1, which is the layout built as portrait in
        // createBoardView, because landscape was added first. select returns true when the choice
        // changed, so the layout is rebuilt before the children act.
        if (((SelectableTransform) boardView).select(getWidth() > getHeight() ? 1 : 0)) {
            invalidateLayout();
        }
        super.act(delta);
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        SlotLayout portrait = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        // Slot 25 holds up to 52 cards and is placed apart from the grid, at a different spot in
        // each layout.
        portrait.addSlot(25, 0, 52, true, 0, 7f, 6f, 1f, 0f);
        int trayPos = 0;
        for (int i = 0; i < 25; i++) {
            // trayPos always equals i, which gives a 5-wide grid. Card 12 lands at column 12 % 5 =
            // 2 and row 3 + 12 / 5 = 5, so the rows run from 3 to 7.
            portrait.addSlot(i, 0, 1, true, 0, trayPos % 5, 3 + trayPos / 5, 1f, 0f);
            trayPos++;
        }
        trayPos = 0;
        SlotLayout landscape = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        landscape.addSlot(25, 0, 52, true, 0, 2.2f, 1f, 1f, 0f);
        for (int i = 0; i < 25; i++) {
            landscape.addSlot(i, 0, 1, true, 0, trayPos % 5, 3 + trayPos / 5, 1f, 0f);
            trayPos++;
        }
        SelectableTransform ret = new SelectableTransform();
        ret.addAlternative(landscape);
        ret.addAlternative(portrait);
        return ret;
    }

    @Override
    public final void computeBounds(Rectangle v) {
        super.computeBounds(v);
        // On wide screens the bounds grow downward by one card width while the top edge stays put.
        // Otherwise they widen to the right by one card height. These are the same strips
        // invalidateLayout reserves for the labels.
        if (getWidth() > getHeight()) {
            v.y -= cardSkin.getWidth();
            v.height += cardSkin.getWidth();
        } else {
            v.width += cardSkin.getHeight();
        }
    }

    @Override
    public final void invalidateLayout() {
        super.invalidateLayout();
        float meshWidth = cardSkin.getHeight();
        float unitSize = cardSkin.getWidth();
        Rectangle page = new Rectangle();
        boardView.getBounds(boardGroup, page);
        if (getWidth() > getHeight()) {
            page.height += unitSize;
            page.y -= unitSize;
        } else {
            page.width += meshWidth;
        }
        layout.setViewBounds(0, page);
        for (int i = 0; i < 5; i++) {
            // Labels 0 to 4 form a column 5.5 card heights across, one per grid row starting at
            // 3.3 card widths. Labels 5 to 9 sit under each grid column at 2.5 card widths, just
            // below the first grid row at 3.
            scoreLabels[i].setPosition(meshWidth * 5.5f, (i + 3.3f) * unitSize);
            scoreLabels[i + 5].setPosition(meshWidth * (i + 0.5f), unitSize * 2.5f);
        }
        if (getWidth() > getHeight()) {
            scoreLabels[10].setPosition(meshWidth * 7, unitSize * 7);
        } else {
            scoreLabels[10].setPosition(meshWidth * 2, unitSize * 1);
        }
        // The total label ends at the corner where the row-score column meets the column-score
        // row.
        scoreLabels[10].setPosition(meshWidth * 5.5f, unitSize * 2.5f);
    }

    @Override
    public final void dispose() {
        super.dispose();
        ((DiceScoreGame) world).syncState.removeListener(this);
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int eventType, int evt, Object data) {
        // The event details are ignored; any change rescores every line.
        updateScores();
    }
}
