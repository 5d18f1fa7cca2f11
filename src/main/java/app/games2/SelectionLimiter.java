package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;

import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.SelectionCallback;

public final class SelectionLimiter implements SelectionCallback {
    public final LockableToggleButton mBtnLeftHuman;
    public final LockableToggleButton mBtnRightHuman;
    public final LockableToggleButton mBtnRightAI;
    public final ButtonGroup mBtnGroupRight;
    public final LockableToggleButton mBtnRightHumanHost;

    public SelectionLimiter(LockableToggleButton leftHuman, LockableToggleButton rightHuman, LockableToggleButton rightAI,
                     ButtonGroup rightGroup, LockableToggleButton rightHumanHost) {
        mBtnLeftHuman = leftHuman;
        mBtnRightHuman = rightHuman;
        mBtnRightAI = rightAI;
        mBtnGroupRight = rightGroup;
        mBtnRightHumanHost = rightHumanHost;
    }

    @Override
    public final void onSelected(AvatarSelector avatarSelector) {
        // Four or more slots disable both human buttons, and three or more disable the AI button.
        int remoteCount = avatarSelector.slots.size();
        mBtnLeftHuman.setDisabled(remoteCount >= 4);
        mBtnRightHuman.setDisabled(remoteCount >= 4);
        mBtnRightAI.setDisabled(remoteCount >= 3);
        // Assumes the right group always has a checked button. If that button has just been
        // disabled, the selection moves to the host button.
        LockableToggleButton selection = (LockableToggleButton) mBtnGroupRight.getChecked();
        if (selection.isDisabled()) {
            mBtnRightHumanHost.setChecked(true);
        }
    }
}
