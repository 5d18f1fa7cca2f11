package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.m_2;
import com.badlogic.gdx.scenes.scene2d.utils.s_2;
import org.welvidex.bgl.ui.widgets.DrawableImage;
import rules.BattleshipGame;

public final class PawnDrawable extends DrawableImage {

    public final BattleshipBoardWidget owner;
    public final s_2 activeDrawable;
    public final s_2 inactiveDrawable;

    public PawnDrawable(BattleshipBoardWidget owner, ChainNode pawn, s_2 r, s_2 activeDrawable, s_2 inactiveDrawable) {
        super(pawn, r);
        this.owner = owner;
        this.activeDrawable = activeDrawable;
        this.inactiveDrawable = inactiveDrawable;
    }

    @Override
    public m_2 getDrawable() {
        boolean targeted = ((BattleshipGame) owner.model).canDropPiece(((BattleshipGame) owner.model).state.slotOf(node.index));
        setColor(targeted ? owner.missColor : Color.e);
        return targeted ? activeDrawable : inactiveDrawable;
    }
}
