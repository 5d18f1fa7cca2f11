/*
 * Lays out Table children, with child 0 as a main panel and the rest as panels that share one
 * slot. One child is packed and centred. With two, the panels sit side by side when the parent is
 * wider than tall and are stacked otherwise. With three or more, every panel after the first gets
 * the same bounds and they take turns through a looping slide-and-fade cycle; the last-size fields
 * let that cycle restart only when sizes change, and `animate` adds start-up delays only until the
 * first layout call ends.
 */
package org.welvidex.fpack.widgets

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.SnapshotArray

class AnimatedTableGroup : WidgetGroup() {

    /**
     * These four cache the own size and the largest preferred size of children 1 onward (stored
     * before capping) from the last rebuild.
     */
    var lastWidth: Float = 0.toFloat()
    var lastHeight: Float = 0.0f
    var lastChildWidth: Float = 0.0f
    var lastChildHeight: Float = 0.0f
    /**
     * Cleared at the end of every layout call, whichever branch ran.
     */
    var animate = true

    override fun layout() {
        super.layout()

        val children: SnapshotArray<Actor> = getChildren()
        when (children.size) {
            1 -> {
                val width = width
                val height = height
                // Every child must be a Table; other actors throw here.
                val background = children.get(0) as Table
                background.pack()
                background.setPosition(width * 0.5f, height * 0.5f, Align.center)
            }
            2 -> {
                val width = width
                val height = height
                val background = children.get(0) as Table
                val table = children.get(1) as Table
                val pBg = background.prefWidth
                val pTb = table.prefWidth
                var hBg = background.prefHeight
                var hTb = table.prefHeight
                val pWidth = Math.max(pBg, pTb)
                // Orientation is judged from the parent's size, not this group's.
                val isLocal = parent.width > parent.height
                if (isLocal) {
                    val bf_left = 0.4f
                    // In wide mode, 40% of the spare width goes left of the main panel and 20%
                    // goes between the panels. For example, width 1000, pWidth 400 and pTb 300
                    // leave 300 spare, which puts the main panel at x 120 and the other at 120 +
                    // 400 + 60 = 580.
                    val bf_gap = bf_left * (width - pWidth - pTb)
                    // Both panels get one shared height: the taller preference, capped at this
                    // group's height, and centred vertically.
                    hBg = Math.min(Math.max(hBg, hTb), height)
                    val bf_bottom = (height - hBg) * 0.5f
                    background.setBounds(bf_gap, bf_bottom, pWidth, hBg)
                    table.setBounds(bf_gap + pWidth + (width - pWidth - pTb) * 0.2f, bf_bottom, pTb, hBg)
                } else {
                    // When the stacked panels overflow, the one with more height above 130 shrinks
                    // first until both have the same excess, and any deficit left is split evenly,
                    // which may take a panel below 130. For example, height 500, hBg 400 and hTb
                    // 200 give a deficit of 100, and hBg alone drops to 300.
                    var hm = height - hBg - hTb
                    if (hm < 0) {
                        val bgShrink = Math.max(0f, hBg - 130)
                        val tbShrink = Math.max(0f, hTb - 130)
                        var dff = -hm
                        if (tbShrink > bgShrink) {
                            val de = Math.min(tbShrink - bgShrink, dff)
                            hTb -= de
                            dff -= de
                        }
                        if (bgShrink > tbShrink) {
                            val de = Math.min(bgShrink - tbShrink, dff)
                            hBg -= de
                            dff -= de
                        }
                        if (dff > 0) {
                            hBg -= dff * 0.5f
                            hTb -= dff * 0.5f
                        }
                        hm = 0f
                    }
                    // The lower panel starts at 40% of the spare height and the main panel sits
                    // 20% above it, which leaves the remaining 40% at the top.
                    val bf_left = (width - pWidth) * 0.5f
                    val bf_gap = hm * 0.4f
                    background.setBounds(bf_left, hm * 0.2f + (bf_gap + hTb), pWidth, hBg)
                    table.setBounds(bf_left, bf_gap, pWidth, hTb)
                }
            }
            else -> {
                // Children 1 onward all share the slot sized to their largest preferred width and
                // height.
                val width = width
                val height = height
                var pWidth = 0f
                var pHeight = 0f
                var i = 1
                val n = children.size
                while (i < n) {
                    val background = children.get(i) as Table
                    val wg = background.prefWidth
                    if (pWidth < wg) pWidth = wg
                    pHeight = Math.max(pHeight, background.prefHeight)
                    i++
                }
                var tbWidth = pWidth
                // Rebuilding restarts every animation through clearActions, so it runs only when
                // the own size or the largest child size has changed.
                if (width != lastWidth || height != lastHeight || pWidth != lastChildWidth || pHeight != lastChildHeight) {
                    lastWidth = width
                    lastHeight = height
                    lastChildWidth = pWidth
                    lastChildHeight = pHeight

                    pHeight = Math.min(pHeight, height)
                    val background = children.get(0) as Table
                    var pwBg = background.prefWidth
                    var phBg = background.prefHeight
                    // The main panel is never narrower than the shared slot.
                    if (pwBg < tbWidth) pwBg = tbWidth

                    val anHoriz: Float
                    val anVerti: Float
                    val isLocal = parent.width > parent.height
                    if (isLocal) {
                        val bf_left = 0.4f
                        val bf_gap = bf_left * (width - pwBg - tbWidth)
                        phBg = Math.min(Math.max(phBg, pHeight), height)
                        val hm = height - phBg
                        val bf_bottom = hm * 0.5f
                        background.setBounds(bf_gap, bf_bottom, pwBg, phBg)
                        val cx = bf_gap + pwBg + (width - pwBg - tbWidth) * 0.2f
                        run {
                            var i = 1
                            val n = children.size
                            while (i < n) {
                                children.get(i).setBounds(cx, bf_bottom, tbWidth, phBg)
                                i++
                            }
                        }
                        anHoriz = 0f
                        // In wide mode the panels slide vertically by 1.5 times the slot height,
                        // and in tall mode horizontally by 1.5 times the slot width.
                        anVerti = pHeight * 1.5f
                    } else {
                        anHoriz = tbWidth * 1.5f
                        anVerti = 0f
                        // This uses the same overflow shrinking as the two-child case, with
                        // pHeight as the shared panel height.
                        var hm = height - phBg - pHeight
                        if (hm < 0) {
                            val bgShrink = Math.max(0f, phBg - 130)
                            val tbShrink = Math.max(0f, pHeight - 130)
                            var dff = -hm
                            if (tbShrink > bgShrink) {
                                val de = Math.min(tbShrink - bgShrink, dff)
                                pHeight -= de
                                dff -= de
                            }
                            if (bgShrink > tbShrink) {
                                val de = Math.min(bgShrink - tbShrink, dff)
                                phBg -= de
                                dff -= de
                            }
                            if (dff > 0) {
                                phBg -= dff * 0.5f
                                pHeight -= dff * 0.5f
                            }
                            hm = 0f
                        }
                        val bf_left = (width - pwBg) * 0.5f
                        val bf_gap = hm * 0.4f
                        val y_ = hm * 0.2f + (bf_gap + pHeight)
                        background.setBounds(bf_left, y_, pwBg, phBg)
                        var i = 1
                        val n = children.size
                        while (i < n) {
                            children.get(i).setBounds(bf_left, bf_gap, pwBg, pHeight)
                            i++
                        }
                    }

                    // ping pong Animation
                    var delay = if (animate) 2.0f else 0.0f

                    val play = 4f
                    // Each panel's active part lasts 0.1 + 0.9 + 3 + 1 = 5 s, so adding totalPlay
                    // gives a cycle of 4 s per panel. With three panels totalPlay is 7 and the
                    // cycle is 12 s, and because starts are 4 s apart, each panel's fade-out
                    // overlaps the next one's fade-in.
                    val totalPlay = (children.size - 2).toFloat() * play - 1f

                    var i = 1
                    val n = children.size
                    while (i < n) {
                        val tb = children.get(i) as Table
                        // Panels start invisible and untouchable and become touchable only while
                        // they are on show.
                        tb.color.a = 0f
                        tb.clearActions()
                        tb.setTouchable(Touchable.disabled)
                        // Each cycle snaps the panel back by the offset, slides it home while
                        // fading in, holds, slides it further on while fading out, and then snaps
                        // it back home.
                        tb.addAction(Actions.delay(delay,
                                Actions.forever(Actions.sequence(
                                        Actions.moveBy(-anHoriz, -anVerti),
                                        Actions.delay(.1f),
                                        Actions.touchable(Touchable.enabled),
                                        Actions.parallel(Actions.fadeIn(0.9f, Interpolation.fade), Actions.moveBy(anHoriz, anVerti, 0.9f, Interpolation.pow2Out)),
                                        Actions.delay(3f),
                                        Actions.parallel(Actions.fadeOut(1f, Interpolation.fade), Actions.moveBy(anHoriz, anVerti, 1.0f, Interpolation.pow2Out)),
                                        Actions.touchable(Touchable.disabled),
                                        Actions.moveBy(-anHoriz, -anVerti),
                                        Actions.delay(totalPlay)))))
                        // Starts are staggered by 4 s per panel.
                        delay += play
                        i++
                    }
                    val tb = children.get(0) as Table
                    tb.color.a = 0f
                    tb.clearActions()
                    // The main panel slides in once from the same offset, after 0.725 s with a 1 s
                    // fade on the first layout, or at once with a 0.5 s fade later.
                    tb.addAction(Actions.delay(if (animate) 2f * 0.3625f else 0.0f, Actions.sequence(Actions.moveBy(-anHoriz, -anVerti), Actions.parallel(Actions.fadeIn(if (animate) 1.0f else 0.5f, Interpolation.fade), Actions.moveBy(anHoriz, anVerti, if (animate) 1.0f else 0.5f, Interpolation.pow2Out)))))
                }
            }
        }
        animate = false
    }
}
