/*
 * Adapts the Mahjong "highlight" flag to the BooleanSetting interface: setValue writes it and get
 * reads it from the state that the owner's game definition returns from ensureState, defaulting to
 * true when unset.
 */
package app.games2;

import org.welvidex.fpack.widgets.BooleanSetting;

public final class HighlightToggle implements BooleanSetting {
    public final int kind;
    public final MahjongGame owner;

    public HighlightToggle(MahjongGame owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Every kind toggles the same "highlight" preference.
    @Override
    public final void setValue(boolean value) {
        switch (this.kind) {
            case 0: {
                ((app.games.MahjongGame) this.owner.gameDef).ensureState().putBoolean("highlight", value);
                return;
            }
            default: {
                ((app.games.MahjongGame) this.owner.gameDef).ensureState().putBoolean("highlight", value);
                return;
            }
        }
    }

    @Override
    public final boolean get() {
        switch (this.kind) {
            case 0:
                return ((app.games.MahjongGame) this.owner.gameDef).ensureState().getBoolean("highlight", true);
            default:
                return ((app.games.MahjongGame) this.owner.gameDef).ensureState().getBoolean("highlight", true);
        }
    }
}
