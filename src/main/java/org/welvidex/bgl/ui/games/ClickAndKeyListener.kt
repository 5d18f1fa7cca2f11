/*
 * Routes scene2d click and key events from many unrelated widgets through one ClickListener
 * subclass. The integer kind, fixed at construction, picks a branch in clicked or keyDown. Each
 * branch casts target and extra to the types it expects, so a kind paired with the wrong objects
 * fails only when clicked, with a ClassCastException. Most click branches play the click sound
 * from whatever screen context they can reach, then act on the widget, dialog or game held in
 * target or extra. Only the context-menu kind also reacts to keys; every other kind leaves key
 * handling to the base listener.
 */
package org.welvidex.bgl.ui.games

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Array
import app.game2.GameAssets
import app.game2.GameScreen
import app.games2.KlotskiGame
import app.games2.MahjongGame
import app.games2.PieceSetChooser
import org.welvidex.fpack.widgets.AvatarSelectListener
import com.badlogic.gdx.graphics.g2d.TextureRegion
import icons.GameIcon
import app.lobby.AvatarSelectDialog
import app.lobby.GuestLobbyHandler
import app.lobby.LobbyHostPanel
import app.lobby.LobbyModal
import app.lobby.ModeSelectPanel
import app.lobby.NetworkManager
import app.lobby.SearchDialog
import app.games.SpiderGame3
import app.carousel.CardGridGroup
import app.carousel.CarouselItem
import app.carousel.MenuScreen
import app.game.ChainNode
import app.game.PlayerProfile
import app.game.PlayerRegistry
import app.nearby.EndPoint
import org.welvidex.bgl.ui.widgets.FlowGroup
import org.welvidex.bgl.ui.widgets.ModalBackground
import org.welvidex.fpack.games.GameMenuScreen
import org.welvidex.fpack.games.GameScreen as GamePlayScreen
import org.welvidex.fpack.widgets.AvatarGrid
import org.welvidex.fpack.widgets.BottomBar
import org.welvidex.fpack.widgets.CircleMenuWidget
import org.welvidex.fpack.widgets.ColorPalette
import org.welvidex.fpack.widgets.EndOfGameWidget
import org.welvidex.fpack.widgets.IconPickerRow
import org.welvidex.fpack.widgets.LockedOverlayListener
import org.welvidex.fpack.widgets.NewNameDialog
import org.welvidex.fpack.widgets.PlayerFormBuilder
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import org.welvidex.fpack.widgets.PlayerSelectListener
import org.welvidex.fpack.widgets.ShaderToggleButton
import org.welvidex.fpack.widgets.SnapScrollPane
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import java.util.ArrayList

/**
 * Handles click and key events of several widgets; [kind] selects which handler runs.
 */
class ClickAndKeyListener(val kind: Int, val target: Any, val extra: Any) : ClickListener() {

    /**
     * Builds the same listener with the first and last arguments swapped. The primary constructor
     * takes (Int, Any, Any) and this one takes (Any, Any, Int), so the position of the Int
     * argument decides which constructor a call resolves to.
     */
    constructor(extra: Any, target: Any, kind: Int) : this(kind, target, extra)

    /**
     * Runs once per completed click. The when has an else, so any kind without its own branch,
     * including 6 to 11, lands in the icon-picker fallback at the bottom.
     */
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        when (kind) {
            // Acts only while the board's flags include the game's active mask. The touch then
            // rebuilds the shadow actors: it adds shadows for the clicked node if the game holds a
            // pawn at that node's index, and otherwise makes the null update.
            BASE_CLICK -> {
                val n = target as ColorBlindBoardScreen
                if (n.hasFlag((n.game as SpiderGame3).activeMask)) {
                    // Touch focus is cancelled for every listener before the shown shadows are
                    // cleared, so no other handler acts on this touch.
                    n.stage.cancelTouchFocusExcept(null, null)
                    n.clearShadowActors()
                    val selectCenter = n.game as SpiderGame3
                    val node = extra as ChainNode
                    if (selectCenter.hasPawn(node.index)) {
                        n.addShadowsFor(node)
                    } else {
                        n.updateShadowsFor(null)
                    }
                }
            }

            NEW_GAME_BUTTON_CLICK -> {
                val i = extra as GameScreen
                i.sounds.playClick()
                // The game definition's name is logged as the event's value.
                val uuid = (target as GamePlayScreen).config.gameDef.name
                // The tracker must be non-null here, because the !! throws before the end dialog
                // is shown.
                i.tracker!!.logEvent("ui_button_press", "new_game", uuid)
                (target as GamePlayScreen).showEndDialog(false)
            }

            DISMISS_DIALOG_BUTTON_CLICK -> {
                ((target as GameMenuScreen).host.context as GameScreen).sounds.playClick()
                (extra as PieceSetChooser).hide()
            }

            // A click on an item asks the pane to snap to that item. The sound plays on every
            // click, even when the item is already the snapped one.
            IMAGE_SELECT_PANE_CHANGED -> {
                val topBar = extra as KlotskiGame
                topBar.context.sounds.playClick()
                val s = target as SnapScrollPane
                // !== compares by reference, so snapTarget changes only when the listener actor is not
                // already lastSnapped.
                if (s.lastSnapped !== event!!.listenerActor) {
                    s.snapTarget = event.listenerActor
                }
            }

            MENU_SELECT_PANE_CHANGED -> {
                val mahjongGame = target as MahjongGame
                mahjongGame.context.sounds.playClick()
                val menuSelectPane = extra as SnapScrollPane
                if (menuSelectPane.lastSnapped !== event!!.listenerActor) {
                    menuSelectPane.snapTarget = event.listenerActor
                }
                val main = mahjongGame.context
                // The lock test reads lastSnapped, not the snapTarget just set. A group whose
                // userObject is an Int of 30 or more opens the locked panel while the app is not
                // unlocked: for example, 29 passes and 30 does not. A null lastSnapped skips the
                // test.
                if (!main.preferences.isUnlocked()) {
                    val group = menuSelectPane.lastSnapped
                    if (group != null && group.userObject as Int >= 30) {
                        LockedOverlayListener.createLockedPanel(main, event.stage)
                    }
                }
            }

            AVATAR_SELECT_CREATE_BUTTON -> {
                val it = extra as GameScreen
                it.sounds.playClick()
                // Opens a new player form on the grid's stage with a null third argument. The
                // callback rebuilds the grid's avatars when the form reports a selection.
                PlayerFormBuilder.buildPlayerForm(
                    it,
                    (target as AvatarGrid).stage,
                    null,
                    false,
                    AvatarSelectListener { (target as AvatarGrid).rebuildAvatars() }
                )
            }

            PLAYER_FORM_COLOR_CHANGED -> {
                val selCol = target as ColorPalette
                // The Image in extra must carry an Int userObject, and that value is passed to
                // moveFrame.
                selCol.moveFrame(((extra as Image).userObject as Int))
            }

            CHANGE_MARKER_DISMISS_BUTTON_CLICK -> {
                val nd = target as NewNameDialog
                nd.screen.sounds.playClick()
                (extra as PieceSetChooser).hide()
            }

            END_GAME_ICON_LISTENER -> {
                val sw = extra as EndOfGameWidget
                sw.screenContext.sounds.playClick()
                // handle marks the event as handled and stop keeps it from propagating further, so
                // no other listener acts on this click before the launch.
                event!!.handle(); event.stop()
                sw.screenContext.background.launch(target as GameIcon)
            }

            GAME_ICON_CONTEXT_MENU_CLICK -> {
                val c = target as CircleMenuWidget
                // While the menu is busy, the click is ignored entirely, with no sound. Otherwise
                // the click counts as the cancel option and the menu fades out.
                if (!c.busy) {
                    (extra as GameScreen).sounds.playClick()
                    c.onOptionSelected("cancel")
                    c.hideWithFade()
                }
            }

            SMALL_DIALOG_CANCEL_BUTTON_CLICK -> {
                val config = target as PlayerSelectListener
                config.screen.context.sounds.playClick()
                val screen = config.screen
                // A fresh drawable over the app icon texture replaces the image before the stats
                // are refilled with a null second argument, and only then is the dialog hidden.
                val drawable = TextureRegionDrawable(
                    TextureRegion(
                        GameAssets.appIcon.get(screen.context.assets) as Texture
                    )
                )
                val image = config.image
                image.setDrawable(drawable)
                screen.fillGameStats(config.table, null, image)
                (extra as PieceSetChooser).hide()
            }

            TOP_BAR_MENU_CLICK -> {
                val e = target as BottomBar
                e.context.sounds.playClick()
                // The event is consumed the same way as in the end-game icon branch, but here the
                // icon to launch comes from extra and the context comes from the bar in target.
                event!!.handle(); event.stop()
                e.context.background.launch(extra as GameIcon)
            }

            else -> {
                // Fallback for every unmatched kind: extra must be an IconPickerRow and target a
                // WidgetGroup, which is handed to the row's selector.
                val pickerRow = extra as IconPickerRow
                pickerRow.selector.onGroupAttached(target as WidgetGroup)
            }
        }
    }

    /**
     * Only the context-menu kind handles keys. Back and Escape report escape and Enter reports
     * enter. Each plays the click sound, fades the menu and returns true to consume the key.
     * Unlike the click path, the busy flag is not checked. Any other key or kind goes to the base
     * InputListener, which returns false.
     */
    override fun keyDown(event: InputEvent?, keycode: Int): Boolean {
        when (kind) {
            GAME_ICON_CONTEXT_MENU_CLICK -> when (keycode) {
                Keys.BACK, Keys.ESCAPE -> {
                    Gdx.app.log("", "Discard")
                    (extra as GameScreen).sounds.playClick()
                    val menu = target as CircleMenuWidget
                    menu.onOptionSelected("escape")
                    menu.hideWithFade()
                    return true
                }

                Keys.ENTER -> {
                    (extra as GameScreen).sounds.playClick()
                    val menu = target as CircleMenuWidget
                    menu.onOptionSelected("enter")
                    menu.hideWithFade()
                    return true
                }

                else -> {}
            }
        }
        return super.keyDown(event, keycode)
    }


    /**
     * These are the kind values passed to the constructor. No constant has the value 2.
     */
    companion object {
        const val BASE_CLICK: Int = 0


        const val NEW_GAME_BUTTON_CLICK: Int = 1

        const val DISMISS_DIALOG_BUTTON_CLICK: Int = 3
        const val IMAGE_SELECT_PANE_CHANGED: Int = 4

        const val MENU_SELECT_PANE_CHANGED: Int = 5
        const val MENU_ITEM_CLICK: Int = 6

        const val SOUND_BUTTON_CLICK: Int = 7
        const val LOBBY_JOIN_BUTTON: Int = 8
        const val JOIN_BUTTON_CLICK: Int = 9

        const val MODE_SELECT_AI_BUTTON: Int = 10
        const val AVATAR_SELECT_CONNECT_BUTTON: Int = 11
        const val AVATAR_SELECT_CREATE_BUTTON: Int = 12
        const val PLAYER_FORM_COLOR_CHANGED: Int = 13
        const val CHANGE_MARKER_DISMISS_BUTTON_CLICK: Int = 14
        const val END_GAME_ICON_LISTENER: Int = 15
        const val GAME_ICON_CONTEXT_MENU_CLICK: Int = 16
        const val SMALL_DIALOG_CANCEL_BUTTON_CLICK: Int = 17
        const val TOP_BAR_MENU_CLICK: Int = 18
    }
}
