/*
 * A widget group whose drawing and child layout depend on an int mode and act on an untyped
 * target. In mode 0, draw swaps the batch shader around the children based on a preference read
 * through the board's tile factory. Modes 1 and 3 place a screen's top and bottom bars, game or
 * zoom area and options control against a safe area from the controller's layout. Mode 2 lines the
 * children up from the right edge, and any other mode uses plain WidgetGroup behaviour.
 */
package org.welvidex.bgl.ui.games

import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import app.game2.GameScreen as GameController
import app.games.SudokuLevelScreen
import app.carousel.MenuScreen
import org.welvidex.fpack.games.GameScreen
import app.games2.BoardWidget
import app.games2.SymbolCellFactory

/**
 * Behaviour depends on mode. Mode 0 draws with target as a BoardWidget, mode 1 lays out a
 * GameScreen and mode 3 a MenuScreen. A target of the wrong type throws ClassCastException.
 */
class GameLayoutGroup(@JvmField val target: Any, @JvmField var mode: Int) :
    WidgetGroup() {
    /**
     * Defaults to mode 0, the only mode whose drawing casts target to BoardWidget.
     */
    constructor(target: BoardWidget) : this(target, 0)

    override fun draw(batch: Batch, parentAlpha: kotlin.Float) {
        when (mode) {
            0 -> {
                val widget: BoardWidget = target as BoardWidget
                val state: SymbolCellFactory = widget.tileFactory as SymbolCellFactory
                val sudoku: SudokuLevelScreen = state.game.gameDef as SudokuLevelScreen
                // The "symbol" setting draws without the game's shader
                val override: ShaderProgram? =
                    if (sudoku.getPreferences().getInt(0, "symbol") == 1) null else state.fontShader
                // The previous shader is restored after drawing only when it was swapped, so the
                // parent's batch state is unchanged. The identity check avoids setting, and
                // flushing for, the same shader.
                val prevOverride = batch.shader
                if (prevOverride !== override) {
                    batch.shader = override
                }
                super.draw(batch, parentAlpha)
                if (prevOverride !== override) {
                    batch.shader = prevOverride
                }
                return
            }

            else -> super.draw(batch, parentAlpha)
        }
    }

    /**
     * Modes 1 and 3 do not call super.layout. They first pack every child that implements Layout,
     * then place the screen parts directly.
     */
    public override fun layout() {
        when (mode) {
            1 -> {
                for (i in 0 until children.size) {
                    if (children.get(i) is Layout) {
                        val button: Layout = children.get(i) as Layout
                        button.pack()
                    }
                }
                val screen: GameScreen = target as GameScreen
                val params: GameController = screen.params as GameController
                // Safe area converted into this stage's coordinates. The bars below still span the
                // full world width.
                val safeArea: Rectangle = params.layout.toStageBounds(getStage())
                val stage = screen.stage
                val topBar = screen.topBar
                // The top bar keeps its height and sits flush with the top of the world.
                topBar.setBounds(
                    0f,
                    stage.viewport.worldHeight - topBar.height,
                    stage.viewport.worldWidth,
                    topBar.height
                )
                val bottomBar = screen.bottomBar
                bottomBar.setBounds(0f, 0f, stage.viewport.worldWidth, bottomBar.height)
                val gameContainer = screen.gameContainer
                val board = gameContainer
                val gameWidget = screen.gameWidget
                // The board's lower-left corner goes to the safe area's corner, shifted right by the
                // zoom level when a game widget exists.
                board.setPosition(
                    if (gameWidget == null) safeArea.x else gameWidget.getZoomLevel() + safeArea.x,
                    safeArea.y,
                    Align.bottomLeft
                )
                board.setOrigin(Align.bottomLeft)
                val optionsIcon = screen.optionsIcon
                // Width covers the gap right of the safe area plus 64, and height the gap below it
                // plus 64. E.g. world width 800 with safe x 20 and width 760 gives 800 + 64 - 780
                // = 84.
                optionsIcon.setSize(
                    stage.viewport.worldWidth + 64f - safeArea.x - safeArea.width,
                    safeArea.y + 64f
                )
                // The icon is pinned to the bottom-right world corner.
                optionsIcon.setPosition(stage.viewport.worldWidth, 0f, Align.bottomRight)
                optionsIcon.setOrigin(Align.bottomRight)
            }

            // Children are spaced 16 apart from the right edge at y 0 whatever their widths, e.g.
            // the first at width - 16 and the second at width - 32.
            2 -> {
                super.layout()
                for (i in 0 until children.size) {
                    val actor: Actor = children.get(i)
                    actor.setPosition(width - (i + 1) * 16f, 0f)
                }
            }

            3 -> {
                val size = children.size
                for (i in 0 until size) {
                    if (children.get(i) is Layout) {
                        val button: Layout = children.get(i) as Layout
                        button.pack()
                    }
                }
                val screen: MenuScreen = target as MenuScreen
                val params: GameController = screen.params as GameController
                val safeArea: Rectangle = params.layout.toStageBounds(getStage())
                val stage = getStage()
                val topBar = screen.topBar
                topBar.setBounds(
                    0f,
                    stage.viewport.worldHeight - topBar.height,
                    stage.viewport.worldWidth,
                    topBar.height
                )
                val bottomBar = screen.bottomBar
                bottomBar.setBounds(0f, 0f, stage.viewport.worldWidth, bottomBar.height)
                // The zoom group spans from the world origin to 64 past the safe area's lower-left
                // corner.
                val w = safeArea.x + 64f
                val h = safeArea.y + 64f
                val zoomGroup = screen.zoomGroup
                zoomGroup.setSize(w, h)
                zoomGroup.setPosition(0f, 0f, Align.bottomLeft)
                zoomGroup.setOrigin(Align.bottomLeft)
                val optionsButton = screen.optionsButton
                optionsButton.setSize(
                    stage.viewport.worldWidth + 64f - safeArea.x - safeArea.width,
                    64f + safeArea.y
                )
                optionsButton.setPosition(stage.viewport.worldWidth, 0f, Align.bottomRight)
                optionsButton.setOrigin(Align.bottomRight)
                val state: GameController = screen.params as GameController
                val notifications = state.notifications
                // The notification stack fills exactly the safe area.
                notifications.setBounds(safeArea.x, safeArea.y, safeArea.width, safeArea.height)
            }

            else -> super.layout()
        }
    }
}
