/*
 * A modal background whose dispose first runs the base dispose and then releases extra resources
 * chosen by kind. Kinds 0 to 3 read target as a GameScreen and unload, from its asset manager, the
 * card shader and atlas, the dice model and texture, the domino atlas or the mahjong atlas; any
 * other kind reads target as an array of BackgroundSwitcher.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.game2.GameAssets;
import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class ResourceReleaser extends ModalBackground {

    public final Object target;

    public final int kind;

    public ResourceReleaser(Drawable owner, Object target, int kind) {
        super(owner);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void dispose() {
        int kind = this.kind;
        // unload what the released screen used
        switch (kind) {
            case 0 -> {
                super.dispose();
                var screen = (GameScreen) this.target;
                var assets = screen.assets;
                GameAssets.cardShader.unload(assets);
                GameAssets.cardsAtlas.unload(assets);
            }
            case 1 -> {
                super.dispose();
                var screen = (GameScreen) this.target;
                var assets = screen.assets;
                GameAssets.dice6Model.unload(assets);
                GameAssets.diceTexture.unload(assets);
            }
            case 2 -> {
                super.dispose();
                GameAssets.dominoAtlas.unload(((GameScreen) this.target).assets);
            }
            case 3 -> {
                super.dispose();
                GameAssets.mahjongAtlas.unload(((GameScreen) this.target).assets);
            }
            default -> {
                super.dispose();
                // The array must hold at least nine switchers; each of the first nine is given
                // background -1.
                for (int i = 0; i < 9; i++) {
                    ((BackgroundSwitcher[]) this.target)[i].setBackground(-1);
                }
            }
        }
    }
}
