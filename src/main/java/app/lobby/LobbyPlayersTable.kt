/*
 * Shows one network device, identified by `address`, as a table: a toggle button built from the
 * network manager's row for that address, a horizontally scrolling strip of player cards, and a
 * status line beneath them. The init block builds this layout once. Each frame, act reads the
 * network manager again and sets the status text. It then reconciles the card strip with
 * nm.state.players2, removing cards whose player is no longer listed at this address and adding
 * cards for new players through LobbyPlayer.findOrCreate. Cards are matched by player id.
 */
package app.lobby

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import app.font.PixelSnapLabel
import app.game2.GameScreen
import app.game.PlayerRegistry
import org.welvidex.fpack.widgets.PlayerCard as PlayerIcon
import org.welvidex.fpack.widgets.ShaderToggleButton
import org.welvidex.fpack.network.Address

class LobbyPlayersTable(
    val context: GameScreen,
    @JvmField val address: Address
): Table(context.skin) {
    /**
     * act casts every child to PlayerIcon, so only PlayerIcon actors may be added to this group.
     */
    val playerIcons: HorizontalGroup = HorizontalGroup()
    val statusLabel: PixelSnapLabel = PixelSnapLabel("", context.skin)

    init {
        val remotePlayerScroll: ScrollPane = ScrollPane(playerIcons, context.skin).apply {
            // Arguments are (x disabled, y disabled): horizontal scrolling stays on and vertical
            // scrolling is off.
            setScrollingDisabled(false, true)
        }
        val nm = context.networkManager
        val remotePlayerGroup: WidgetGroup = nm.buildRow(address).apply {
            pack()
        }
        val remotePlayerGroupB: ShaderToggleButton = ShaderToggleButton(
            context.assets,
            remotePlayerGroup
        ).apply {
            // Clicks on the device button go to a LobbyClickListener tagged PLAYERS_TABLE and
            // given this table.
            addListener(LobbyClickListener(this@LobbyPlayersTable, LobbyClickListener.PLAYERS_TABLE))
        }
        val p = Table(context.skin).apply {
            add(remotePlayerScroll)
                .expand()
                .fill()
                .row()
        }
        statusLabel.setAlignment(Align.center)
        // Row one holds the device button and a column with the optional host label and the card
        // strip; row two holds the status label, spanning both columns.
        add(remotePlayerGroupB)
            .pad(8f)
            .padBottom(0f)
        add(VerticalGroup().apply {
            align(Align.center)
            // This check runs once at construction against connectedAddress, so the host label
            // does not change if that address changes later.
            if (address == nm.connectedAddress) {
                addActor(PixelSnapLabel(context.strings.get("online.lobby.host"), context.skin))
            }
            addActor(p)
        }).apply {
            expandX()
            fill()
            pad(8f)
            padBottom(0f)
        }
        row()
        add(statusLabel).apply {
            colspan(2)
            fill()
            padBottom(8f)
        }
    }

    override fun act(delta: Float) {
        super.act(delta)
        val nm = context.networkManager
        val host = nm.hostAddress
        // Local means this table's address equals hostAddress, which is a different property from
        // the connectedAddress used for the host label.
        val isLocal = (address == host)
        if (isLocal) {
            statusLabel.setText(context.strings.get("online.device.pane.local"))
        } else if (!nm.isOnline(address)) {
            statusLabel.setText(context.strings.get("online.device.pane.reconnecting"))
        } else {
            // Per the inline comments, 1 means wifi, 2 bluetooth and 3 both; any other value, such
            // as 0, leaves the previous status text showing.
            val nf: Int = nm.flagsOf(address)
            if (nf == 1) { // wifi
                statusLabel.setText(context.strings.get("online.device.pane.connected.wifi"))
            } else if (nf == 2) { // bluetooth
                statusLabel.setText(context.strings.get("online.device.pane.connected.bt"))
            } else if (nf == 3) { // wifi+bluetooth
                statusLabel.setText(context.strings.get("online.device.pane.connected.both"))
            }
        }

        // Remove actors that don't exist anymore
        var i = 0
        // The index advances only when a card is kept; after a removal the next card shifts into
        // slot i, so it is checked without being skipped.
        while (i < playerIcons.children.size) {
            val card = playerIcons.children[i] as PlayerIcon
            // A card stays only if some players2 entry has both this table's address and the
            // card's player id.
            val know = nm.state.players2.any { it.address == address && it.id == card.player.id }
            if (!know) playerIcons.removeActor(card)
            else {
                i++
                continue
            }
        }

        // add new players icons
        nm.hostAddress?.also {
            val players: Array<LobbyPlayer> = nm.state.players2
            for (lp in players) {
                if (lp.address == address) {
                    // Because cards are matched by id and each new card is added inside the loop,
                    // a second players2 entry with the same id finds the first card and adds
                    // nothing.
                    val exist = playerIcons.children.firstOrNull {
                        (it as PlayerIcon).player.id == lp.id
                    } != null
                    if (!exist) {
                        val registry: PlayerRegistry = context.gameState.players
                        val player = lp.findOrCreate(it, registry, context.skin)
                        playerIcons.addActor(
                            PlayerIcon(context.assets, context.gameState.bundle, 64f, player, false)
                        )
                    }
                }
            }
        }
    }
}
