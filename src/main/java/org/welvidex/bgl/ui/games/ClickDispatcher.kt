/*
 * Dispatches scene2d clicks for board widgets, dialogs and lock-aware buttons through one
 * ClickListener. Its integer kind, set at construction, chooses the branch and fixes the type that
 * target is cast to. The board kinds check the game's state, then either switch the widget into
 * zoom mode on a slot the game reports as changed or clear the zoom listener. The lock-aware kinds
 * play the click sound and open the locked panel only for locked buttons while the app is not
 * unlocked. The when has no else, so a kind with no branch ignores the click.
 */
package org.welvidex.bgl.ui.games

import app.core4.SoundManager
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import app.games2.NoMoveDialog
import app.games2.PieceSetChooser
import app.html.HtmlWidget
import com.badlogic.gdx.scenes.scene2d.Touchable
import app.lobby.AvatarSelectDialog
import app.lobby.DialogButtonListener
import app.lobby.LobbyContent
import app.lobby.LobbyHostPanel
import app.lobby.LobbyModal
import app.lobby.LobbyPlayersTable
import app.lobby.OnlineHeader
import app.lobby.SearchDialog
import app.games.BearOffSearch
import app.games.KingPileLogic
import app.games.KlondikeGame2
import app.games.ReserveCardPlayer
import app.games.ScoreBoardState
import com.badlogic.gdx.scenes.scene2d.Event
import org.welvidex.fpack.widgets.FlipTileGroup
import org.welvidex.fpack.widgets.LockableImageButton
import org.welvidex.fpack.widgets.LockableToggleButton
import org.welvidex.fpack.widgets.LockedOverlayListener
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import org.welvidex.fpack.widgets.ShaderToggleButton
import org.welvidex.fpack.widgets.UnlockPanel
import org.welvidex.fpack.widgets.WidgetFactory
import app.font.PixelSnapLabel
import app.core4.AssetRequest

/**
 * Handles click events of several widgets; [kind] selects which handler runs.
 */
class ClickDispatcher(val target: Any, val kind: Int) :
        ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        when (kind) {
            AWALE_BOARD_START -> {
                // Maps the click to one of 12 houses. Values of x from 64 up to 1599 split into
                // six columns, each 256 wide. The row with y in 320..576 numbers the columns 0 to
                // 5, and the row with y in 640..896 numbers them 11 down to 6. For example, x=600
                // gives column (600-64)/256=2, so house 2 in the first row or house 9 in the
                // second. Clicks in the gap between the rows or outside these ranges do nothing.
                val ix = x.toInt()
                val iy = y.toInt()
                if (ix in 64 until 1600) {
                    if (iy in 320..576) {
                        AwaleGameScreen.playFirstMoveFromHouse(target as AwaleGameScreen, (ix - 64) / 256)
                    } else if (iy in 640..896) {
                        AwaleGameScreen.playFirstMoveFromHouse(target as AwaleGameScreen, 11 - (ix - 64) / 256)
                    }
                }
            }

            FOUNDATION_BOARD_CLICK -> {
                val e = target as FoundationBoard
                val g = e.game as KingPileLogic
                if (e.hasFlag(g.activeMask)) {
                    // Touch focus is dropped for every listener before the zoom change, whereas
                    // the solitaire branch only marks the event as handled.
                    e.stage.cancelTouchFocusExcept(null, null)
                    if (g.hasChanged(g.targetMask)) {
                        e.setZoomMode(g.targetMask, true, false)
                    } else {
                        e.setZoomListener(null)
                    }
                }
            }

            KINGS_CORNER_CLICK -> {
                val e = target as KingsCornerWidget
                val g = e.game as ReserveCardPlayer
                // This branch has no active-mask check and no else: if the slot is unchanged,
                // nothing happens.
                if (g.hasChanged(g.winSlot)) {
                    e.setZoomMode(g.winSlot, true, false)
                }
            }

            SOLITAIRE_TABLE_CLICK -> {
                val e = target as SolitaireTableWidget
                val g = e.game as KlondikeGame2
                if (e.hasFlag(g.activeMask)) {
                    event!!.handle()
                    if (g.hasChanged(g.stockIndex)) {
                        e.setZoomMode(g.stockIndex, true, false)
                    } else {
                        e.setZoomListener(null)
                    }
                }
            }

            NAIN_JAUNE_BOARD_CLICK -> {
                val e = target as NainJauneBoard
                val sg = e.game as BearOffSearch
                // As in the kings corner branch, an unchanged slot leaves the board as it is.
                if (sg.hasChanged(sg.startSlotB)) {
                    e.setZoomMode(sg.startSlotB, true, false)
                }
            }

            END_DIALOG_TRAY_CLICK -> {
                val e = target as NoMoveDialog
                // Zooms to the pass move with both flags false, then hides the dialog before
                // dropping the reference; in the reverse order, hide would be called on null.
                e.setZoomMode((e.world as ScoreBoardState).passMove, false, false)
                e.dialog.hide()
                e.dialog = null
            }

            LOCKABLE_TOGGLE_BUTTON -> {
                val n = target as LockableToggleButton
                n.context.sounds.playClick()

                // The sound plays on every click, but the locked panel appears only when the
                // button is locked and the app is not unlocked. event?.stage passes a null stage
                // when there is no event.
                if (n.locked) {
                    val gameScreen = n.context
                    if (!gameScreen.preferences.isUnlocked()) {
                        LockedOverlayListener.createLockedPanel(gameScreen, event?.stage)
                    }
                }
            }

            LOCKABLE_IMAGE_BUTTON -> {
                val n = target as LockableImageButton
                n.context.sounds.playClick()

                // This follows the same rule as the toggle button: the sound always plays, and the
                // panel opens only for a locked button in a locked app.
                if (n.locked) {
                    val gameScreen = n.context
                    if (!gameScreen.preferences.isUnlocked()) {
                        LockedOverlayListener.createLockedPanel(gameScreen, event?.stage)
                    }
                }
            }

            UNLOCK_PANEL_UNLOCK -> {
                val e = target as UnlockPanel
                // The ?. call skips logging when there is no tracker, while the sound and the
                // unlock request still run.
                e.context.tracker?.logEvent("ui_button_press", "unlock_to_full", "")
                val gameScreen = e.context
                gameScreen.sounds.playClick()
                gameScreen.achievements.requestUnlock(gameScreen, e.stage, null)
            }

        }
    }

    /**
     * These are the private kind values. The values 5 and 6 are not assigned.
     */
    companion object {
        private const val AWALE_BOARD_START = 0
        private const val FOUNDATION_BOARD_CLICK = 1
        private const val KINGS_CORNER_CLICK = 2
        private const val SOLITAIRE_TABLE_CLICK = 3
        private const val NAIN_JAUNE_BOARD_CLICK = 4
        private const val END_DIALOG_TRAY_CLICK = 7
        private const val LOBBY_PLAYERS_TABLE_CONTEXT_MENU = 8
        private const val LOBBY_HOST_PANEL_HOST_BUTTON = 9
        private const val SEARCH_DIALOG_RESET_BUTTON = 10
        private const val LOBBY_MODAL_DISCARD_BUTTON = 11
        private const val LOBBY_HEADER_HOST_CLICK = 12
        private const val AVATAR_SELECT_CARD_TOGGLE = 13
        private const val OPTIONS_MARKER_LISTENER = 14
        private const val LOCKABLE_TOGGLE_BUTTON = 15
        private const val LOCKABLE_IMAGE_BUTTON = 16
        private const val SEAT_OPTION_CONTENT = 17
        private const val FLIP_TILE_GROUP_HOVER = 18
        private const val UNLOCK_PANEL_UNLOCK = 19
    }
}
