/*
 * Lobby view that shows a waiting message, a 3D item for the selected game mode, a players panel
 * and, when the mode supplies one, a game-settings panel. Each frame act reads the game state
 * shared by the network manager. When a game is present, act replaces the logo if the mode
 * changed, copies the options into a local Preferences and rebuilds the settings panel when they
 * differ, and reconciles player cards with the game's seats. Any of these changes triggers
 * relayout, which rebuilds every cell in a landscape or portrait arrangement. layout also calls
 * relayout when the orientation flips, and dispose releases the logo, its asset request and the
 * settings content.
 */
package app.lobby

import app.carousel.ModelCarouselItem
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Disposable
import app.core4.AssetRequest
import app.font.PixelSnapLabel
import app.game2.GameAssets
import app.game2.GameScreen
import app.game.Preferences as InMemoryPreferences
import org.welvidex.bgl.ui.widgets.FlowGroup
import org.welvidex.fpack.games.GameScreenFactory as GameSkin
import org.welvidex.fpack.widgets.LabelFrame
import org.welvidex.fpack.widgets.PlayerCard as PlayerIcon
import com.badlogic.gdx.Gdx
import kotlin.math.min

class LobbyTable(val context: GameScreen) : Table(context.skin), Disposable {
    val playersPanel: LabelFrame
    val playerGroup = FlowGroup().apply {
        centerVertically()
    }
    val waitingLabel: PixelSnapLabel
    /**
     * A local copy of the last options seen, used only to detect changes; it is separate from the
     * live game options.
     */
    val preferences = InMemoryPreferences()

    // mutable state
    var gameLogo: ModelCarouselItem? = null
    var settingsPanel: LabelFrame? = null
    /**
     * Orientation used by the last relayout; layout compares it against the current size.
     */
    var landscape = false
    var gameSubscription: AssetRequest? = null

    init {
        val skin = context.skin
        // Player configuration
        playersPanel = LabelFrame(
            skin.getDrawable("gray"),
            skin.getDrawable("white"),
            context.strings.get("players"),
            skin.get(Label.LabelStyle::class.java),
            playerGroup
        )
        // The host's name is formatted into the text once, here, and is not refreshed afterwards.
        waitingLabel = PixelSnapLabel(
            context.strings.format("online.lobby.waiting.game.prepare", context.networkManager.getNameOf(context.networkManager.connectedAddress)),
            context.skin
        )

        defaults().space(8f)
        // gameLogo and settingsPanel are still null at this point, so the first layout holds only
        // the label and the players panel; act calls relayout again once they exist.
        relayout()
    }

    override fun act(delta: Float) {
        super.act(delta)
        // `as?` gives null when the state isn't a StateHolder, so act does nothing more until a
        // game is present.
        val state = context.networkManager.state.state as? StateHolder
        val game = state?.state
        if (game != null) {
            val assets = context.assets
            var changed = false
            var modeChanged = false

            // Clear game when mode changes
            val carousel = gameLogo
            if (carousel != null) {
                val dcm = carousel.item.id
                if (dcm != game.mode.id) {
                    carousel.remove()
                    // The old item is detached and disposed, and its asset request is unloaded;
                    // gameLogo becomes null, so the block below rebuilds it for the new mode.
                    carousel.dispose()
                    gameLogo = null
                    gameSubscription?.unload(assets)
                    gameSubscription = null
                    changed = true
                }
            }

            // Setup game logo & info
            if (gameLogo == null) {
                val g = context.gameState
                // The mode's icon asset is loaded with loadBlocking before ModelCarouselItem is
                // built from those assets.
                gameSubscription = GameAssets.iconAsset(game.mode.name)
                    .also { it.loadBlocking(assets) }
                gameLogo = ModelCarouselItem(assets, g.bundle, game.mode).apply {
                    depthCleared = true
                }
                changed = true
                modeChanged = true
            }

            // sync game settings
            val options = (game.options as InMemoryPreferences).values
            // Only keys in the live settings are checked, so a key present only in preferences
            // does not trigger a rebuild.
            // A differing value or a new mode replaces the whole copy and rebuilds the panel once.
            if (modeChanged || options.any { (k, v) -> preferences.values[k] != v }) {
                    changed = true
                    // The old panel's content is disposed before the panel is dropped, because
                    // nothing else holds the panel afterwards.
                    settingsPanel?.also {
                        if (it.content is Disposable) {
                            (it.content as Disposable).dispose()
                        }
                    }
                    settingsPanel = null
                    // Clearing before the copy means keys that disappeared from the live options
                    // are not carried over.
                    preferences.values.clear()
                    for ((key, value) in options) {
                        preferences.values[key] = value
                    }

                    val factory = game.mode.implementation as GameSkin
                    // The factory may return null; then settingsPanel stays null and relayout
                    // leaves the settings cell out.
                    val settingContainer: Actor? = factory.createGameSettings(game)
                    if (settingContainer != null) {
                        val s = context.skin
                        settingsPanel = LabelFrame(
                            s.getDrawable("gray"),
                            s.getDrawable("white"),
                            context.strings.get("game.settings"),
                            s.get(Label.LabelStyle::class.java),
                            settingContainer
                        )
                    }
            }

            // Setup players
            val players = game.seats
            // Remove actors that don't exist anymore
            var i = 0
            // Same index pattern as the player strip: i advances only past kept cards, so removals
            // don't skip a neighbour.
            while (i < playerGroup.children.size) {
                val card = playerGroup.children[i] as PlayerIcon
                val know = players.any { it.id == card.player.id }
                if (!know) {
                    playerGroup.removeActor(card)
                    changed = true
                } else i++
            }

            // Seats are matched to cards by player id, and a card is created only for a seat that
            // has none yet.
            for (player in players) {
                // Check if that player icon is present
                val know = playerGroup.children.any {
                    it as PlayerIcon
                    it.player.id == player.id
                }
                if (!know) {
                    val card = PlayerIcon(
                        assets, context.gameState.bundle, 64f, player, false
                    )
                    playerGroup.addActor(card)
                    changed = true
                }
            }

            // relayout clears and re-adds every cell, so it runs only when one of the steps above
            // set changed.
            if (changed) {
                relayout()
            }
        }
    }

    override fun dispose() {
        gameLogo?.dispose()
        gameSubscription?.unload(context.assets)
        settingsPanel?.also {
            if (it.content is Disposable) {
                (it.content as Disposable).dispose()
            }
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // Pending sprites are flushed first; the depth mask is enabled because glClear only clears
        // depth while writes are allowed, so 3D content drawn by the children starts from a
        // cleared depth buffer.
        batch.flush()
        Gdx.gl.glDepthMask(true)
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT)
        super.draw(batch, parentAlpha)
    }

    fun relayout() {
        // Any running actions on the panels are stopped before the panels are removed and
        // re-added.
        playersPanel.clearActions()
        settingsPanel?.clearActions()
        landscape = width > height

        clearChildren()
        // Panel minimum width is half the table width, capped at 320: a width of 480 gives 240,
        // and a width of 1000 gives 320.
        val min = min(width / 2, 320f)
        if (landscape) {
            // Both layouts start with three full-width rows (spacer, label, spacer); the content
            // row uses expand(1, 4), giving it four times the vertical expand weight of each
            // spacer.
            add().colspan(2).expand()
                .row()
            add(waitingLabel).colspan(2).center()
                .row()
            add().colspan(2).expand()
                .row()
            // Landscape puts the logo on the left and stacks the panels on the right; the negative
            // bottom pad lets the logo cell overlap the space below it.
            add(gameLogo).padBottom(-20f).expand(1, 4).fill().center()
            val t = Table()
            t.add(playersPanel).minWidth(min).expand().center().row()
            if (settingsPanel != null) t.add(settingsPanel).minWidth(min).expand().center().row()
            add(t).expand(1, 4).center()
            row()
        } else {            //Portrait
            add().colspan(2).expand()
                .row()
            add(waitingLabel).colspan(2).center()
                .row()
            add().colspan(2).expand()
                .row()
            // Portrait gives the logo both columns with a larger negative pad and stacks the
            // panels below it, each spanning two columns.
            add(gameLogo).padBottom(-110f).colspan(2).expand(1, 4).fill().center()
                .row()
            if (settingsPanel != null) {
                add(playersPanel).minWidth(min).expand()
                    .colspan(2).row()
                add(settingsPanel).minWidth(min).expand()
                    .colspan(2)
            } else
                add(playersPanel).minWidth(min).expand()
                    .colspan(2)
            row()
        }
    }

    override fun layout() {
        super.layout()
        val n = width > height
        // relayout stores the new orientation in landscape, so each flip triggers a single rebuild
        // rather than one on every layout pass.
        if (n != landscape) relayout()
    }

}
