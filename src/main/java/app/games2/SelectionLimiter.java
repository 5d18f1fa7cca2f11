package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;

import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.SelectionCallback;

public final class SelectionLimiter implements SelectionCallback {
    public final LockableToggleButton oneColorFifteenButton;
    public final LockableToggleButton twoColorsButton;
    public final LockableToggleButton threeColorsButton;
    public final ButtonGroup variantGroup;
    public final LockableToggleButton oneColorButton;

    public SelectionLimiter(LockableToggleButton oneColorFifteen, LockableToggleButton twoColors, LockableToggleButton threeColors,
                     ButtonGroup group, LockableToggleButton oneColor) {
        oneColorFifteenButton = oneColorFifteen;
        twoColorsButton = twoColors;
        threeColorsButton = threeColors;
        variantGroup = group;
        oneColorButton = oneColor;
    }

    @Override
    public final void onSelected(AvatarSelector avatarSelector) {
        // Four or more slots disable the fifteen-pawn and two-colour variants, and three or more the
        // three-colour variant.
        int remoteCount = avatarSelector.slots.size();
        oneColorFifteenButton.setDisabled(remoteCount >= 4);
        twoColorsButton.setDisabled(remoteCount >= 4);
        threeColorsButton.setDisabled(remoteCount >= 3);
        // Assumes the variant group always has a checked button. If that button has just been
        // disabled, the selection moves to the one-colour variant.
        LockableToggleButton selection = (LockableToggleButton) variantGroup.getChecked();
        if (selection.isDisabled()) {
            oneColorButton.setChecked(true);
        }
    }
}
