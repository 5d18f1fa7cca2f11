/*
 * Snap-scrolling level picker for mahjong layouts. It dims and shrinks entries by their distance
 * from the snap point, and puts levels 30 and above behind the unlock preference. Each frame, act
 * checks the last snapped entry, whose user object must be an Integer level, and then fades a
 * single "lock" overlay into or out of the panel's main table. onSnap writes the layout level to
 * the game definition only when that level is open.
 */
package app.games2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.fpack.widgets.LockedOverlayListener;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SnapScrollPane;

import app.games.MahjongGame;
import app.math.CapacityMath;

public final class LevelLockActor extends SnapScrollPane {

    public final app.games2.MahjongGame game;
    public final PlayerSelectPanel panel;

    public LevelLockActor(app.games2.MahjongGame game, PlayerSelectPanel panel) {
        super();
        this.game = game;
        this.panel = panel;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        final Actor s = lastSnapped;
        if (s == null) {
            return;
        }
        final int level = ((Integer) s.getUserObject());
        // In the locked case there is at most one overlay, found by its "lock" name, so repeated
        // frames on a locked level do not stack images.
        if (!game.context.preferences.isUnlocked() && level >= 30) {
            if (((Table) panel.mainActor).findActor("lock") == null) {
                Actor lockedImg = new Image(game.context.skin.getDrawable("lock"), Scaling.fit);
                lockedImg.setName("lock");
                // Starts fully transparent so the half-second fade-in is visible.
                lockedImg.getColor().a = 0f;
                lockedImg.addAction(Actions.fadeIn(0.5f));
                ((Table) panel.mainActor).addActor(lockedImg);
                lockedImg.addListener(new LockedOverlayListener(game.context, 0));
            }
        } else if (((Table) panel.mainActor).findActor("lock") != null) {
            Actor lockedImg = ((Table) panel.mainActor).findActor("lock");
            // Made untouchable first so the overlay stops taking clicks while it fades out for
            // half a second before removal.
            lockedImg.setTouchable(Touchable.disabled);
            lockedImg.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.5f),
                            Actions.removeActor()
                    )
            );
        }
    }

    @Override
    public void applyDistanceEffect(Actor a, float distanceNorm) {
        float absDist = Math.abs(distanceNorm);
        // Entries more than one unit from the snap point keep the far-end look: quarter opacity
        // and three-quarter scale.
        if (absDist > 1f) {
            a.getColor().a = 0.25f;
            a.setScale(0.75f);
        } else {
            float smooth = Interpolation.pow2.apply(absDist);
            a.getColor().a = CapacityMath.lerp(1f, smooth, 0.75f, 0.25f);
            // Scale falls from 1 at the centre to 0.75 at distance 1, which meets the far-end
            // value. At distance 0.5, pow2 gives 0.5, so the scale is 0.875.
            a.setScale(1f - 0.25f * smooth);
        }
    }

    @Override
    public void onSnap() {
        final Actor s = lastSnapped;
        if (s == null) {
            return;
        }
        final int level = ((Integer) s.getUserObject());
        // Applies the same lock rule as act, so a locked level leaves the stored layout unchanged.
        if (!game.context.preferences.isUnlocked() && level >= 30) {
            return;
        }
        ((MahjongGame) game.gameDef).setLevel(level, "layout");
    }
}
