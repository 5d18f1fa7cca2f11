/*
 * Builds the lobby host view: a horizontally scrolling gray row of player icons beside a spinner
 * and waiting label, with a column of status icons stacked over it on the right. Each frame, act
 * adds or removes the wifi and bluetooth warning icons according to whether those radios report
 * finished. It then syncs the icon row with network.state.players2 by player id, removing stale
 * icons first and then adding new ones. The selector is notified of every icon added or removed,
 * and the waiting label shows only while the row is empty.
 */
package app.lobby

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import app.font.PixelSnapLabel
import app.game2.GameScreen
import org.welvidex.fpack.widgets.PlayerCard as PlayerIcon
import org.welvidex.fpack.widgets.AvatarSelector
import org.welvidex.fpack.widgets.WarningRegionWidget
import org.welvidex.fpack.widgets.WidgetFactory

class LobbyHostPanel(val context: GameScreen, val selector: AvatarSelector, spinnerSize: Int) : Stack() {
    @JvmField val playerIcons: Table
    val statusIcons: VerticalGroup
    val waitingLabel: PixelSnapLabel

    init {
        val skin = context.skin

        // waiting spinner and label
        val statusPanel = Table(skin)
        statusIcons = VerticalGroup()

        waitingLabel = PixelSnapLabel(context.strings["online.lobby.host.waiting"], skin).also {
            it.setAlignment(Align.center)
        }

        statusPanel.add(WidgetFactory.createSpinner(context.assets, spinnerSize)).expand().right()
        statusPanel.add(waitingLabel).expand().fill()

        playerIcons = Table(skin)

        val panel = Table()
        panel.background = skin.getDrawable("gray")
        panel.add(playerIcons)
        panel.add(statusPanel).expand().fill()
        // The empty expanding cell shares the leftover width with the status panel.
        panel.add().expand().fill()
        val scrollPane = ScrollPane(panel, skin)
        // Only horizontal scrolling is allowed; vertical scrolling is disabled.
        scrollPane.setScrollingDisabled(false, true)

        addActor(scrollPane)
        addActor(statusIcons)
        statusIcons.align(Align.right)
        // The overlay sits above the scroll pane in the Stack, so disabling touch lets clicks
        // reach the panel underneath.
        statusIcons.touchable = Touchable.disabled

        panel.addListener(LobbyClickListener(this, LobbyClickListener.HOST_PANEL))
    }

    override fun act(delta: Float) {
        super.act(delta)

        // update status icons
        context.nearbyManager.wifi?.let {
            val wifiIcon = statusIcons.findActor<Actor>("wifi.state")
            // The actor name makes the lookup find an existing icon, so an unfinished radio gets
            // one icon, not one per frame.
            if (it.isFinished)
                wifiIcon?.remove()
            else if (wifiIcon == null) {
                val region = WarningRegionWidget(context, "wifi", 32)
                val icon = Image(region, Scaling.fit).also { it.name = "wifi.state" }
                statusIcons.addActor(icon)
            }
        }

        context.nearbyManager.bluetooth?.let {
            val bleIcon = statusIcons.findActor<Actor>("ble.state")
            if (it.isFinished)
                bleIcon?.remove()
            else if (bleIcon == null) {
                val region = WarningRegionWidget(context, "bluetooth", 32)
                val icon = Image(region, Scaling.fit).also { it.name = "ble.state" }
                statusIcons.addActor(icon)
            }
        }

        // update players panel
        val network = context.networkManager
        val players = network.state.players2
        var i = 0
        // Removing a child shifts the later ones down, so the index only advances when the icon is
        // kept.
        while (i < playerIcons.children.size) {
            val icon = playerIcons.children[i] as PlayerIcon
            val match = players.find { x -> x.id == icon.player.id }
            if (match == null) {
                selector.onActorChanged(icon)
                playerIcons.removeActor(icon)
                continue
            }
            i++
        }

        // Without a host address no icons are added, and the early return also leaves the waiting
        // label's alpha unchanged this frame.
        val address = network.hostAddress ?: return
        for (player in players) {
            val match = playerIcons.children.find { (it as PlayerIcon).player.id == player.id }
            if (match == null) {
                val playerProfile = player.findOrCreate(address, context.gameState.players, context.skin)
                // A new player whose profile is not dirty gets no icon yet; it still has no match
                // next frame, so the check runs again.
                if (playerProfile.dirty) {
                    val icon = PlayerIcon(context.assets, context.gameState.bundle, 64f, playerProfile, false)
                    icon.addListener(LobbyClickListener(this, icon, LobbyClickListener.HOST_PANEL_PLAYER))

                    playerIcons.add(icon)
                    selector.onGroupDetached(icon)
                    selector.onGroupAttached(icon)
                }
            }
        }

        // Alpha hides the label but keeps its cell, so the layout does not shift when players
        // join.
        this.waitingLabel.color.a = if (playerIcons.children.size == 0) 1f else 0f
    }
}
