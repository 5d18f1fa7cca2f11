package org.welvidex.bgl.ui.games

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.m_2
import com.badlogic.gdx.scenes.scene2d.utils.t_2
import com.badlogic.gdx.utils.Align
import org.welvidex.bgl.ui.widgets.ItemWidget
import org.welvidex.bgl.ui.widgets.ShaderLabel
import p2.c0_2

class TurnIndicatorWidget(
    set: c0_2,
    @JvmField val board: AbstractGameBoard,
    frame: m_2,
    style: Label.LabelStyle,
    image: Image,
    shaderLabel: ShaderLabel
) : ItemWidget(board, image, shaderLabel, frame, style) {
    @JvmField
    val turnDrawable: t_2 = t_2(set)

    init {
        // Origin 1 is Align.center, so the 0.8 scale shrinks the icon about its middle.
        icon2.setOrigin(1)
        icon2.setScale(0.8f)
    }

    public override fun showItem() {
        super.showItem()
        // A non-positive bitmask leaves the item as the parent shows it. Otherwise the icon
        // becomes a transparent turn drawable.
        if (bitmask <= 0) return
        (icon2 as Image).color.a = 0f
        (icon2 as Image).setDrawable(turnDrawable)
    }

    public override fun positionChanged() {
        val id1 = m6.g_2.d_3.b()
        val id2 = m6.g_2.d_3.a()
        // When id1 > id2 the table hangs below the widget's bottom centre. Otherwise it sits to
        // the right, vertically centred.
        if (id1 > id2) {
            board.table.setPosition(this.width * 0.5f, 0f, Align.top)
        } else {
            board.table.setPosition(this.width, this.height * 0.5f, Align.left)
        }
    }
}
