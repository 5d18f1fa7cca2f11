/*
 * Extends AbstractExplosionBoard, forwarding all of its constructor arguments there and keeping
 * only the MinesweeperGame. Each frame, after the inherited act, it copies the left-handed setting
 * into the inherited alignRight flag and asks the score bar to lay itself out again whenever that
 * flag changes.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.MinesweeperGame2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import org.welvidex.bgl.ui.games.AbstractExplosionBoard;

public final class TrainBoard extends AbstractExplosionBoard {

    public final MinesweeperGame game;

    public TrainBoard(MinesweeperGame _game,
                      MinesweeperGame2 state,
                      SoundManager musicPlayer,
                      SpriteDrawable mine, SpriteDrawable background,
                      SpriteDrawable bg, SpriteDrawable left,
                      SpriteDrawable red, Drawable explosionBack,
                      TextureAtlas uiAtlas,
                      Label.LabelStyle titleLabelStyle,
                      Label.LabelStyle scoreLabelStyle,
                      ShaderProgram fontShader,
                      AssetRequest explosionSound,
                      AssetRequest spit,
                      AssetRequest sweep,
                      AssetRequest error) {

        super(state, musicPlayer, mine, background, bg, left, red, explosionBack,
                uiAtlas, titleLabelStyle, scoreLabelStyle, fontShader, explosionSound, spit, sweep, error);
        game = _game;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // alignRight is the inverse of leftHanded and is read every frame, so a settings change
        // shows without rebuilding the board.
        boolean alignRight = !game.context.settings.leftHanded;
        // The score bar is invalidated only on a change, so layout is not redone every frame;
        // invalidateHierarchy also makes its parents lay out again.
        if (this.alignRight != alignRight) {
            this.alignRight = alignRight;
            scoreBar.invalidateHierarchy();
        }
    }

}
