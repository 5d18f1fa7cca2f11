/*
 * A one-shot action that hides its actor and takes it off the stage; if the actor is Disposable it
 * is removed from the owner's disposables by identity and disposed, and returning true ends the
 * action after one act.
 */
package org.welvidex.fpack.menu

import app.carousel.MenuScreen
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.reflect.ClassReflection

class SetZoomAction(val owner: MenuScreen) : Action() {

    override fun act(delta: Float): Boolean {
        actor!!.isVisible = false
        actor!!.remove()
        if (ClassReflection.isInstance(Disposable::class.java, actor)) {
            owner.disposables.removeValue(actor as Disposable, true)
            (actor as Disposable).dispose()
        }
        return true
    }
}
