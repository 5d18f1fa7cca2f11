/*
 * Shows one of several player profiles in a square cell and lets the player pick one from a modal
 * menu. The constructor builds one PlayerCard per profile as children, and refreshCells decides
 * which are visible. With more than one card and nothing selected they take turns on a looping
 * fade; with a selection only the matching card shows. showProfileMenu skips the menu for a single
 * profile; otherwise it lists new cards whose kind-0 MultiActionClickListeners pass the player of
 * the cell at the same index to the callback.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.bgl.ui.widgets.ModalBackground;

import app.game2.GameScreen;
import com.badlogic.gdx.assets.AssetManager;
import app.game.PlayerProfile;
import app.font.PixelSnapLabel;

public final class ProfileSelector extends WidgetGroup {

    /**
     * Same order as profiles; menu rows index into it.
     */
    public final PlayerCard[] cells;
    public final PlayerProfile[] profiles;
    public final float cellSize;
    /**
     * Null means no choice yet, which starts the rotating display in refreshCells.
     */
    public PlayerProfile selected;

    public ProfileSelector(AssetManager assets, I18NBundle localization, PlayerProfile... profiles) {
        super();
        this.cellSize = 64.0f;
        this.profiles = profiles;
        setTransform(false);
        if (profiles.length == 1) {
            PlayerProfile profile = profiles[0];
            if (this.selected != profile && profiles.length != 1) {
                this.selected = profile;
                refreshCells();
            }
        }
        int length = profiles.length;
        PlayerCard[] cellsLocal = new PlayerCard[length];
        for (int i = 0; i < length; i++) {
            PlayerCard cell = new PlayerCard(assets, localization, this.cellSize, profiles[i], false);
            addActor(cell);
            cellsLocal[i] = cell;
        }
        this.cells = cellsLocal;
        // Starts as a cellSize square; layout later widens AI and guest cells to the group width.
        setSize(this.cellSize, this.cellSize);
        refreshCells();
    }

    public final void showProfileMenu(GameScreen context, AvatarSelectListener onSelected) {
        PlayerProfile[] profiles = this.profiles;
        // A single profile needs no menu, so the callback gets that cell's player at once.
        if (profiles.length == 1) {
            onSelected.onAvatarSelected(this.cells[0].player);
        } else {
            Skin skin = context.skin;
            Drawable darkGray = skin.getDrawable("dark-gray");
            ModalBackground dialogBackdrop = new ModalBackground(darkGray);
            dialogBackdrop.setFillParent(true);
            dialogBackdrop.showOnStage(getStage());
            Table playerPics = new Table(skin);
            playerPics.setFillParent(true);
            // The title row and the empty row added last both expand vertically, with weights 2
            // and 3.
            playerPics.add(new PixelSnapLabel(context.strings.get("select.ai"), skin)).center().expand(1, 2).row();
            Table picsTable = new Table();
            // Rows are added from the last profile to the first, each carrying its profile index
            // so the listener reads the matching cell.
            int i = profiles.length - 1;
            if (i >= 0) {
                while (true) {
                    int i2 = i - 1;
                    AssetManager assets = context.assets;
                    I18NBundle i18NBundle = context.gameState.bundle;
                    float size = this.cellSize;
                    PlayerProfile profile = profiles[i];
                    Actor pic = new PlayerCard(assets, i18NBundle, size, profile, true);
                    Table frameContainer = new Table();
                    frameContainer.setBackground(skin.getDrawable("burn-thin-frame"));
                    frameContainer.add(pic).left().expand().pad(4.0f);
                    // Padding shrinks as profiles are added: 2 profiles give 13 and 4 give 7.
                    picsTable.add(frameContainer).fill().pad((5 - profiles.length) * 3 + 4).fill().row();
                    pic.addListener(new MultiActionClickListener(context, dialogBackdrop, onSelected, this, i));
                    if (i2 < 0) {
                        break;
                    } else {
                        i = i2;
                    }
                }
            }
            playerPics.add(picsTable).center().row();
            playerPics.add().expand(1, 3).row();
            dialogBackdrop.addActor(playerPics);
            dialogBackdrop.addListener(new DialogButtonListener(context, dialogBackdrop, 2));
        }
    }

    public final void refreshCells() {
        PlayerCard[] c = this.cells;
        // Idle rotation: each cell shows for 3 seconds (0.5 fade in, 2 hold, 0.5 fade out), starts
        // 2.5 seconds after the previous one, and repeats every 2.5 times the count seconds; t2 is
        // the gap that fills out that period. With 3 cells t2 is 4.5 and the period 7.5, and cell
        // 1 shows from 2.5 to 5.5, overlapping cell 0's fade out.
        float t2 = (((float) (c.length - 2)) * 2.5f) + 2.0f;
        int length = c.length;
        for (int i = 0; i < length; i++) {
            Actor cell = c[i];
            // Clearing actions first stops any earlier rotation before the new state applies.
            cell.clearActions();
            if (c.length == 1) {
                cell.setVisible(true);
                cell.getColor().a = 1.0f;
            } else if (this.selected != null) {
                cell.setVisible(cell.getUserObject() == this.selected);
                cell.getColor().a = 1.0f;
            } else {
                cell.setVisible(false);
                cell.getColor().a = 0.0f;
                if (i == 0) {
                    cell.addAction(Actions.forever(Actions.sequence(Actions.show(), Actions.fadeIn(0.5f), Actions.delay(2.0f), Actions.fadeOut(0.5f), Actions.hide(), Actions.delay(t2))));
                } else if (i == c.length - 1) {
                    cell.setVisible(true);
                    cell.getColor().a = 1.0f;
                    cell.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.5f), Actions.hide(), Actions.delay(t2), Actions.show(), Actions.fadeIn(0.5f), Actions.delay(2.0f))));
                } else {
                    float delay = ((float) i) * 2.5f;
                    cell.addAction(Actions.forever(Actions.sequence(Actions.delay(delay), Actions.show(), Actions.fadeIn(0.5f), Actions.delay(2.0f), Actions.fadeOut(0.5f), Actions.hide(), Actions.delay(t2 - delay))));
                }
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        for (PlayerCard cell : this.cells) {
            // AI and guest cells are stretched to the group width after the default layout; other
            // cells keep their size.
            if (cell.player.isAi() || cell.player.isGuest()) {
                cell.setWidth(getWidth());
            }
        }
    }

    @Override
    public float getPrefWidth() {
        int length = this.profiles.length;
        float prefWidth = this.cellSize;
        for (int i = 0; i < length; i++) {
            // Never narrower than cellSize; otherwise the widest card's preferred width.
            prefWidth = Math.max(prefWidth, this.cells[i].getPrefWidth());
        }
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        return this.cellSize;
    }
}
