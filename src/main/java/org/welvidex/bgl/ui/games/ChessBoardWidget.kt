/*
 * Chess board widget that builds a rotated group holding the board image, padding and piece layer.
 * It tints the side-to-move markers and offers draw and pawn-promotion choices through the shared
 * chooser dialog. The constructor wires the shadow service, drag offset, selection listener, a
 * side indicator and an empty-area click listener. stop() refreshes the move list, drops the
 * previous notice, then shows draw dialogs or plays a pending auto move. selectPawn either shows
 * move shadows or passes a single move to setZoomMode, which opens the promotion chooser or hands
 * the move to the parent. act() relayouts when the "pawn.face.human" setting changes.
 */
package org.welvidex.bgl.ui.games

import tables.Caches
import tables.TableCache
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn
import com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut
import com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor
import com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.GdxRuntimeException
import com.badlogic.gdx.utils.Scaling
import app.font.PixelSnapLabel
import app.games.AnchorLayout
import app.games.ChessGame2
import listeners.LayoutListener
import app.game.ChainNode
import org.welvidex.bgl.ui.widgets.BoardWidget2
import org.welvidex.bgl.ui.widgets.PaddedQuadActor
import org.welvidex.bgl.ui.widgets.BoardWidget
import org.welvidex.bgl.ui.widgets.ModalBackground
import org.welvidex.bgl.ui.widgets.PawnActor
import org.welvidex.bgl.ui.widgets.ShaderLabel
import org.welvidex.bgl.ui.widgets.ViewPaneLimits
import org.welvidex.bgl.ui.widgets.WidgetConfig
import org.welvidex.fpack.widgets.WidgetFactory
import org.welvidex.fpack.widgets.ShaderToggleButton
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion
import app.games2.ChessGame
import app.games2.ClickAction
import app.games2.PieceSetChooser
import app.core4.AssetRequest
import app.core4.SoundManager
import coroutines.util.rotationDegrees

/**
 * Chess board with the pawn promotion and draw dialogs.
 */
class ChessBoardWidget(
    chess: ChessGame2,
    sounds: SoundManager,
    map: WidgetConfig,
    textures: Array<AtlasRegion>,
    chooser: PieceSetChooser,
    nameStyle: Label.LabelStyle,
    shader: ShaderProgram,
    tooltipFrame: Drawable,
    tooltipStyle: Label.LabelStyle,
    moveSound: AssetRequest,
    invalidMoveSound: AssetRequest
) : BoardWidget(chess, sounds, invalidMoveSound) {

    /**
     * Pawn whose moves are shown as shadows. selectPawn sets it when the pawn has no single move,
     * and selectPawn or stop clear it.
     */
    @JvmField
    var selectedPawn: ChainNode? = null

    /**
     * Last seen value of the "pawn.face.human" setting. It starts false while the setting defaults
     * to true, so the first act() with the default triggers invalidateLayout.
     */
    @JvmField
    var humanFace: Boolean = false

    /**
     * Indexed as player * 6 + kind by createPawnActor. SideIndicatorWidget reads entries 5 and 11.
     */
    @JvmField
    val pieceTextures: Array<AtlasRegion> = textures

    /**
     * One chooser shared by the draw dialog, the draw-claim notice body and the promotion dialog.
     * Each use clears or refills it, so only one can be shown at a time.
     */
    @JvmField
    val dialogs: PieceSetChooser = chooser

    /**
     * Played after a piece move, from playMove and from the parent branch of setZoomMode.
     */
    @JvmField
    val moveSound: AssetRequest = moveSound

    /**
     * Added to the rotated group after the board and padding, so pieces draw on top and rotate
     * with the board.
     */
    @JvmField
    val pieceLayer: Group = Group()

    /**
     * Draw-claim notice table currently on screen. stop() fades it out and removes it before
     * deciding what to show next.
     */
    @JvmField
    var currentDialog: Table? = null

    /**
     * When set, stop() plays the first move whose slot flags equal 4, but only for a side where
     * hasFlag is true. Nothing here resets it.
     */
    @JvmField
    var pendingAutoMove: Boolean = false

    /** Movement mode of the board: 0 while a selected pawn shows its moves. */
    @JvmField
    var moveMode: Int = 0

    init {
        // This will create the board view
        initBoard()

        // The board is drawn at 90% when no human sits on side 2.
        if ((game as ChessGame2).spec.countSeatsOnSide(2) == 0) {
            layout.userScale = 0.9f
        }

        (shadowService.view.target as ChessGame2).promotionDisabled = true
        shadowService.shadowMode = 4

        shadowService.setListener(LayoutListener(this, 20))

        // Dragged pieces are offset 32 units along x from the drag point.
        dragDrop.dragOffset.set(32f, 0f)

        // The selection's local listener is the move animation handler.
        selection.localListener = MoveAnimationHandler(this, 0)

        // Rotated group holding the board and the pawns
        val rotatedGroup = Group()

        // The board itself is the first child
        val boardImage = BoardWidget2(map)
        rotatedGroup.addActor(boardImage)

        // Padding actor with 48 on every side. The group itself is sized to the board image only,
        // then shifted to (-48, -16).
        val padding = PaddedQuadActor(0f)
        padding.setPadding(48f)
        rotatedGroup.addActor(padding)
        rotatedGroup.setSize(boardImage.width, boardImage.height)
        rotatedGroup.setPosition(-48f, -16f)
        boardGroup.addActor(rotatedGroup)

        // Rotate around the group's center
        rotatedGroup.setOrigin(Align.center)
        // The seat-0 side sets the quarter-turn count, e.g. side 2 gives 180 degrees.
        val angle = chess.spec.sideOf(0)
        rotatedGroup.setRotation(90f * angle)
        // Transform is enabled only for a non-zero rotation, so an unrotated board skips the
        // per-group transform and batch flush.
        rotatedGroup.setTransform(rotatedGroup.rotation != 0f)

        // The pieces layer is drawn above the board
        rotatedGroup.addActor(pieceLayer)

        // Side indicator
        val indicatorIcon = object : Image(null, Scaling.fit) {
            // Re-centres the origin on every resize so the 0.8 scale keeps shrinking the icon
            // about its middle.
            override fun sizeChanged() {
                super.sizeChanged()
                setOrigin(Align.center)
            }
        }
        indicatorIcon.setOrigin(Align.center)
        indicatorIcon.setScale(0.8f)
        val label = ShaderLabel(shader, "", nameStyle)
        val tooltip: SideIndicatorWidget =
            SideIndicatorWidget(
                this,
                indicatorIcon,
                tooltipFrame,
                tooltipStyle,
                label
            )
        // The indicator is positioned through an AnchorLayout over the board layout.
        tooltip.listener = AnchorLayout(layout)
        this.addActor(tooltip)
        // Clicks that land on no piece go to EmptyAreaClickListener.
        addListener(EmptyAreaClickListener(this))
        invalidateLayout()
    }

    /**
     * Resets selection and the chooser, refreshes moves and side markers, then handles draw
     * offers, claims and a pending auto move in that order.
     */
    public override fun stop() {
        super.stop()
        selectedPawn = null
        (dialogs as ModalBackground).hide()

        val me = game as ChessGame2
        // The active side is read before updateMoves, and the marker tints and hasFlag checks
        // below use this value.
        val currentSide = me.activeMask
        me.updateMoves()

        // The highlight is pink when state value 4 is non-zero and white otherwise. The side that
        // is not active is always white.
        val glowColor = if (me.state.values[4] != 0) Color.PINK else Color.WHITE

        // Tint items 15 and 31 for the side to move
        (me.firstLayer.findItem(15)!!.payload as PawnActor).setBaseColor(if (currentSide == 1) glowColor else Color.WHITE)
        (me.firstLayer.findItem(31)!!.payload as PawnActor).setBaseColor(if (currentSide == 2) glowColor else Color.WHITE)

        // Remove dialog
        currentDialog?.addAction(
            sequence(
                fadeOut(0.4f),
                removeActor()
            )
        )
        // Cleared at once. The queued fade-out and removeActor still finish on the old table.
        currentDialog = null

        // Draw moves are decoded by moveCodec: field 1 is 0 to refuse, 3 to accept, and any other
        // type is a claim whose field 0 picks the notice text.
        if (hasFlag(me.activeMask)) {
            // Look for draw moves
            var acceptDraw = -1
            var refuseDraw = -1
            val count = me.moves.size
            // Only moves the codec accepts are considered. For refuse or accept, the last matching
            // move seen wins.
            for (index in 0..<count) {
                val move = me.moves.get(index)
                if (!me.moveCodec.accepts(move)) continue
                val type = me.moveCodec.extract(move, 1)
                if (type == 0) {
                    refuseDraw = move
                    continue
                }
                if (type == 3) {
                    acceptDraw = move
                    continue
                }

                // Draw claim notice
                val dialog = dialogs
                // The chooser's callback is cast to ChessGame to reach the localized strings.
                val game = dialog.callback
                val table = dialog.body as Table

                // Code 1 uses "chess.draw.50", 3 "chess.draw.material" and 2
                // "chess.draw.repetition". Other codes keep the previous text.
                val code = me.moveCodec.extract(move, 0)
                if (code == 1) {
                    (table.children.first() as Label).setText((game as ChessGame).context.strings.get("chess.draw.50"))
                }
                if (code == 3) {
                    (table.children.first() as Label).setText((game as ChessGame).context.strings.get("chess.draw.material"))
                }
                if (code == 2) {
                    (table.children.first() as Label).setText((game as ChessGame).context.strings.get("chess.draw.repetition"))
                }

                // The same body table is reused for each claim. Old listeners are removed so a
                // click only sends this move, with action code 3.
                table.clearListeners()
                table.addListener(ClickAction(dialog, this, move, 3))
                table.pack()

                table.setOrigin(Align.center)
                // clearActions cancels any fade-out and removal still queued on this reused table
                // from an earlier stop(), and alpha 0 makes fadeIn start from invisible.
                table.color.a = 0f
                table.clearActions()
                table.addAction(fadeIn(0.4f))

                // With several claim moves, the table is refilled each time and the last one's
                // text and move stay.
                table.setRotation(me.rotationDegrees())
                this.addActor(table)

                // Remember to remove it
                currentDialog = table
            }
            // The offer dialog appears only when both a refuse and an accept move exist.
            if (acceptDraw != -1 && refuseDraw != -1) {
                // Show dialog
                val dialog = dialogs
                // Drops whatever the chooser showed before, such as earlier promotion buttons.
                dialog.clear()

                val game = ((dialog.callback) as ChessGame)
                val widgets = game.context
                val table = Table(widgets.skin)
                table.defaults().left()
                table.setBackground(widgets.skin.getDrawable("gray"))

                val layout = Table(widgets.skin)
                layout.setBackground(widgets.skin.getDrawable("burn-thin-frame"))

                val title = PixelSnapLabel(widgets.strings.get("chess.draw.title"), widgets.skin)
                title.setAlignment(Align.center)
                layout.add<PixelSnapLabel?>(title).center().pad(5f).padBottom(10f).expandX().center().row()
                // A 1-unit-high white image stretched across the frame acts as a divider under the
                // title.
                layout.add<Image?>(Image(widgets.skin.getDrawable("white")))
                    .fill().height(1f).expandX().row()
                layout.add<Table>(table).expand().fill().pad(5f).row()

                val container = Table()
                container.setFillParent(true)
                container.add<Table?>(layout).center().expand().pad(16f)
                dialog.addActor(container)

                val rejectButton = WidgetFactory.createLabeledIcon(
                    widgets.assets,
                    widgets.strings,
                    "icon-cancel",
                    "chess.draw.refuse"
                )
                // Action code 1 sends the refuse move, and 2 below sends the accept move.
                rejectButton.addListener(ClickAction(dialog, this, refuseDraw, 1))
                val acceptButton = WidgetFactory.createLabeledIcon(
                    widgets.assets,
                    widgets.strings,
                    "icon-ok",
                    "chess.draw.accept"
                )
                acceptButton.addListener(ClickAction(dialog, this, acceptDraw, 2))

                table.add(rejectButton).center().pad(5f)
                table.add(acceptButton).center().pad(5f)

                // Shown first, then rotated to match the game's orientation.
                dialog.showOnStage(this.stage)
                dialog.setRotation(me.rotationDegrees())
            }
        }

        // Execute a pending auto move ?
        if (pendingAutoMove && hasFlag(me.activeMask)) {
            // Moves the slotView rejects are skipped, and only the first one with flags 4 is
            // played.
            val count = me.moves.size
            for (index in 0..<count) {
                val move = me.moves.get(index)
                if (!me.slotView.accepts(move)) continue
                if (me.slotView.getFlags(move) == 4) {
                    playMove(move)
                    break
                }
            }
        }
    }

    /**
     * A promotion move for a side where hasFlag is true opens the chooser instead of playing. Every
     * other move goes to the parent, with a sound if it is a piece move.
     */
    public override fun setZoomMode(entity: Int, depressed: Boolean, stopMovement: Boolean) {
        // A promotion is a slot move with non-zero flags. The four promotion moves to the same
        // target square are collected by flag 1 to 4.
        val me = game as ChessGame2
        if (hasFlag(me.activeMask) && me.slotView.accepts(entity) && me.slotView.getFlags(entity) != 0) {
            val xy = me.slotView.getTarget(entity)

            // Collect the promotion choices for this square
            me.updateMoves()
            // A later move with the same flag overwrites an earlier one. A flag with no move
            // leaves its slot at -1.
            val count = me.moves.size
            var pawn1 = -1
            var pawn2 = -1
            var pawn3 = -1
            var pawn4 = -1
            for (index in 0..<count) {
                me.updateMoves()
                val pawn = me.moves.get(index)
                if (me.slotView.accepts(pawn) && me.slotView.getTarget(pawn) == xy) {
                    when (me.slotView.getFlags(pawn)) {
                        1 -> {
                            pawn1 = pawn
                        }

                        2 -> {
                            pawn2 = pawn
                        }

                        3 -> {
                            pawn3 = pawn
                        }

                        4 -> {
                            pawn4 = pawn
                        }

                        else -> {

                        }
                    }
                }
            }

            // Show dialog
            val dialog = dialogs
            // The chooser is emptied before the promotion frame, title and four buttons are added.
            dialog.clear()
            val game = dialog.callback as ChessGame
            val widgets = game.context
            val table = Table(widgets.skin)
            table.defaults().left()
            table.setBackground(widgets.skin.getDrawable("gray"))
            val container = Table(widgets.skin)
            container.setBackground(widgets.skin.getDrawable("burn-thin-frame"))
            container.add<Table>(table).expand().fill().pad(5f).row()

            // Create the actual ui
            val layout = Table()
            layout.setFillParent(true)
            layout.add<Table?>(container).center().expand().pad(16f)
            dialog.addActor(layout)

            val title = PixelSnapLabel(widgets.strings.get("chess.pawn.conversion"), widgets.skin)
            title.setAlignment(Align.center)
            table.add<PixelSnapLabel?>(title).expand().fill().colspan(4).pad(5f).row()

            // Six choice images per side, picked by the active bit, e.g. mask 1 gives offset 0 and
            // mask 2 gives 6. The +1 below skips each side's first image, so mask 2 with button 0
            // uses image 7.
            val offset = Integer.numberOfTrailingZeros(me.activeMask) * 6

            // Create buttons
            for (index in 0..3) {
                val button = ShaderToggleButton(
                    widgets.assets,
                    Image((dialog.choices as Array<AtlasRegion>)[offset + index + 1])
                )
                val realOp: Int
                if (index == 0) {
                    realOp = pawn1
                } else if (index == 1) {
                    realOp = pawn2
                } else if (index == 2) {
                    realOp = pawn3
                } else if (index == 3) {
                    realOp = pawn4
                } else {
                    throw GdxRuntimeException("What ?")
                }
                // Action code 0 marks a promotion choice. The button's move is the one whose flags
                // equal index + 1.
                button.addListener(ClickAction(dialog, this, realOp, 0))
                table.add(button).center().pad(5f)
            }

            // Show me
            dialog.showOnStage(this.stage)
            dialog.setRotation(me.rotationDegrees())
        } else {
            // Non-promotion moves and moves for sides where hasFlag is false go to the parent. The
            // sound plays only for slot moves.
            super.setZoomMode(entity, depressed, stopMovement)
            val me1 = game as ChessGame2
            if (me1.slotView.accepts(entity)) {
                soundManager.playSound(moveSound)
            }
        }
    }

    public override fun act(delta: Float) {
        super.act(delta)

        // Check if the setting has changed
        val me = game as ChessGame2
        // Read every frame with a default of true. Any change triggers one relayout.
        if (humanFace != me.spec.mode.getSettings().getBoolean("pawn.face.human", true)) {
            humanFace = me.spec.mode.getSettings().getBoolean("pawn.face.human", true)
            invalidateLayout()
        }
    }

    public override fun dispose() {
        super.dispose()

        // Both global caches are cleared only after the parent has disposed.
        Caches.instance = null
        TableCache.instance = null
    }

    /**
     * The chooser is laid out with the board even though it is shown on the stage.
     */
    public override fun layout() {
        super.layout()

        // Also lay out the dialog
        dialogs.layout()
    }

    override fun createBoardView(): ViewPaneLimits {
        return BoardLayout4(this, 1)
    }

    override fun createPawnActor(pawn: ChainNode): PawnActor {
        val code = pawn.value
        val kind = ChessGame2.pieceKind(code)
        val player = ChessGame2.colorIndex(code)

        // E.g. player 1, kind 5 selects texture 11.
        val textures = pieceTextures[player * 6 + kind]

        return TileShadowActor(pawn, this, textures)
    }

    /**
     * Clears old shadows, then handles three cases. A pawn with no shadow part is deselected and
     * gets a zoom listener. A pawn with several moves is selected and shows their shadows. A pawn
     * with one move plays it through setZoomMode, which can still open the promotion chooser.
     */
    override fun selectPawn(pawn: ChainNode, fromPlayer: Int) {
        shadowService.clearShadows()

        if (shadowService.findShadowPart(pawn) == -1) {
            selectedPawn = null
            setZoomListener(pawn)
            return
        }

        val cmd = shadowService.findUniqueShadowId(pawn)
        if (cmd == -1) {
            // Remember pawn
            selectedPawn = pawn
            // Switch movement mode
            moveMode = 0
            shadowService.addShadowsFor(pawn)
        } else {
            // Move if any
            setZoomMode(cmd, true, false)
        }
    }

    /**
     * Calls the parent directly, so the promotion check in this class is skipped, and the move
     * sound always plays.
     */
    fun playMove(move: Int) {
        super.setZoomMode(move, true, false)
        soundManager.playSound(moveSound)
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }
}
