/*
 * One board widget serves three card games, and which constructor runs sets gameType: 0 for Oh
 * Hell, 1 for the solitaire (golf) model and 2 for the memory game. createBoardView switches on
 * gameType to build a SlotLayout for that game. selectPawn and setZoomListener run their own logic
 * only for the memory game and otherwise defer to the base class. On the memory path, an idle
 * board reads the model's pending action list and zooms a lone hint action. Otherwise selectPawn
 * looks for an active hint action positioned at the selected pawn. The Oh Hell and golf
 * constructors add fixed card actors at packed slot indices.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.IntArray;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.SyncState;
import support.NoDelayInputHandler;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteSource;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import app.games.MemoryGame2;
import app.games.OhHellGame;
import app.logic.GolfGame;
import app.game2.AbstractCardGroup;
import app.game2.CardSprite;
import app.game2.CardStyleClassic;

public final class BoardWidget extends AbstractCardBoard {
    // which constructor built this board: 0 Oh Hell, 1 solitaire, 2 memory
    public final int gameType;

    public BoardWidget(MemoryGame2 cardGame, SoundManager sound, CardSprite cardSkin,
                       AssetRequest actImage, AssetRequest actCirc, AssetRequest cardTextures) {
        // gameType is assigned ahead of the super call, so it already holds its value for the
        // whole of construction.
        gameType = 2;
        super(cardGame, sound, cardSkin, actImage, actCirc, cardTextures);
        // Only the memory board replaces the drag node strategy; the other two keep whatever the
        // base class installed.
        dragDrop.dragNodeStrategy = new SeatDragFilter(this);
    }

    @Override
    public final void setZoomListener(Cell2 target) {
        // Oh Hell and golf boards use the base behaviour unchanged.
        if (gameType != 2) {
            super.setZoomListener(target);
            return;
        }
        // Input that arrives during an animation is dropped rather than queued.
        if (animation.isAnimating()) {
            return;
        }
        final MemoryGame2 cardGame = (MemoryGame2) world;
        cardGame.flush();
        final IntArray actions = cardGame.changed;
        // A zoom is only started automatically when exactly one action is pending and it is the
        // hint action; any other list falls through to the base listener.
        if (actions.size == 1) {
            cardGame.flush();
            if (actions.first() == cardGame.hintAction) {
                cardGame.flush();
                setZoomMode(actions.first(), true, false);
                return;
            }
        }
        super.setZoomListener(target);
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        SpriteSource sprites = cardSkin;
        SyncState game = world;
        switch (gameType) {
            case 0: {
                SlotLayout g = new SlotLayout((PawnGroup) game, boardGroup, sprites);
                int count;
                // Variant 2 gets five player slots and the others get four.
                if (((OhHellGame) game).getVariant() == 2) {
                    count = 5;
                } else {
                    count = 4;
                }
                // The player slots take coordinates in reverse order: with count 4, i=0 gets 3 and
                // i=3 gets 0.
                for (int i = 0; i < count; i++) {
                    g.addSlot(OhHellGame.playerSlots[i], 0, 52, false, 1, count - 1 - i, 0f, 1f, 0f);
                }
                float f = count;
                // Slots 5 and 6 sit at coordinate count, one past the last player slot, and differ
                // only in the next coordinate (0 and -1).
                g.addSlot(5, 0, 52, false, 0, f, 0f, 1f, 0f);
                g.addSlot(6, 0, 52, false, 0, f, -1f, 1f, 0f);
                return g;
            }
            case 1: {
                SlotLayout g = new SlotLayout((PawnGroup) game, boardGroup, sprites);
                // Slots 0 and 1 have fixed coordinates, and the seven slots with ids 2 to 8 take
                // positions 0 to 6.
                g.addSlot(0, 0, 52, false, 0, 2.5f, -2.5f, 1f, 0f);
                g.addSlot(1, 0, 52, false, 0, 3.5f, -2.5f, 1f, 0f);
                for (int i = 0; i < 7; i++) {
                    g.addSlot(i + 2, 0, 5, false, 1, i, 0f, 1f, 0f);
                }
                return g;
            }
            default: {
                SlotLayout g = new SlotLayout((PawnGroup) game, boardGroup, sprites);
                // Each grid cell gets slot id y*boardWidth+x in row-major order; with boardWidth
                // 4, cell (1,2) becomes slot 9.
                for (int x = 0; x < ((MemoryGame2) game).boardWidth; x++) {
                    for (int y = 0; y < ((MemoryGame2) game).boardHeight; y++) {
                        g.addSlot(y * ((MemoryGame2) game).boardWidth + x, 1, 1, false, 0, x, y, 1f, 0f);
                    }
                }
                g.addHiddenSlot(56);
                return g;
            }
        }
    }

    @Override
    public final void selectPawn(ChainNode pawn, int index) {
        if (gameType != 2) {
            super.selectPawn(pawn, index);
            return;
        }
        if (animation.isAnimating()) {
            return;
        }
        final MemoryGame2 cardGame = (MemoryGame2) world;
        cardGame.flush();
        final IntArray actions = cardGame.changed;
        // a single hint action is played directly
        if (actions.size == 1) {
            cardGame.flush();
            if (actions.first() == cardGame.hintAction) {
                cardGame.flush();
                setZoomMode(actions.first(), true, false);
                return;
            }
        }
        // A null pawn skips the search. Otherwise the first active hint action whose position
        // equals the pawn's index is zoomed.
        if (pawn != null) {
            int destinationIndex = pawn.index;

            cardGame.flush();
            for (int i = 0, n = actions.size; i < n; i++) {
                final int action = actions.get(i);
                if (cardGame.hintHelper.isActive(action) && cardGame.hintHelper.getPosition(action) == destinationIndex) {
                    setZoomMode(action, true, false);
                    return;
                }
            }
        }
        // For the memory board this repeats the single-hint check inside setZoomListener before
        // reaching the base class.
        setZoomListener(pawn);
    }

    public BoardWidget(OhHellGame cardGame, SoundManager sound, AbstractCardGroup cardSkin,
                       AssetRequest actImage, AssetRequest actCirc, AssetRequest cardTextures) {
        gameType = 0;
        super(cardGame, sound, cardSkin, actImage, actCirc, cardTextures);
        // Oh Hell is drawn at full scale and golf at 0.9.
        layout.userScale = 1.0f;
        selection.localCallback = new NoDelayInputHandler();
        // Selection input goes through a no-delay handler, and an EventDispatcher built with this
        // board and 0 receives the events.
        selection.localListener = new EventDispatcher(this, 0);

        final OhHellGame game = (OhHellGame) world;
        for (int i = 0; i < 7; i++) {
            // Index 4 is only used in variant 2, so six or seven actors are added.
            if (i == 4 && game.getVariant() != 2) {
                continue;
            }

            int id = 0x400000;
            // 0x400000 is 4194304, so indices up to playerSlots[4] get id 4194313, the same id the
            // golf board uses, and later indices keep 4194304.
            id |= (i > OhHellGame.playerSlots[4] ? 0 : 9);
            ChainNode card = new ChainNode(id, 1);
            card.index = game.firstLayer.packIndex(i, 0);
            addCardActor(card);
        }
    }

    public BoardWidget(GolfGame cardGame, SoundManager sound, CardStyleClassic cardSkin,
                       AssetRequest actImage, AssetRequest actCirc, AssetRequest cardTextures) {
        gameType = 1;
        super(cardGame, sound, cardSkin, actImage, actCirc, cardTextures);
        layout.userScale = 0.9f;

        final GolfGame game = (GolfGame) world;

        for (int i = 0; i < 7; i++) {
            ChainNode card = new ChainNode(4194313, 1);
            // The offset of 2 lines these cards up with slot ids 2 to 8 from createBoardView.
            card.index = game.firstLayer.packIndex(i + 2, 0);
            addCardActor(card);
        }
    }
}
