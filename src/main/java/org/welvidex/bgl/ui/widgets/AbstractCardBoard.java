/*
 * Keeps a board's card actors in step with the card skin and with the world's first layer. The
 * constructor registers a ModelChangeListener on that layer, and dispose removes it. act polls the
 * skin's count, and when it no longer matches skinId, refresh records the new count, stops the
 * board through the superclass and snaps every card actor to its bound position. addCardActor
 * registers each new actor in cardActors and in the selection targets, so flipAllCards can
 * reposition it later.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game2.AbstractCardGroup;
import com.badlogic.gdx.Gdx;
import paths.ChainActorCollector;

/**
 * Base widget for any board which uses cards
 */
public abstract class AbstractCardBoard extends BoardWidget {

    /**
     * Filled only by addCardActor and walked by flipAllCards; createPawnActor and animateDiscard
     * never add to it.
     */
    public final Array<SpriteWidget> cardActors = new Array<>();

    public final SpriteSource cardSkin;
    /**
     * Last skin count seen by refresh; act compares it with the skin's current count to detect a
     * change.
     */
    public int skinId;

    public final ModelChangeListener cardListener;

    /** Scratch position of flipAllCards. */
    public final PawnPosition scratchPosition = new PawnPosition();

    /**
     * The skin must be an AbstractCardGroup and the world a PawnGroup, because later code casts to
     * both.
     */
    public AbstractCardBoard(PawnGroup b, SoundManager soundManager, SpriteSource cardSkin, AssetRequest frontTextureReq, AssetRequest backTextureReq,
                             AssetRequest shadowTextureReq) {
        super(b, soundManager, shadowTextureReq);
        this.cardSkin = cardSkin;
        cardListener = new ModelChangeListener(this, frontTextureReq, backTextureReq);
        ((PawnGroup) world).firstLayer.addListener(cardListener);
        // boardGroup is assigned before initBoard runs, and addCardActor and animateDiscard add
        // their actors to it.
        this.boardGroup = ((AbstractCardGroup) cardSkin).getItem(104);
        initBoard();
        dragDrop.pathCollector = new ChainActorCollector();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Reload skin when necessary
        if (((AbstractCardGroup) cardSkin).getCount() != skinId) {
            Gdx.app.log("CardGameUI", "Reseting display due to card skin change");
            refresh();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        ((PawnGroup) world).firstLayer.removeListener(cardListener);
    }

    public void refresh() {
        skinId = ((AbstractCardGroup) cardSkin).getCount();
        // Calls super.stop directly, because this class's stop calls refresh and would recurse.
        super.stop();
        flipAllCards(false);
    }

    /** A model change redraws the board as a skin change does. */
    @Override
    public void stop() {
        // Any stop request also re-reads the skin count and snaps the cards.
        refresh();
    }

    @Override
    public PawnActor createPawnActor(ChainNode card) {
        // Unlike addCardActor, this neither stores the actor in card.payload nor adds it to the
        // board or cardActors.
        var res = new SpriteWidget(cardSkin, card);
        res.initializing = true;

        // Card code bits: type, suit and rank
        int code = card.value;
        // For example, code (3 << 17) | (4 << 7) | 10 gives t = 3, cf1 = 4 and cf2 = 10, so case 3
        // names it "10 of " plus suits[4].
        int t = code >> 17 & 0x1f;
        int cf1 = code >> 7 & 0x1f;
        int cf2 = code & 0x7f;
        String name;
        switch (t) {
            case 0:
                name = CellUtil.ranks[cf2] + " of " + CellUtil.suits[cf1];
                break;
            case 1:
                name = "Memory #" + cf2;
                break;
            case 3:
                if (cf1 == 4) {
                    name = cf2 + " of " + CellUtil.suits[cf1];
                } else {
                    name = CellUtil.extendedRanks[cf2] + " of " + CellUtil.suits[cf1];
                }
                break;
            default:
                // Type values 2 and 4 to 31 have no naming rule and fail here.
                throw new GdxRuntimeException("Unsupported type of cards");
        }
        res.setName(name);
        return res;
    }

    public final SpriteWidget addCardActor(ChainNode card) {
        var wg = new SpriteWidget(cardSkin, card);
        wg.initializing = true;
        // payload links the model card back to its actor.
        card.payload = wg;
        // Index 0 draws first, so the new card sits behind the existing ones.
        boardGroup.addActorAt(0, wg); // Add the new one to the back
        cardActors.add(wg);
        selection.targets.add(card);
        return wg;
    }

    public final void animateDiscard(float delay, PawnPosition ref) {
        var a = new SpriteWidget(cardSkin, new ChainNode(4194304));

        // Mutates the caller's position object, not a copy.
        ref.z = 1;
        // Ensure always positive scale
        if (ref.scaleX < 0)
            ref.scaleX = -ref.scaleX;
        if (ref.scaleY < 0)
            ref.scaleY = -ref.scaleY;
        ref.applyTo(a, false);
        a.setTouchable(Touchable.disabled);
        a.setVisible(false);
        // Hidden for delay + 0.4 s, then it fades out while its scale grows by 1.5 over 0.5 s, and
        // finally it removes itself.
        a.addAction(Actions.sequence(Actions.delay(delay + 0.4f), Actions.show(),
                Actions.parallel(Actions.fadeOut(0.5f, Interpolation.pow2Out), Actions.scaleBy(1.5f, 1.5f, 0.5f, Interpolation.pow2Out)),
                Actions.removeActor()));
        boardGroup.addActor(a);
    }

    public final void flipAllCards(boolean b) {
        for (SpriteWidget actor : cardActors) {
            boardView.bind(actor.card, scratchPosition);
            scratchPosition.z = -0.1f;
            // true animates each card over 0.5 s, and false moves it at once. The shared
            // scratchPosition is overwritten for every card.
            scratchPosition.moveActorTo(actor, b ? 0.5f : 0f, false, 0);
        }
    }


}
