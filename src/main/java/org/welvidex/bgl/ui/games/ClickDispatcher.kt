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
import app.net.CallbackLambda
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
import org.welvidex.bgl.ui.widgets.Toggle
import org.welvidex.fpack.widgets.FlipTileGroup
import org.welvidex.fpack.widgets.LockableImageButton
import org.welvidex.fpack.widgets.LockableToggleButton
import org.welvidex.fpack.widgets.LockedOverlayListener
import org.welvidex.fpack.widgets.PlayerIcon
import org.welvidex.fpack.widgets.SeatOption
import org.welvidex.fpack.widgets.ShaderToggleButton
import org.welvidex.fpack.widgets.UnlockPanel
import org.welvidex.fpack.widgets.WidgetFactory
import app.font.PixelSnapLabel
import app.util2.Helpers

/**
 * Handles click events of several widgets; [kind] selects which handler runs.
 */
class ClickDispatcher(val target: Any, val kind: Int) :
        ClickListener() {
    /**
     * The target is cast to the type each kind expects, so a target of another type throws
     * ClassCastException. Branches that read event through !! need a non-null event.
     */
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        when (kind) {
            AWALE_BOARD_START -> {
                // toInt truncates toward zero, so a point such as x = 319.9 still falls in the
                // column that starts at 64.
                val ix = x.toInt()
                val iy = y.toInt()
                // Columns are 256 wide starting at x = 64. Points outside the x range, or between
                // the two y bands, are ignored.
                if (ix in 64..1600) {
                    // The lower band numbers houses left to right and the upper band right to
                    // left. x = 64 gives house 0 below and 11 above; x = 1344 gives 5 below and 6
                    // above.
                    if (iy in 320..576) {
                        (target as AwaleGameScreen).playFirstMoveFromHouse((ix - 64) / 256)
                    } else if (iy in 640..896) {
                        (target as AwaleGameScreen).playFirstMoveFromHouse(11 - (ix - 64) / 256)
                    }
                }
            }

            FOUNDATION_BOARD_CLICK -> {
                val e = target as FoundationBoard
                val g = e.game as KingPileLogic
                if (e.hasFlag(g.activeMask)) {
                    // With both arguments null, every listener holding touch focus gets a cancel,
                    // so no other handler also reacts when this touch ends.
                    e.stage.cancelTouchFocusExcept(null, null)
                    // When hasChanged holds, the board zooms on targetMask; otherwise the zoom
                    // listener is removed.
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
                if (g.hasChanged(g.winSlot)) {
                    e.setZoomMode(g.winSlot, true, false)
                }
            }

            SOLITAIRE_TABLE_CLICK -> {
                val e = target as SolitaireTableWidget
                val g = e.game as KlondikeGame2
                if (e.hasFlag(g.activeMask)) {
                    event!!.e = true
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
                if (sg.hasChanged(sg.startSlotB)) {
                    e.setZoomMode(sg.startSlotB, true, false)
                }
            }

            END_DIALOG_TRAY_CLICK -> {
                val e = target as NoMoveDialog
                // The callback runs before the zoom is reset and the dialog is hidden.
                e.callback.run()
                e.setZoomMode((e.game as ScoreBoardState).total, false, false)
                e.dialog.hide()
                // The reference is cleared only after hide(), which still needs it.
                e.dialog = null
            }

            LOBBY_PLAYERS_TABLE_CONTEXT_MENU -> {
                val tbl = target as LobbyPlayersTable
                val g = tbl.context
                g.soundPlayer.playClick()
                if (g.menuController.isHosting()) {
                    val addr = g.menuController.getHostAddress()
                    tbl.address == addr
                }
            }

            LOBBY_HOST_PANEL_HOST_BUTTON -> if (!event!!.e) {
                val e = target as LobbyHostPanel
                e.context.soundPlayer.playClick()
                LobbyContent(e.context).showOnStage(e.stage)
            }

            SEARCH_DIALOG_RESET_BUTTON -> {
                val e = target as SearchDialog
                e.context.menuController.resetToOffline()
                e.context.soundPlayer.playClick()
                e.hideWithFade()
            }

            LOBBY_MODAL_DISCARD_BUTTON -> {
                val m = target as LobbyModal
                m.context.soundPlayer.playClick()
                val context = m.context
                val discard =
                        PieceSetChooser(context.skin, context.strings.get("online.discard.title"), context.skin.getDrawable("dark-gray"), context.analytics)
                val label = PixelSnapLabel(context.strings.get("online.discard.join.message"), context.skin)
                label.setAlignment(Align.center)
                val tbl = discard.content as Table
                // colspan(2) lets the message span both button columns, and row() puts the two
                // buttons on the next row.
                tbl.add(label).colspan(2).pad(2f).row()
                var btn =
                        WidgetFactory.createLabeledIcon(context.uiStage, context.strings, "icon-cancel", "online.discard.yes")
                // Index 0 goes to the yes button and 1 to the no button. Both share the same m and
                // discard.
                btn.addListener(DialogButtonListener(m, discard, 0))
                tbl.add(btn).center().expand()
                btn =
                        WidgetFactory.createLabeledIcon(context.uiStage, context.strings, "icon-play", "online.discard.no")
                btn.addListener(DialogButtonListener(m, discard, 1))
                tbl.add(btn).center().expand()
                discard.showOnStage(m.stage)
            }

            LOBBY_HEADER_HOST_CLICK -> {
                val e = target as OnlineHeader
                e.context.soundPlayer.playClick()
                val c = LobbyContent(e.context)
                // The pulse is registered before showOnStage, so any transition started by showing
                // the content reaches it.
                c.transitionListeners.add(e.pulse)
                c.showOnStage(e.stage)
            }

            AVATAR_SELECT_CARD_TOGGLE -> {
                event!!.stage.cancelTouchFocusExcept(null, null)

                val e = target as AvatarSelectDialog
                e.context.soundPlayer.playClick()
                val card = event.c as PlayerIcon
                // A child named "check" marks a selected card, and a second click removes it. The
                // connect handler in ClickAndKeyListener looks up the same name, so the two must
                // stay in sync.
                val a = card.findActor<Actor>("check")
                if (a != null) {
                    a.remove()
                } else {
                    val icon = Image(e.context.skin.getDrawable("ui-frame-white"))
                    icon.name = "check"
                    icon.setSize(
                            (e.avatarSize + 8).toFloat(),
                            (e.avatarSize + 8).toFloat()
                    )
                    // The frame is 8 larger than the avatar and offset by -4, so it overhangs 4 on
                    // every side. An avatarSize of 64 gives a 72 by 72 frame starting at (-4, -4).
                    icon.setPosition(-4f, -4f, Align.bottomLeft)
                    card.addActor(icon)
                }
            }

            OPTIONS_MARKER_LISTENER -> {
                (target as SoundManager).initialize()
                val s = (event!!.c as Toggle) as ShaderToggleButton
                s.setChecked(!s.checked)
            }

            LOCKABLE_TOGGLE_BUTTON -> {
                val n = target as LockableToggleButton
                n.context.soundPlayer.playClick()

                // The click sound always plays. The locked panel appears only while the button is
                // locked and the app is not unlocked; event?.stage passes null when event is null.
                if (n.isLocked) {
                    val gameScreen = n.context
                    if (!gameScreen.preferences.isUnlocked()) {
                        LockedOverlayListener.createLockedPanel(gameScreen, event?.stage)
                    }
                }
            }

            LOCKABLE_IMAGE_BUTTON -> {
                val n = target as LockableImageButton
                n.context.soundPlayer.playClick()

                if (n.isLocked) {
                    val gameScreen = n.context
                    if (!gameScreen.preferences.isUnlocked()) {
                        LockedOverlayListener.createLockedPanel(gameScreen, event?.stage)
                    }
                }
            }

            SEAT_OPTION_CONTENT -> {
                val o = target as SeatOption
                o.selector.context.soundPlayer.playClick()
                // The picker loads only for an enabled game that has more than one AI selection.
                if (o.option.game.isEnabled() && o.selector.aiPool.selections.size > 1) {
                    o.selector.aiPool
                            .iconPicker
                            .load(o.selector.context, CallbackLambda(o, 8))
                }
            }

            FLIP_TILE_GROUP_HOVER -> {
                (target as FlipTileGroup).hoverTarget = event!!.c
            }

            UNLOCK_PANEL_UNLOCK -> {
                val e = target as UnlockPanel
                // tracker may be null, in which case nothing is logged. The click sound and the
                // unlock request still happen.
                e.context.tracker?.logEvent("ui_button_press", "unlock_to_full", "")
                val gameScreen = e.context
                gameScreen.soundPlayer.playClick()
                gameScreen.unlocker.requestUnlock(gameScreen, e.stage, null)
            }

            else -> {
                // Opens the link under the click position
                val e = target as HtmlWidget
                // Link bounds are tested against the click's local x and y. Only the first link in
                // list order that contains the point opens, so overlapping links never open
                // together.
                val links = e.renderContext.links
                for (link in links) {
                    if (link.bounds.contains(x, y)) {
                        Helpers.net.openUri(link.target)
                        break
                    }
                }
            }
        }
    }

    /**
     * Kinds run from 0 to 19; any other value falls to the HtmlWidget branch.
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
