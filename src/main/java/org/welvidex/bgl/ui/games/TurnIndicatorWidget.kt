/*
 * Turn indicator that shows one fixed texture in its icon, kept at 0.8 scale about its centre.
 * When its own position changes, it moves the board's table instead of itself.
 */
package org.welvidex.bgl.ui.games

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import org.welvidex.bgl.ui.widgets.ItemWidget
import org.welvidex.bgl.ui.widgets.ShaderLabel

class TurnIndicatorWidget(
    set: AtlasRegion,
    @JvmField val board: AbstractGameBoard,
    frame: Drawable,
    style: Label.LabelStyle,
    image: Image,
    shaderLabel: ShaderLabel
) : ItemWidget(board, image, shaderLabel, frame, style) {
    /**
     * The texture shown for any positive bitmask.
     */
    @JvmField
    val turnDrawable: TextureRegionDrawable = TextureRegionDrawable(set)

    init {
        // The 0.8 scale shrinks the icon about its middle.
        icon2.setOrigin(Align.center)
        icon2.setScale(0.8f)
    }

    public override fun layout() {
        super.layout()
        // The icon is sized here, so its centre origin is set again.
        icon2.setOrigin(Align.center)
    }

    public override fun showItem() {
        super.showItem()
        // A zero or negative bitmask leaves the icon as the parent set it. Otherwise it is set
        // transparent and given the turn texture.
        if (bitmask <= 0) return
        (icon2 as Image).color.a = 0f
        (icon2 as Image).setDrawable(turnDrawable)
    }

    /**
     * The parent is not called, and only this widget's size is used. In landscape (screen width >
     * height), the table's top edge is centred at half this widget's width, y 0. Otherwise its
     * left edge sits at this widget's width, half its height.
     */
    public override fun positionChanged() {
        val id1 = Gdx.graphics.width
        val id2 = Gdx.graphics.height
        if (id1 > id2) {
            board.table.setPosition(this.width * 0.5f, 0f, Align.top)
        } else {
            board.table.setPosition(this.width, this.height * 0.5f, Align.left)
        }
    }
}
