@file:JvmName("CoroutineUtilsKt")
@file:JvmMultifileClass

package coroutines.util

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.utils.Align

/**
 * Sizes and places an actor to fill its parent (the viewport when the parent is the stage root),
 * with width and height swapped when it is turned by 90 or 270 degrees, and centres its origin.
 */
fun Actor.fitRotatedToStage() {
    val p = parent ?: return
    val s = stage
    val (w, h) = if (s == null || p !== s.root) {
        p.width to p.height
    } else {
        s.viewport.let { v -> v.worldWidth to v.worldHeight }
    }
    val rotation = rotation
    var width = w
    var height = h
    // At 90 or 270 degrees the actor takes the swapped size. Centering a parent of 800x480 gives a
    // size of 480x800 at position (160, -160).
    if (rotation == 90f || rotation == 270f) {
        width = h
        height = w
    }

    // Position and size change only when the wanted size differs, so repeated calls are cheap.
    if (width != this.width || height != this.height) {
        if (rotation == 90f || rotation == 270f) {
            setPosition(w * 0.5f - h * 0.5f, h * 0.5f - w * 0.5f)
        } else {
            setPosition(0f, 0f)
        }
        setSize(width, height)
        // center alignment
        setOrigin(Align.center)
    }
}
