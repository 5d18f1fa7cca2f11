/*
 * Chess side indicator. Whenever the item shown has a positive bitmask, it resets its icon to
 * white, sets it fully transparent and gives it one of two piece textures from the board.
 */
package org.welvidex.bgl.ui.games

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable
import org.welvidex.bgl.ui.widgets.ItemWidget
import org.welvidex.bgl.ui.widgets.ShaderLabel
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite

class SideIndicatorWidget(
    board: ChessBoardWidget,
    image: Image,
    frame: Drawable,
    style: Label.LabelStyle,
    shaderLabel: ShaderLabel
) : ItemWidget(board, image, shaderLabel, frame, style) {
    /**
     * Board texture 5 is used when the bitmask is 1.
     */
    @JvmField
    val firstDrawable: SpriteDrawable = SpriteDrawable(AtlasSprite(board.pieceTextures[5]))

    /**
     * Board texture 11 is used for any other positive bitmask.
     */
    @JvmField
    val secondDrawable: SpriteDrawable = SpriteDrawable(AtlasSprite(board.pieceTextures[11]))

    public override fun showItem() {
        super.showItem()
        // A zero or negative bitmask leaves the icon as the parent set it.
        if (bitmask <= 0) return
        (icon2 as Image).setColor(Color.WHITE)
        (icon2 as Image).color.a = 0f
        (icon2 as Image).setDrawable(
            if (bitmask == 1) firstDrawable else secondDrawable
        )
    }
}
