/*
 * Row of tappable options, one per entry in the player-count array. Each option shows that many
 * alternating boy and girl avatars with the count below it, plus an extra caption on top where the
 * matching flag is set. A gray background fills the group and a frame image outlines the selected
 * option; both are reported as skipped children. The first selection follows the settings' player
 * count. selectPlayers later moves the selection, animates the frame, writes the count back to the
 * settings and passes it to the listener. Each option gets a ClickAction and a TileDropTarget
 * carrying its index, and the frame is the source of one TileDragSource.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.core4.SoundManager;
import app.game2.GameSettings;
import app.games2.ClickAction;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import app.font.PixelSnapLabel;
import com.badlogic.gdx.utils.Align;

public final class PlayerCountSelector extends FlowGroup {
    public final Image background;
    public final ShaderGroup[] options;
    /**
     * Holds the count shown by each option; index i here matches options[i] and flags[i].
     */
    public final int[] playerCounts;
    public final ShaderProgram shader;
    /**
     * Per-option flag: a set flag adds the extra caption, and selectPlayers must receive the same
     * flag to match that option.
     */
    public final boolean[] flags;
    public final Image frame;
    public final SelectionListener listener;
    public final GameSettings config;
    /**
     * Index into options and playerCounts; the frame is kept around options[selectedIndex].
     */
    public int selectedIndex;

    public PlayerCountSelector(
        Skin skin, SoundManager analyticsTracker, GameSettings gameSettings, int[] options, boolean[] flags,
        String localizedLabel, ShaderProgram shader, SelectionListener selectionListener) {
        this.config = gameSettings;
        this.playerCounts = options;
        this.flags = flags;
        this.shader = shader;
        this.listener = selectionListener;
        Image plot = new Image(skin.getDrawable("gray"));
        this.background = plot;
        plot.setFillParent(true);
        addActor(plot);
        // Starts one above the lowest int, so any real count replaces it. An empty array leaves it
        // unchanged and later fails on options[0] with an index exception.
        int maxPlayers = -2147483647;
        for (int count : options) {
            if (count > maxPlayers) {
                maxPlayers = count;
            }
        }
        setGap(5);
        centerVertically();
        this.selectedIndex = 0;
        // Without a break, the last entry equal to the configured count wins; if none matches, the
        // first option stays selected.
        for (int i = 0, opt = this.playerCounts.length; i < opt; i++) {
            if (this.playerCounts[i] == this.config.playerCount) {
                this.selectedIndex = i;
            }
        }
        Image image = new Image(skin.getDrawable("ui-frame"));
        this.frame = image;
        // One drag-and-drop instance links the frame, as source, with every option, as a target.
        DragAndDrop dragAndDrop = new DragAndDrop();
        dragAndDrop.addSource(new TileDragSource(skin, this, dragAndDrop, image));
        // Up to 6 players the factor is 1; above that it shrinks as 5/max, so 10 players gives 0.5
        // and an avatar scale of 0.2 instead of 0.4.
        float raceHeight = maxPlayers <= 6 ? 1.0f : 5.0f / maxPlayers;
        float raceScale = raceHeight * 0.4f;
        ShaderGroup[] newOptions = new ShaderGroup[this.playerCounts.length];
        for (int option = 0, opt2 = this.playerCounts.length; option < opt2; option++) {
            ShaderGroup polygon = new ShaderGroup(maxPlayers, raceScale);
            int avatarCount = this.playerCounts[option];
            for (int avatarIndex = 0; avatarIndex < avatarCount; avatarIndex++) {
                // Adding the option index to the avatar index shifts the boy/girl alternation, so
                // neighbouring options start with different avatars.
                Image plotAvatar = new Image(skin.getDrawable((((option + avatarIndex) & 1) == 0) ? "player-boy" : "player-girl"));
                plotAvatar.setSize(plotAvatar.getPrefWidth() * 0.3f, plotAvatar.getPrefHeight() * 0.3f);
                float avatarWidth = plotAvatar.getWidth();
                // Half the missing slots are added as an offset, which centers each row within the
                // width of the largest count. Example with max 4 and count 2: the avatars sit at
                // steps 1 and 2 of avatarWidth times raceScale.
                plotAvatar.setPosition((avatarIndex + ((maxPlayers - this.playerCounts[option]) * 0.5f)) * avatarWidth * raceScale, 0.0f);
                polygon.addActor(plotAvatar);
            }
            polygon.pack();
            String optionLabel = "default-gray-back";
            if (this.flags[option]) {
                PixelSnapLabel category = new PixelSnapLabel(localizedLabel, skin, "default-15-gray-back");
                category.pack();
                polygon.setWidth(Math.max(category.getWidth(), polygon.getWidth()));
                // The height reserves two caption heights, so the top caption and the count label
                // at the bottom both fit.
                polygon.setHeight(Math.max(category.getHeight() * 2, polygon.getHeight()));
                category.setAlignment(Align.center);
                // The top-left corner is placed at the group's top edge, so the caption hangs down
                // from the top.
                category.setPosition(0.0f, polygon.getHeight(), Align.topLeft);
                category.setWidth(polygon.getWidth());
                optionLabel = "default-15-gray-back";
                polygon.addActor(category);
            }
            polygon.addListener(new ClickAction(analyticsTracker, this, option));
            // The style is optionLabel in either case: the smaller style for flagged options and
            // the default one otherwise.
            PixelSnapLabel optionNameLabel = new PixelSnapLabel(Integer.toString(this.playerCounts[option]), skin, !this.flags[option] ? optionLabel : optionLabel);
            optionNameLabel.pack();
            optionNameLabel.setAlignment(Align.center);
            polygon.addActor(optionNameLabel);
            optionNameLabel.setPosition(0.0f, 0.0f);
            // The count label spans the full option width from the bottom-left corner, and center
            // alignment puts the number in the middle.
            optionNameLabel.setWidth(polygon.getWidth());
            addActor(polygon);
            dragAndDrop.addTarget(new TileDropTarget(polygon, this, option));
            newOptions[option] = polygon;
        }
        this.options = newOptions;
        // pack lays out the options first, so their positions are final before the frame is placed
        // around the selected one.
        pack();
        // The frame extends one gap (5) beyond the option on each side.
        this.frame.setPosition(this.options[this.selectedIndex].getX() - this.gap, this.options[this.selectedIndex].getY() - this.gap);
        this.frame.setSize(this.options[this.selectedIndex].getWidth() + (this.gap * 2), this.options[this.selectedIndex].getHeight() + (this.gap * 2));
        // Added last, the frame draws above all options.
        addActor(this.frame);
    }

    @Override
    public final boolean isSkipped(Actor child) {
        // Both of these are reported as skipped children, so the flow logic treats them apart from
        // the option groups.
        return child == this.frame || child == this.background;
    }

    @Override
    public final void layout() {
        super.layout();
        Actor targetFrame = this.frame;
        // Clearing actions stops a running frame animation, so a relayout snaps the frame to the
        // selected option instead of letting an old move finish at a stale place.
        targetFrame.clearActions();
        targetFrame.setPosition(this.options[this.selectedIndex].getX() - this.gap, this.options[this.selectedIndex].getY() - this.gap);
        targetFrame.setSize(this.options[this.selectedIndex].getWidth() + (this.gap * 2), this.options[this.selectedIndex].getHeight() + (this.gap * 2));
    }

    public final void selectPlayers(int count, boolean isDeathmatch) {
        for (int i = 0, opt = this.playerCounts.length; i < opt; i++) {
            // An option matches only on both its count and its flag; the first match returns.
            if (this.playerCounts[i] == count && this.flags[i] == isDeathmatch) {
                this.selectedIndex = i;
                // The chosen count is written straight into the shared settings object.
                this.config.playerCount = count;
                Actor targetFrame = this.frame;
                targetFrame.clearActions();
                // The move and the resize run together over 0.25 s with pow2Out easing, starting
                // fast and ending gently.
                Action moveAction = Actions.parallel(
                    Actions.moveTo(
                        this.options[this.selectedIndex].getX() - this.gap,
                        this.options[this.selectedIndex].getY() - this.gap,
                        0.25f, Interpolation.pow2Out),
                    Actions.sizeTo(
                        this.options[this.selectedIndex].getWidth() + (this.gap * 2),
                        this.options[this.selectedIndex].getHeight() + (this.gap * 2),
                        0.25f, Interpolation.pow2Out));
                targetFrame.addAction(moveAction);
                SelectionListener localizer = this.listener;
                // A non-null listener must be an AvatarSelector, and it receives the new count as
                // the seat count.
                if (localizer != null) {
                    ((AvatarSelector) localizer).setSeatCount(count);
                    return;
                }
                return;
            }
        }
        // Reached only when no entry matches both count and flag, for example a count that exists
        // only unflagged but is requested with the flag set.
        throw new GdxRuntimeException("Invalid number of players requested: " + count + ", " + isDeathmatch);
    }
}
