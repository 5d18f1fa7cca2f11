/*
 * Builds a card in a fixed child order. Child 0 is the icon wrapped in a ShaderToggleButton, child
 * 1 is a name caption only when size exceeds 32, and then come three labels for AI or guest
 * profiles: the name and two localised lines keyed by linkedOrId. infoStart mirrors the caption
 * rule so that layout and getPrefWidth find the labels. The card stores the profile as its user
 * object and starts as a size-by-size square.
 */
package org.welvidex.fpack.widgets

import app.font.PixelSnapLabel
import app.game.PlayerProfile
import app.game2.GameAssets
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.I18NBundle
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.assets.AssetManager as AssetStore

/**
 * A card whose height is size. For AI or guest profiles it adds info labels to the right of the
 * icon, and layout and getPrefWidth read these from the child after the icon and any caption onward.
 */
class PlayerCard(
        assets: AssetStore,
        local: I18NBundle,
        val size: Float,
        @JvmField val player: PlayerProfile,
        val horizontal: Boolean
) : WidgetGroup() {

    init {
        val skin = assets.get(GameAssets.skin.fileName, Skin::class.java)

        setTransform(false)
        setTouchable(Touchable.enabled)

        run {
            val icon = Image(player.resolveIcon(skin), Scaling.fit)
            icon.setPosition(4f, 4f)
            // The icon is inset 4 px from the bottom left and ends at `size`, so the labels start
            // at size + 4.
            icon.setSize(size - 4, size - 4)
            icon.setTouchable(Touchable.disabled)
            addActor(ShaderToggleButton(assets, icon))
        }

        if (size > 32) {
            val caption = PixelSnapLabel(player.name, skin, "default-gray-back")!!
            caption.setEllipsis(true)
            caption.setAlignment(Align.center)
            caption.setPosition(2f, 2f)
            caption.setSize(size - 4, caption.prefHeight)
            caption.setTouchable(Touchable.disabled)
            addActor(caption)
        }

        if (player.isAi || player.isGuest) {
            val nameLabel = PixelSnapLabel(player.name, skin)
            // The keys are built as linkedOrId followed by ".info.1" and ".info.2".
            val aiCard = PixelSnapLabel(local.get(player.linkedOrId.toString() + ".info.1"), skin, "default-15")
            val aiLevel = PixelSnapLabel(local.get(player.linkedOrId.toString() + ".info.2"), skin, "default-15")
            nameLabel.setEllipsis(true)
            aiCard.setEllipsis(true)
            aiLevel.setEllipsis(true)
            addActor(nameLabel)
            addActor(aiCard)
            addActor(aiLevel)
        }

        userObject = player
        width = size
        height = size
    }

    override fun layout() {
        super.layout()
        // The label width is what remains to the right of the icon after a 4 px gap.
        val w = width - size - 4f
        var x_ = 4f + size
        var y_ = height - 4
        if (player.isAi || player.isGuest) {
            var totalH = 0f
            for (i in infoStart() until children.size)
                totalH += (children.get(i) as Layout).prefHeight
            for (i in infoStart() until children.size) {
                // Labels are hidden when 24 px or less remains beside the icon.
                if (w <= 24) {
                    children.get(i).isVisible = false
                } else {
                    children.get(i).width = w
                    // Heights are shared in proportion to preferred heights so that the labels
                    // fill height - 4. For example, preferences of 20, 15 and 15 on a 64 px card
                    // give 24, 18 and 18.
                    children.get(i).height = (children.get(i) as Layout).prefHeight * (height - 4f) / totalH
                    children.get(i).setPosition(x_, y_, Align.top or Align.left)
                    children.get(i).isVisible = true
                }
                // y_ still steps down by the label's current height even when it is hidden.
                y_ -= children.get(i).height
            }
        }
    }

    private fun infoStart(): Int = if (size > 32) 2 else 1

    /**
     * The height stays at size whatever the labels need.
     */
    override fun getPrefHeight(): Float {
        return size
    }

    /**
     * Only a horizontal AI or guest card grows wider: it becomes the widest label plus size + 8,
     * so a 100 px label on a 64 px card gives 172.
     */
    override fun getPrefWidth(): Float {
        var w = size
        if (horizontal && (player.isAi || player.isGuest)) {
            w = size
            for (i in infoStart() until children.size)
                w = Math.max(w,
                        (children.get(i) as Layout).prefWidth + (8 + size))
        }
        return w
    }
}
