/*
 * Builds and updates a square heads-up panel for a minesweeper game. The constructor stacks a
 * dimmed backdrop, a translucent clickable cover, a timer and a remaining count drawn through a
 * font-shader group, and a face image on top. Each act() rereads the game world: it formats the
 * timer, recounts cells to update the remaining number or hides it once hasStage() is true, and
 * swaps the face drawable on paused2. layout() places these actors in a vertical column when the
 * HUD is taller than wide, and on either side of the face otherwise.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import app.font.PixelSnapLabel;
import app.games.MinesweeperGame2;
import org.welvidex.bgl.ui.widgets.ShaderGroup;
import app.games2.TrainBoard;
import text.Strings;

public final class MinesweeperHud extends WidgetGroup {

    public final Image cover;
    public final Image faceImage;
    public final Image counterIcon;
    public final PixelSnapLabel timerLabel, minesLabel, countLabel;
    public final AbstractExplosionBoard game;

    public MinesweeperHud(TrainBoard game) {
        this.game = game;
        setTransform(true);

        // Black at half alpha over the whole HUD, because setFillParent makes it follow the
        // group's size.
        Image img = new Image(game.pileBackground);
        img.setColor(0f, 0f, 0f, .5f);
        img.setFillParent(true);
        this.addActor(img);

        // Base edge of the HUD, e.g. scale 1.5 gives a 96 px square that also sizes the cover
        // until layout() resizes it.
        float a  = 64 * game.scale;
        cover = new Image(game.pileBackground);
        cover.setSize(a, a);
        cover.setColor(1f, 1f, 1f, .15f);
        this.addActor(cover);

        faceImage = new Image(game.highlightTexture);
        // Touches pass through the face to the cover beneath it, which carries the click listener.
        faceImage.setTouchable(Touchable.disabled);
        faceImage.setSize(a * .9f, a * .9f);

        this.cover.addListener(new HudToggleListener(this, game));

        timerLabel = new PixelSnapLabel("00:00", game.scoreStyle);
        timerLabel.setFontScale(2 * game.scale);

        String name = "org/welvidex/bgl/ui/res/strings";
        I18NBundle bundle = I18NBundle.createBundle(com.badlogic.gdx.Gdx.files.classpath(name), "UTF-8");

        minesLabel = new PixelSnapLabel(bundle.get("minesweeper.remaining"), game.scoreStyle);
        minesLabel.setFontScale(1.5f * game.scale);
        minesLabel.pack();
        minesLabel.setOrigin(Align.center);

        countLabel = new PixelSnapLabel("0", game.scoreStyle);
        countLabel.setFontScale(1.5f * game.scale);

        counterIcon = new Image(game.emptyTexture);
        // Sized once from the label while it still reads "0", so the icon does not follow later
        // text widths.
        float b = Math.max(countLabel.getPrefWidth(), countLabel.getPrefHeight());
        counterIcon.setSize(b, b);

        Group panel = new ShaderGroup(game.fontShader);
        panel.setTransform(false);
        panel.addActor(timerLabel);
        panel.addActor(minesLabel);
        panel.addActor(countLabel);
        addActor(panel);
        addActor(faceImage);
        addActor(counterIcon);

        setSize(a, a);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timerLabel.setText(Strings.formatTime(((MinesweeperGame2) game.world).timer));
        timerLabel.pack();
        // Once hasStage() is true, the count, its icon and its caption are hidden and not
        // recomputed.
        boolean over = ((MinesweeperGame2) game.world).hasStage();
        if (over) {
            countLabel.setVisible(false);
            counterIcon.setVisible(false);
            minesLabel.setVisible(false);
        } else {
            countLabel.setVisible(true);
            counterIcon.setVisible(true);
            minesLabel.setVisible(true);

            int n = ((MinesweeperGame2) game.world).spec.options.getInteger(0, "n.mines");
            MinesweeperGame2 g = ((MinesweeperGame2) game.world);
            int f = 0;
            // count cells that have bit 0x10 set but not bit 0x20
            for (int i = 0, len = g.width * g.height; i < len; i++) {
                int b = g.cells.values[i];
                // The remaining number is n.mines minus these cells, e.g. 10 mines with 3 such
                // cells shows 7; it goes negative when more cells match than there are mines.
                if ((b & 0x20) == 0 && (b & 0x10) != 0) f++;
            }
            countLabel.setText(Integer.toString(n - f));
        }
        // Packing after each text change lets layout() use the label's new size.
        countLabel.pack();

        faceImage.setDrawable(game.paused2 ? game.pileTexture : game.highlightTexture);
        // Forces layout() on every frame so positions follow the new label sizes.
        invalidate();
    }

    @Override
    public void layout() {
        float w = getWidth();
        float h = getHeight();

        // Portrait: timer at the top, then count and icon side by side around the centre line, the
        // caption under them, and the face hanging from the vertical middle.
        if (w < h) {
            timerLabel.setPosition(w / 2f, h - 8, Align.top);
            countLabel.setPosition(w / 2f - 2, h - 48 - timerLabel.getHeight() - counterIcon.getHeight(), Align.bottomRight);
            counterIcon.setPosition(w / 2f + 2, h - 48 - timerLabel.getHeight() - counterIcon.getHeight(), Align.bottomLeft);
            minesLabel.setPosition(w / 2f, h - 48 - timerLabel.getHeight() - counterIcon.getHeight() * 2f, Align.bottom);
            faceImage.setPosition(w / 2f, h / 2f, Align.top);
            // The cover is a square of the shorter side in both branches.
            cover.setSize(w, w);
        } else {
            faceImage.setPosition(w / 2f, h / 2f, Align.center);
            cover.setSize(h, h);

            // A quarter of the spare width, e.g. w = 800, h = 400 gives 100: the count group is
            // centred at x = 100, the timer at x = 700 and the face at 400.
            float tx = (w - h) / 4f;
            timerLabel.setPosition(w - tx, h / 2, Align.bottom);
            countLabel.setPosition(tx - 2, h / 2 + counterIcon.getHeight() / 2f, Align.bottomRight);
            counterIcon.setPosition(tx + 2, h / 2 + counterIcon.getHeight() / 2f, Align.bottomLeft);
            minesLabel.setPosition(tx, h / 2 - counterIcon.getHeight() / 2f, Align.bottom);
        }
        // Runs after the face is placed so the cover stays centred under it.
        cover.setPosition(faceImage.getX(Align.center), faceImage.getY(Align.center), Align.center);
    }

}
