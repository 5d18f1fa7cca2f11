/*
 * Provides a borderless button with a dice icon and label whose click is handled by ClickAction,
 * plus a static builder for the dice-skin picker. showDialog loads the dice model and texture,
 * then puts a dark full-screen layer on the stage holding a title, a divider and a scrolling
 * carousel of 3D previews. Only six-sided skins are listed; skins from palette index 3 on get a
 * lock overlay, and the currently chosen skin, when unlocked, becomes the carousel's snap target.
 * Keyboard and scroll focus then go to the carousel.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.core4.LayoutTable;
import app.font.PixelSnapLabel;
import app.game2.GameAssets;
import app.game2.GameScreen;
import com.badlogic.gdx.Gdx;
import org.welvidex.bgl.ui.games.DiceSkinListener;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.fpack.games.ClickAction;

public final class SelectDiceButton extends Button {

    public SelectDiceButton(GameScreen screen) {
        super(screen.skin, "invisible");
        Group diceIcon = WidgetFactory.createIconPanel(screen.assets, "icon-dice");
        diceIcon.findActor("icon").setSize(32, 32);
        add(diceIcon).size(32);
        add(new PixelSnapLabel(screen.strings.get("select.dice"), screen.skin)).padLeft(5);
        addListener(new ClickAction(this, screen, null, 5));
    }

    public static void showDialog(GameScreen screen, Stage stage, LifecycleHook hook) {
        // Both loads run before the loop that creates the preview views.
        GameAssets.dice6Model.load(screen.assets);
        GameAssets.diceTexture.load(screen.assets);

        final Skin skin = screen.skin;

        ResourceReleaser releaser = new ResourceReleaser(skin.getDrawable("dark-gray"), screen, 1);
        // The hook is optional and is attached only when given.
        if (hook != null) releaser.addTransitionListener(hook);
        releaser.setFillParent(true);

        LayoutTable root = screen.layout.toTable(skin);
        root.setFillParent(true);
        releaser.addActor(root);

        PulseScaleEffect effectTable = new PulseScaleEffect();
        final Table carousel = (Table) effectTable.getActor();
        // Empty expanding spacers at both ends, with minimum widths from the effect table, bracket
        // the previews.
        carousel.add().minWidth(effectTable.leftOffset()).expand();
        // Preview side is the smaller of 30% of the shorter world side and 5 times the screen
        // density; on a 1280x720 world at density 2 that is min(216, 10) = 10.
        float s = Math.min(Math.min(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight()) * 0.30f, 5f * Gdx.graphics.getDensity());
        for (int i = 0; i < screen.diceSkins.palettes.length; ++i) {
            SkinSpec skinSpec = screen.diceSkins.palettes[i];
            // Only six-sided dice skins are offered
            if (skinSpec.sides == 6) {
                ModelPreviewActor view = skinSpec.createView();
                view.initCamera();
                view.setSize(s, s);
                view.addAction(new SelectDiceSkin$4(effectTable, skinSpec));
                Actor ren = view;

                // i counts every palette, including skipped non-six-sided ones, so both the lock
                // threshold and the diceFaces[1] match use the palette index.
                if (i >= 3) {
                    Group group = new Group();
                    ConditionalImage lock = new ConditionalImage(skin.getDrawable("lock"), Scaling.fit, screen, 0);
                    lock.setTouchable(Touchable.disabled);

                    final float wr = ren.getWidth();
                    final float hr = ren.getHeight();
                    group.addActor(ren);
                    group.addActor(lock);
                    group.setSize(wr, hr);
                    lock.setSize(wr * 0.5f, hr * 0.5f);
                    // The lock is half the preview's size, pinned to its bottom-right corner, and
                    // ignores touches so input falls to the preview behind it.
                    lock.setPosition(wr, 0f, Align.bottomRight);

                    ren = group;
                } else if (i == screen.settings.diceFaces[1]) {
                    // A locked skin is never made the snap target, even when it is the selected
                    // one.
                    effectTable.snapTarget = view;
                }

                carousel.add(ren).fill();

                // The skin is attached to the carousel cell's actor, which is the wrapping group
                // for locked skins.
                ren.setUserObject(skinSpec);
                ren.addListener(new DiceSkinListener(screen, effectTable, skinSpec, releaser));
            }
        }
        carousel.add().minWidth(effectTable.rightOffset()).expand();

        root.add(new PixelSnapLabel(screen.strings.get("select.dice.title"), skin)).expandX().pad(5).center().row();
        root.add(new Image(skin.getDrawable("white"))).expandX().height(1).fill().row();
        root.add(effectTable).expand().fill().row();

        releaser.showOnStage(stage);

        stage.setKeyboardFocus(effectTable);
        stage.setScrollFocus(effectTable);
    }
}
