/*
 * A change listener with two modes set by its constructor. The menu mode edits the settings'
 * unfavorites list under a string key when a toggle flips. The option mode plays a click and
 * copies a ToggleOption's checked state into its stored value.
 */
package app.carousel

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener

import org.welvidex.fpack.widgets.ShaderToggleButton as Toggle
import org.welvidex.fpack.widgets.ToggleOption

import app.game2.GameScreen

class ToggleListener : ChangeListener {
    val mode: Int
    val payload: Any
    val owner: Any

    constructor(option: ToggleOption, screen: GameScreen) : super() {
        this.mode = 1
        this.payload = option
        this.owner = screen
    }

    constructor(screen: MenuScreen, s: String) : super() {
        this.mode = 0
        this.owner = screen
        this.payload = s
    }

    override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
        when (mode) {
            0 -> {
                val v = ((owner as MenuScreen).context as GameScreen).settings
                val s = payload as String
                val listenerActor = event.listenerActor
                // The key is always removed first and re-added only while the toggle is checked,
                // so a checked toggle keeps exactly one copy in unfavorites.
                val z = !(listenerActor as Toggle).checked
                val u = v.unfavorites
                u.removeValue(s, false)
                if (!z) {
                    u.add(s)
                }
            }

            else -> {
                (owner as GameScreen).sounds.playClick()
                val option = payload as ToggleOption
                // The option's state value is set to its current isChecked.
                option.state.setValue(option.isChecked)
            }
        }
    }
}
