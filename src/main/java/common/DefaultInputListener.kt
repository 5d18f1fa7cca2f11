package common

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.TextField

/**
 * The stage listener of the menu and play screens: a touch anywhere but on a text field takes the
 * keyboard focus away from the field being edited and hides the on-screen keyboard. The touch is
 * not consumed.
 */
object DefaultInputListener : InputListener() {

    override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        val stage = event.stage
        if (event.target !is TextField && stage.keyboardFocus is TextField) {
            stage.setKeyboardFocus(null)
            Gdx.input.setOnscreenKeyboardVisible(false)
        }
        return false
    }
}
