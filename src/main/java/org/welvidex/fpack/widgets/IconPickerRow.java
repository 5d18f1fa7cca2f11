package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import app.game2.GameScreen;
import app.game.PlayerProfile;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import app.font.PixelSnapLabel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A horizontal row of {@link PlayerCard}s followed by a {@link ProfileSelector}.
 *
 * <p>The selector is hidden once {@code maxIcons} cards are shown; a hint label
 * is then shown in its place when there is more than one selection.
 * The {@link GroupCallback} is notified of the selector and of every added card.
 */
public final class IconPickerRow extends WidgetGroup {
    public final GameScreen context;
    public final PixelSnapLabel label;
    public final ProfileSelector iconPicker;
    public final ArrayList icons;
    public final GroupCallback selector;
    public final PlayerProfile[] selections;
    public final float itemSize;
    public int maxIcons;

    /**
     * @param context   game screen
     * @param selector  callback notified of the selector and of every added card
     * @param selections the player selections offered by the selector
     */
    public IconPickerRow(final GameScreen context, GroupCallback selector, final PlayerProfile[] selections) {
        this.context = context;
        this.selector = selector;
        this.selections = selections;

        this.itemSize = 64f;
        this.iconPicker = new ProfileSelector(context.assets, 
                context.gameState.bundle, (PlayerProfile[])Arrays.copyOf(selections, selections.length));
        this.label = new PixelSnapLabel(context.strings.get("ai.select.level"), context.skin);
        this.icons = new ArrayList();
        this.maxIcons = 6;

        Drawable grayDrawable = context.skin.getDrawable("gray");
        final Image background = new Image(grayDrawable);
        background.setFillParent(true);
        // The background is added first so it draws behind the picker, the label and the cards.
        addActor(background);
        addActor(iconPicker);
        addActor(label);

        label.setAlignment(Align.center);
        label.setWrap(true);
        label.addListener(new ScreenExitListener(this, 0));
        iconPicker.addListener(new ScreenExitListener(this, 1));

        selector.onGroupDetached(iconPicker);
        updateVisibility();
    }

    /**
     * Adds a new PlayerCard for the given {@link PlayerProfile} to the row,
     * keeping the selector and the label in front.
     */
    public final PlayerCard addIcon(final PlayerProfile selection) {
        PlayerCard pc = new PlayerCard(context.assets, context.gameState.bundle, itemSize, selection, false);
        pc.addListener(new ClickAndKeyListener(this, pc, 19));
        icons.add(pc);
        addActor(pc);
        // Cards are added after the picker and label, so these calls keep the picker and label
        // drawn on top.
        iconPicker.toFront();
        label.toFront();
        selector.onGroupDetached(pc);
        updateVisibility();
        return pc;
    }

    /** Removes the given PlayerCard and updates the visibility of the icon picker and label. */
    public final void removeIcon(PlayerCard icon) {
        icons.remove(icon);
        removeActor(icon);
        updateVisibility();
    }

    @Override
    public final void layout() {
        super.layout();
        // Cards are laid out left to right with a 5-pixel margin and gap. With the 64-pixel size,
        // two cards sit at x = 5 and 74, and the picker starts at 143.
        float x = 5f;
        final float sz = itemSize;
        for (Object o : this.icons) {
            PlayerCard pc = (PlayerCard) o;
            pc.setBounds(x, 5f, sz, sz);
            x += sz + 5f;
        }

        // The picker and label share the space left of the cards; updateVisibility shows at most
        // one of them.
        final float pickerWidth = getWidth() - x;
        iconPicker.setBounds(x, 5f, pickerWidth, sz);
        label.setBounds(x, 5f, getWidth() - x, sz);
    }

    public final void updateVisibility() {
        final boolean canAddMore = icons.size() < maxIcons;
        iconPicker.setVisible(canAddMore);
        // The label appears only when the picker is hidden and there is more than one selection.
        label.setVisible(!iconPicker.isVisible() && selections.length > 1);
    }

    @Override
    public final float getPrefHeight() {
        // The item height plus a 5-pixel margin above and below gives 74.
        return itemSize + 10f;
    }
}
