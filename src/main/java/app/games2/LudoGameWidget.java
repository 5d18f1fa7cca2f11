/*
 * Snakes-and-ladders board view that also remembers its hosting factory and the index of the piece
 * sprite set it uses. Every constructor argument except gameHost and spriteIndex goes straight to
 * SnakeNLaddersScreen. On dispose it releases the base view first and then unloads the entry of
 * snakesAndLaddersSprites at spriteIndex through the host's asset manager, the same array
 * GameIconTable loads by index.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.GameAssets;
import app.games.PyramidGame3;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.games.SnakeNLaddersScreen;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

public final class LudoGameWidget extends SnakeNLaddersScreen {

    public final SnakesAndLaddersGame gameHost;
    public final int spriteIndex;

    public LudoGameWidget(final SnakesAndLaddersGame gameHost, final PyramidGame3 game, final SoundManager music,
                          final WidgetConfig sprites, final AtlasRegion pawns, final Label.LabelStyle playerFont, final ShaderProgram font, final Drawable frameImage, final Label.LabelStyle playerName, final AssetRequest moveSound, final AssetRequest errorSound, final AssetRequest diceRollSound, final AssetRequest climbUpSound, final AssetRequest slideDownSound, final String flingText, final Drawable handImage, final Label.LabelStyle diceAmount, final SkinSpec diceAtlas, final int spriteIndex) {
        super(game, music, sprites, pawns, playerFont, font, frameImage, playerName, moveSound, errorSound, diceRollSound, climbUpSound, slideDownSound, flingText, handImage, diceAmount, diceAtlas);

        this.gameHost = gameHost;
        this.spriteIndex = spriteIndex;
    }

    @Override
    public final void dispose() {
        // The base view is disposed before the sprite asset is unloaded, so the view is finished
        // with the sprites before their asset is released.
        super.dispose();

        AssetManager assets = this.gameHost.context.assets;
        // spriteIndex has to be a valid index into snakesAndLaddersSprites.
        GameAssets.snakesAndLaddersSprites[this.spriteIndex].unload(assets);
    }
}
