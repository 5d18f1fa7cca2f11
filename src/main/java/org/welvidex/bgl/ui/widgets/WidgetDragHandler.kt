/*
 * Handles drops onto three kinds of widget, and the constructor-supplied mode picks the behaviour.
 * In seat-angle mode, each drag callback turns the pointer position into a perimeter angle and
 * writes it into the game, so the seat follows the pointer live. In shadow-pawn mode, drag moves
 * the dragged disc's whole chain of actors and reports whether the disc has a pawn on the shadow
 * under it, and drop ends touch focus and zooms to that pawn. In avatar mode, only SelectionFrame
 * payloads are accepted, and dropping one swaps its seat with the target frame's seat.
 */
package org.welvidex.bgl.ui.widgets

import app.game.ChainNode
import app.game.GameSetup
import app.game.PawnGroup
import org.welvidex.fpack.widgets.PlayerLayout
import org.welvidex.fpack.widgets.AvatarSlot as SelectionFrame
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop

class WidgetDragHandler : DragAndDrop.Target {

    /**
     * Selects the branch in drag and drop; the companion constants give the three values.
     */
    val mode: Int
    /**
     * Cast in each branch to the type that mode expects: PlayerLayout for seat angles,
     * ShadowBoardWidget for pawns, SelectionFrame for swaps, so a mismatched pair throws
     * ClassCastException.
     */
    val target: Actor

    /**
     * The actor handed to super is the one DragAndDrop hit-tests for drops, while `target` is the
     * widget whose size and state the mode uses, so the two may differ.
     */
    constructor(target: WidgetGroup, dragSource: Actor, mode: Int) : super(dragSource) {
        this.mode = mode
        this.target = target
    }

    /**
     * A frame is both the drop area and the target, and always uses the swap mode.
     */
    constructor(selector: SelectionFrame) : super(selector) {
        mode = MODE_SWAP_AVATARS
        target = selector
    }

    override fun drag(source: DragAndDrop.Source?, payload: DragAndDrop.Payload?, x: Float, y: Float, pointer: Int): Boolean {
        val target = target
        when (mode) {
            MODE_SET_SEAT_ANGLE -> {
                // The source actor's user object must be the Int player index; anything else
                // throws.
                val playerIndex = source!!.actor.getUserObject()!! as Int
                val cs = target as PlayerLayout
                val seatAnglesState = cs.layoutState
                val game = seatAnglesState.game
                // The pointer is normalised to -0.5..0.5 around the widget centre before
                // conversion, so the centre gives (0, 0) whatever the widget's size.
                val angle = GameSetup.perimeterAngle(x / cs.width - 0.5f, y / cs.height - 0.5f)
                // When the dragged seat is a human and the only one counted on side 0, and the new
                // angle is 90 or more, the first other human seat is moved to angle 0 and colours
                // are reassigned before the dragged seat moves.
                if (angle >= 90 && game.sideOf(playerIndex) == 0 && game.getSeat(playerIndex).isHuman && game.countSeatsOnSide(0) == 1) {
                    for (i in 0 until game.seats.size) {
                        if (i != playerIndex && game.getSeat(i).isHuman) {
                            seatAnglesState.game.setAngle(0f, i)
                            if (seatAnglesState.mode == 1) seatAnglesState.game.setAngle(180f, 1 - i)
                            seatAnglesState.assignColors(seatAnglesState.game)
                            break
                        }
                    }
                }
                seatAnglesState.game.setAngle(angle, playerIndex)
                // In mode 1 the seat at 1 - playerIndex is kept at the opposite angle.
                if (seatAnglesState.mode == 1) seatAnglesState.game.setAngle(angle + 180f, 1 - playerIndex)
                seatAnglesState.assignColors(seatAnglesState.game)
                return true
            }
            MODE_SHADOW_PAWN -> {
                val dragActor = source!!.actor as PawnActor?
                val disc = dragActor!!.card
                // The payload must carry DragOffsets; deltaX/deltaY shift the pick point and
                // grabX/grabY keep the grab point under the pointer.
                val d = payload!!.getObject() as DragOffsets
                val swb = target as ShadowBoardWidget
                val shadowIndex = swb.pickShadowIndex(x - d.deltaX, y - d.deltaY)
                // Valid only when the dragged disc has a pawn on the shadow under the pointer
                var valid = false
                // -1 means no shadow; other negative values also skip the scan, so valid stays
                // false.
                if (shadowIndex != -1) {
                    val pawnGroup = swb.world as PawnGroup
                    if (shadowIndex >= 0) {
                        // Flushed before reading `changed` so the scan sees current slot data.
                        pawnGroup.flush()
                        val index = dragActor.card.index
                        var i = 0
                        val n = pawnGroup.changed.size
                        while (i < n) {
                            val loc = pawnGroup.mapIndex(pawnGroup.changed.get(i))
                            if (pawnGroup.slotView.isActive(loc)) {
                                val discIndexAtShadow = pawnGroup.slotView.getPosition(loc)
                                val shadowIndexAt = pawnGroup.slotView.getTarget(loc)
                                // A match needs an active slot holding this disc's index and
                                // pointing at the picked shadow.
                                if (discIndexAtShadow == index && shadowIndex == shadowIndexAt) {
                                    valid = true
                                    break
                                }
                            }
                            i++
                        }
                    }
                }
                val grabX = d.grabX
                val outCoords = swb.tempVector
                val grabY = d.grabY
                // The pointer is converted into the dragged actor's parent space, and then the
                // grab offset and the actor's position are subtracted, which leaves the move that
                // puts the grab point under the pointer.
                swb.localToDescendantCoordinates(dragActor.parent, outCoords.set(x, y))
                outCoords.sub(grabX, grabY)
                outCoords.sub(dragActor.x, dragActor.y)
                var group: ChainNode? = disc
                // Each node in the chain moves by the same delta, so the stacked actors keep their
                // relative layout.
                while (group != null) {
                    (group.payload as Actor).moveBy(outCoords.x, outCoords.y)
                    group = group.next
                }
                return valid
            }
            else -> return payload!!.getObject() is SelectionFrame
        }
    }

    override fun drop(source: DragAndDrop.Source?, payload: DragAndDrop.Payload?, x: Float, y: Float, pointer: Int) {
        val target = target
        when (mode) {
            MODE_SHADOW_PAWN -> {
                val dragActor = source!!.actor as PawnActor?
                val disc = dragActor!!.card
                val d = payload!!.getObject() as DragOffsets
                val swb = target as ShadowBoardWidget
                val shadowIndex = swb.pickShadowIndex(x - d.deltaX, y - d.deltaY)
                // Negative picks other than -1 still run the cleanup below but give no pawn to
                // zoom to.
                if (shadowIndex != -1) {
                    val pawnGroup = swb.world as PawnGroup
                    val index = disc.index
                    val pawn = if (shadowIndex < 0) -1 else {
                        pawnGroup.flush()
                        var found = -1
                        var i = 0
                        val n = pawnGroup.changed.size
                        while (i < n) {
                            val loc = pawnGroup.mapIndex(pawnGroup.changed.get(i))
                            if (pawnGroup.slotView.isActive(loc)) {
                                val discIndexAtShadow = pawnGroup.slotView.getPosition(loc)
                                val shadowIndexAt = pawnGroup.slotView.getTarget(loc)
                                if (discIndexAtShadow == index && shadowIndex == shadowIndexAt) {
                                    found = pawnGroup.changed.get(i)
                                    break
                                }
                            }
                            i++
                        }
                        found
                    }
                    // Cancels touch focus for every listener on the stage.
                    dragActor.stage.cancelTouchFocusExcept(null, null)
                    val gr = payload.getObject()
                    if (gr is Group) for (g in gr.getChildren()!!) if (g!!.userObject is PawnActor) (g.userObject as PawnActor).isVisible = true
                    // Zoom is only set when the scan found a pawn matching the disc and shadow.
                    if (pawn != -1) swb.setZoomMode(pawn, true, false)
                }
            }
            // Angles are already written on every drag call, so a drop has nothing left to apply.
            MODE_SET_SEAT_ANGLE -> {
            }
            else -> {
                if (payload!!.getObject() is SelectionFrame) {
                    val selectorWidget = target as SelectionFrame
                    val sv = selectorWidget.selector
                    val inds = (payload.getObject() as SelectionFrame).seat
                    // The target frame's selector swaps the target's seat with the dragged frame's
                    // seat.
                    sv.swapSeats(selectorWidget.seat, inds)
                }
            }
        }
    }

    override fun reset(source: DragAndDrop.Source?, payload: DragAndDrop.Payload?) {}

    companion object {

        val MODE_SHADOW_PAWN = 0
        val MODE_SET_SEAT_ANGLE = 1
        val MODE_SWAP_AVATARS = 2
    }
}
