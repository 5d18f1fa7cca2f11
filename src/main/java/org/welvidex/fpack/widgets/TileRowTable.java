/*
 * Table with one coloured name pad per seat, plus a frame, turn markers and "thinking" labels as
 * free children. setActiveMask and setThinkingMask turn a seat bitmask into a list of actors:
 * existing actors are reused in order, new ones fade in, and extras fade out and are removed.
 * setShowBadges and setShowThinking clear their actors when turned off. When turned on, they
 * replay the stored mask by zeroing it and applying it again. layout places the frame and the
 * thinking labels, while each TurnMarker positions itself per frame.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.font.PixelSnapLabel;
import app.game.GameSetup;
import org.welvidex.bgl.ui.widgets.LoadingLabel;

public final class TileRowTable extends Table {
    public final PixelSnapLabel[] tileLabels;
    public final Image frame;
    public final PlayerPanel panel;
    public final Array turnMarkers;
    public final Array thinkingLabels;
    /**
     * Stored even while badges are hidden, so the mask can be replayed when badges return.
     */
    public int activeMask;
    public int thinkingMask;
    public boolean showBadges;
    public boolean showThinking;

    public TileRowTable(PlayerPanel panel, GameSetup setup) {
        super(panel.context.skin);
        this.panel = panel;
        tileLabels = new PixelSnapLabel[setup.seats.size];
        turnMarkers = new Array();
        thinkingLabels = new Array();

        for (int i = 0; i < setup.seats.size; i++) {
            Table pad = new Table(panel.context.skin);
            Color seatColor = setup.getColor(i);
            tileLabels[i] = new PixelSnapLabel(setup.getSeat(i).name, panel.context.skin);
            // Switch the label colour on bright backgrounds (relative luminance).
            if (0.2126f * seatColor.r + 0.7152f * seatColor.g + 0.0722f * seatColor.b > 0.5f)
                tileLabels[i].tint = Color.BLACK;
            pad.setBackground(
                panel.context.skin.newDrawable(
                    "white",
                    seatColor.r * 1.0f,
                    seatColor.g * 1.0f,
                    seatColor.b * 1.0f,
                    0.85f));
            // The -4 vertical pad lets pads overlap the row's edges. The first pad gets 5 on the
            // left and the last gets 5 on the right, so a single seat gets both.
            add(pad).pad(-4.0f, i == 0 ? 5.0f : 0.0f, -4.0f, i == setup.seats.size - 1 ? 5.0f : 0.0f).expand().fill();

            Image icon = new Image(setup.getSeat(i).resolveIcon(panel.context.skin), Scaling.fit);

            pad.add(tileLabels[i]).space(2.0f).padBottom(-1.0f).padLeft(4.0f).padRight(4.0f);
            pad.add(icon).padLeft(2.0f).padRight(2.0f).size(new LabelHeightValue(tileLabels[i]));
        }
        frame = new Image(panel.context.skin.getDrawable("ui-frame"));
        addActor(frame);
        // Badges show only with more than one seat. showBadges starts false, so true triggers a
        // replay of activeMask 0, which adds nothing.
        setShowBadges(setup.seats.size > 1);
        pack();
    }

    public void setActiveMask(int mask) {
        if (this.activeMask == mask) {
            return;
        }
        this.activeMask = mask;
        if (!showBadges) return;
        final int listSize = turnMarkers.size;
        int j = 0;
        // Bits are taken lowest first. For example, mask 0b1010 assigns seat 1 to marker 0 and
        // seat 3 to marker 1, leaving j at 2.
        for (; mask != 0; j++) {
            int index = Integer.numberOfTrailingZeros(mask);
            mask ^= 1 << index;
            if (j < listSize) {
                TurnMarker marker = (TurnMarker) turnMarkers.get(j);
                marker.seatIndex = index;
            } else {
                TurnMarker marker = new TurnMarker(this);
                marker.seatIndex = index;
                marker.getColor().a = 0f;
                marker.addAction(Actions.fadeIn(0.5f));
                turnMarkers.add(marker);
                addActor(marker);
            }
        }
        // Popped markers are no longer tracked, but they stay children until their fade-out
        // finishes.
        while (turnMarkers.size > j) {
            TurnMarker actor = (TurnMarker) turnMarkers.pop();
            actor.addAction(Actions.sequence(
                Actions.fadeOut(.5f),
                Actions.removeActor()
            ));
        }
    }

    public void setShowBadges(boolean showThem) {
        if (showBadges == showThem) return;
        showBadges = showThem;
        if (!showThem) {
            while (turnMarkers.size > 0) {
                TurnMarker actor = (TurnMarker) turnMarkers.pop();
                actor.addAction(Actions.sequence(
                    Actions.fadeOut(.5f),
                    Actions.removeActor()
                ));
            }
            return;
        }
        // Zeroing first keeps setActiveMask's equality check from returning early.
        int mask = activeMask;
        activeMask = 0;
        setActiveMask(mask);
    }

    @Override
    public void layout() {
        super.layout();
        // The frame overhangs by 1 on the left and right, 10 below and 9 above.
        frame.setBounds(-1, -10, getWidth() + 2, getHeight() + 19);
        {
            for (Object obj : thinkingLabels) {
                LoadingLabel actor = (LoadingLabel) obj;
                final int seatIndex = (Integer) actor.getUserObject();
                // Column centre: width × (seat + 0.5) / cell count. For example, width 200, 4
                // cells and seat 1 give 75, so the label sits at (87, height + 12).
                float x = (seatIndex + 0.5f) * getWidth() / getCells().size;
                actor.setPosition(12f + x, getHeight() + 12f, Align.bottomLeft);
            }
        }
    }

    public void setShowThinking(boolean showIt) {
        if (showThinking == showIt) return;
        showThinking = showIt;
        if (!showIt) {
            while (thinkingLabels.size > 0) {
                LoadingLabel actor = (LoadingLabel) thinkingLabels.pop();
                actor.addAction(Actions.sequence(
                    Actions.fadeOut(.5f),
                    Actions.removeActor()
                ));
            }
            return;
        }
        int mask = thinkingMask;
        thinkingMask = 0;
        setThinkingMask(mask);
    }

    public void setThinkingMask(int mask) {
        if (thinkingMask == mask) return;
        thinkingMask = mask;
        if (!showThinking) return;
        final int listSize = thinkingLabels.size;
        int j = 0;
        for (; mask != 0; j++) {
            int index = Integer.numberOfTrailingZeros(mask);
            mask ^= 1 << index;
            if (j < listSize) {
                LoadingLabel label = (LoadingLabel) thinkingLabels.get(j);
                label.setUserObject(index);
            } else {
                LoadingLabel label = new LoadingLabel(
                    panel.context.strings.get("ai.thinking"),
                    panel.context.skin.getDrawable("black-mini-frame"),
                    panel.context.skin.get("default-black", Label.LabelStyle.class)
                );
                label.setUserObject(index);
                label.getColor().a = 0f;
                // New thinking labels wait 0.5 s before fading in, whereas markers fade in at
                // once.
                label.addAction(Actions.delay(.5f,
                    Actions.fadeIn(.5f)
                ));
                thinkingLabels.add(label);
                addActor(label);
            }
        }
        // Forces a layout so reused labels move to their updated seat index.
        invalidate();
        while (thinkingLabels.size > j) {
            LoadingLabel actor = (LoadingLabel) thinkingLabels.pop();
            actor.addAction(Actions.sequence(
                Actions.fadeOut(.5f),
                Actions.removeActor()
            ));
        }
    }
}
