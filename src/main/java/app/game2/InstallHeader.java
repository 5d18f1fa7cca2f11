/*
 * A full-width header table inviting the user to install. It fades in and out as availability
 * changes and, while visible, reserves space at the top of the shared layout under its own padding
 * key. Availability needs the detector to report no instant app and the pulse counter to be zero
 * or below; pause2 and resume2 forward to that counter. The padding registered in the constructor
 * is removed by dispose.
 */
package app.game2;

import static com.badlogic.gdx.math.Interpolation.fastSlow;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import app.font.PixelSnapLabel;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ReferenceCounter;

public final class InstallHeader extends Table implements LifecycleHook, Disposable {

    public static final int NONE = 0;
    public final String cacheKey;
    public final ReferenceCounter pulse;
    public final GameScreen context;
    public boolean installAvailable;

    public InstallHeader(GameScreen context) {
        this.context = context;
        // hashCode keeps the padding key separate for each header instance.
        this.cacheKey = "OnlineScreenHeader_" + hashCode();
        this.pulse = new ReferenceCounter();
        PixelSnapLabel label = new PixelSnapLabel(context.strings.get("instant.install"), context.skin);
        setName("InstallHeader");
        setTouchable(Touchable.enabled);
        setBackground(context.skin.getDrawable("dark-gray"));

        // When not available at construction, the header starts fully transparent and hidden, so
        // act only fades it in on a later change.
        installAvailable = !context.instantAppDetector.isInstantApp();
        if (!installAvailable) {
            getColor().a = NONE;
            setVisible(false);
        }

        context.layout.addPadding(cacheKey);

        Image icon = new Image(context.skin.getDrawable("icon-install"), Scaling.fit);
        add(new Image(context.skin.getDrawable("gradient-hbar"), Scaling.stretchX)).expand().fill().colspan(4).padBottom(8f).row();
        add().expand();
        add(icon);
        add(label).padLeft(16f);
        add().expand();
        row();
        this.addListener(new InstallClickListener(this));
    }


    @Override
    public final void pause2() {
        pulse.pause2();
    }

    @Override
    public final void resume2() {
        pulse.resume2();
    }

    @Override
    public final void act(float delta) {
        boolean wasAvailable = installAvailable;

        // Recomputed each frame; only a change starts a fade, and clearActions cancels a fade
        // still running the other way.
        installAvailable = !context.instantAppDetector.isInstantApp() && pulse.count <= 0;
        if (installAvailable != wasAvailable) {
            clearActions();
            if (installAvailable) {
                setVisible(true);
                addAction(fadeIn(0.5f, fastSlow));
            } else {
                addAction(sequence(fadeOut(.5f, fastSlow), run(() -> setVisible(false))));
            }
        }
        // Actions only advance while visible; the fade-out's final run step is what hides the
        // header, and after that no action runs until a fade-in.
        if (isVisible())
            super.act(delta);

        if (getColor().a > NONE) {

            Rectangle rect = context.layout.toStageBounds(getStage());
            if (getPadBottom() != rect.x + 4F) {
                padBottom(rect.x + 4F);
            }
            // The reserved height follows the alpha. With alpha 0.5, preferred height 60 and
            // rect.x 20, h is 0.5 × 40 = 20 and the top padding becomes 28. It is written, and the
            // hierarchy invalidated, only when the value changes.
            float h = getColor().a * (getPrefHeight() - rect.x);
            if (h != context.layout.getPadding(cacheKey).top - 8F) {
                context.layout.getPadding(cacheKey).top = h + 8F;
                invalidateHierarchy();
            }
        }
    }

    @Override
    public final void dispose() {
        // Releases the padding entry registered in the constructor.
        context.layout.removePadding(cacheKey);
    }
}
