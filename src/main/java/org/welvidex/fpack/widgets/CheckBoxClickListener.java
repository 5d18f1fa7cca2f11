/*
 * Reacts to a click by closing the dialog, saving the check box state as the onlineGamingDeclined
 * setting, and finishing the game through EndOfGameWidget.finishGame with the stored index. Mode 0
 * does only that. Any other mode also submits the owner's scores and clears its scoreReportPending
 * flag before finishing.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games2.PieceSetChooser;

public final class CheckBoxClickListener extends ClickListener {

    /**
     * 0 finishes the game directly; every other value also submits scores first.
     */
    public final int mode;
    public final PieceSetChooser dialog;
    public final EndOfGameWidget owner;
    public final CheckBox checkBox;
    /**
     * Passed unchanged to EndOfGameWidget.finishGame.
     */
    public final int index;

    public CheckBoxClickListener(PieceSetChooser dialog, EndOfGameWidget owner, CheckBox checkBox, int index, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.owner = owner;
        this.checkBox = checkBox;
        this.index = index;
        super();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (this.mode) {
            case 0:
            {
                this.dialog.hide();
                this.owner.screenContext.settings.onlineGamingDeclined = this.checkBox.isChecked();
                EndOfGameWidget.finishGame(this.owner, this.index, false);
                break;
            }
            default:
            {
                this.dialog.hide();
                this.owner.screenContext.settings.onlineGamingDeclined = this.checkBox.isChecked();
                // Scores are submitted first and the pending flag is cleared next, so the flag is
                // already false when finishGame runs.
                this.owner.submitScores();
                this.owner.scoreReportPending = false;
                EndOfGameWidget.finishGame(this.owner, this.index, false);
                break;
            }
        }
    }
}
