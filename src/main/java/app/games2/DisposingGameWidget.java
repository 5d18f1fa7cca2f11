/*
 * PlayerSelectPanel that, on dispose, first runs the panel's own disposal and then unloads the
 * assets of its owning game screen factory. The mode picks both the concrete owner type and which
 * asset set to release. The owner is cast per mode, so mode and owner type must match, or dispose
 * throws ClassCastException. The first constructor always gives mode 0 with a KlotskiGame owner.
 */
package app.games2;

import app.billing.AuthReceiverManager;
import app.game2.GameAssets;
import app.game2.GameScreen;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import app.game.Game;

public final class DisposingGameWidget extends PlayerSelectPanel {

    public DisposingGameWidget(boolean network, AuthReceiverManager receiver, KlotskiGame owner, GameScreen context, app.games.KlotskiGame board) {
        super(context, board, network, receiver);
        // Fixed to mode 0, which matches the KlotskiGame owner type in this constructor.
        this.mode = 0;
        this.owner = owner;
    }

    public final int mode;
    public final GameScreenFactory owner;

    public DisposingGameWidget(GameScreenFactory owner, GameScreen context, Game game, boolean network, AuthReceiverManager receiver, int mode) {
        super(context, game, network, receiver);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void dispose() {
        switch (mode) {
            case 0: {
                super.dispose();
                // The cast checks that the owner is a KlotskiGame before its view assets are
                // deleted from the context asset manager.
                final GameScreenFactory f = (KlotskiGame) this.owner;
                f.viewAssets.delete(f.context.assets);
                break;
            }
            case 1: {
                super.dispose();
                MahjongGame mg = ((MahjongGame) this.owner);
                GameAssets.mahjongAtlas.unload(mg.context.assets);
                break;
            }
            case 2: {
                super.dispose();
                GameFactory mg = ((GameFactory) this.owner);
                // Unloads every solitaire sprite request from the owner's asset manager.
                for (int i = 0; i < GameAssets.solitaireSprites.length; i++) {
                    GameAssets.solitaireSprites[i].unload(mg.context.assets);
                }
                break;
            }
            // Any mode other than 0, 1 or 2 comes here and needs a SnakesAndLaddersGame owner.
            default:
                super.dispose();
                SnakesAndLaddersGame mg = ((SnakesAndLaddersGame) this.owner);
                for (int i = 0; i < GameAssets.snakesAndLaddersSprites.length; i++) {
                    GameAssets.snakesAndLaddersSprites[i].unload(mg.context.assets);
                }
                break;
        }
    }
}
