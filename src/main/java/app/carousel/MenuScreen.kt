/*
 * Builds the game-selection menu: a header, an install bar, a pulsing options button, a radial
 * group of zoom and filter toggles, and a content actor that lists the filtered games as either a
 * card grid or a carousel. The constructor puts these into a fading root group, then calls pause2
 * and resume2 to start the idle animations, then checkVersionPopup, which either opens a dialog or
 * goes on to refreshGames. refreshGames narrows the catalog into `games` using the favourite,
 * category and player-count filters. setZoom then swaps the content actor and cross-fades it with
 * the old one. pauseCount is shared by pause2 and resume2, so the animations restart only once
 * every pause has been matched by a resume.
 */
package app.carousel

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.I18NBundle
import com.badlogic.gdx.utils.ObjectSet
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.reflect.ClassReflection

import org.welvidex.bgl.ui.games.GameLayoutGroup
import org.welvidex.bgl.ui.widgets.CompositeLifecycle
import org.welvidex.bgl.ui.widgets.FadeVisibilityController
import org.welvidex.bgl.ui.widgets.LifecycleHook
import org.welvidex.bgl.ui.widgets.ModalBackground
import org.welvidex.bgl.ui.widgets.PooledBatchGroup
import org.welvidex.bgl.ui.widgets.SpriteWidget
import org.welvidex.fpack.menu.SetZoomAction as MenuScreenZoomAction
import org.welvidex.fpack.widgets.HtmlIconResolver
import org.welvidex.fpack.widgets.ShaderToggleButton
import org.welvidex.fpack.widgets.WidgetFactory

import app.boot.BaseScreen
import app.core3.NonContinuousRendering as ChessHelper
import app.game2.AbstractCardGroup
import app.game2.CardStyleClassic
import app.game2.GameAssets
import app.game2.GameScreen
import app.game2.InstallHeader
import app.state.GameCatalog as GameDefinition
import app.font.PixelSnapLabel
import app.game.CellUtil
import app.game.ChainNode
import app.game.Game
import common.DefaultInputListener as Core2Pointer
import app.lobby.OfflineState
import app.lobby.OnlineHeader
import app.boot.ScreenParams
import com.badlogic.gdx.utils.Align

/**
 * Passed as the transition listener of MenuDialog and inside CompositeLifecycle in
 * checkVersionPopup.
 */
class MenuScreen(model: GameScreen) : BaseScreen(model, "org.welvidex.fpack.MenuScreen", model.polygonBatch), LifecycleHook {
    val topBar: OnlineHeader
    val bottomBar: InstallHeader
    /**
     * The filtered list currently shown; CardGridGroup and CarouselWidget receive this same array,
     * and refreshGames refills it in place only when the filtered result differs.
     */
    val games: com.badlogic.gdx.utils.Array<Game?> = com.badlogic.gdx.utils.Array<Game?>()
    val zoomGroup: RadialMenuGroup
    /**
     * The actor currently shown: a "no games" label, a CardGridGroup or a CarouselWidget. setZoom
     * replaces it and dispose frees it if it is Disposable.
     */
    @JvmField var content: Actor? = null
    /**
     * Nesting depth of pause2 calls not yet matched by resume2. The constructor's pause2/resume2
     * pair takes it 0→1→0, which starts the animations.
     */
    var pauseCount = 0
    /**
     * Index-aligned with categoryGames. A key found in settings.unfavorites switches its whole
     * category off in refreshGames.
     */
    @JvmField val categoryKeys = arrayOf(
        "category.cards", "category.puzzle", "category.strategy", "category.kids"
    )
    /**
     * A name may sit in several categories (e.g. "sudoku" under puzzle and kids) and stays listed
     * if any of them is enabled. A repeat within one list, such as "pyramid", collapses in the
     * ObjectSet built by refreshGames.
     */
    @JvmField val categoryGames = arrayOf(
        arrayOf(
            "klondike",
            "spider",
            "freecell",
            "forty.thieves",
            "pyramid",
            "crazy.eights",
            "nain.jaune",
            "kings.corner",
            "crapette",
            "crapette.nordique",
            "king.pile",
            "aces.up",
            "animal.war",
            "pyramid",
            "golf",
            "poker.solitaire"
        ),
        arrayOf(
            "klondike",
            "spider",
            "freecell",
            "forty.thieves",
            "pyramid",
            "golf",
            "poker.solitaire",
            "peg.solitaire",
            "mastermind",
            "mahjong",
            "shisensho",
            "sudoku",
            "minesweeper"
        ),
        arrayOf(
            "reversi",
            "draughts",
            "chinese.checkers",
            "chess",
            "backgammon",
            "nine.mens.morris",
            "neutron",
            "bagh.bandi",
            "tictactoe",
            "connect.four",
            "squares",
            "mexican.train",
            "alquerque"
        ),
        arrayOf(
            "memory",
            "aces.up",
            "animal.war",
            "battleship",
            "horses",
            "game.of.goose",
            "snakes.n.ladders",
            "squares",
            "air.hockey",
            "passe.trappe",
            "sudoku",
            "minesweeper",
            "yahtzee",
            "shut.the.box",
            "zanzibar",
            "domino",
            "mexican.train"
        )
    )
    val optionsButton: ShaderToggleButton
    @JvmField val plusIcon: Image
    @JvmField val minusIcon: Image
    /** The app context: BaseScreen's params. */
    val context: ScreenParams get() = params

    init {
        // Camera depth runs from -50 to 50 around the stage plane.
        stage.viewport.camera.far = 50f
        stage.viewport.camera.near = -50f
        stage.addListener(Core2Pointer)
        stage.addListener(BackKeyListener(this))

        optionsButton = WidgetFactory.createIconPanel((context as GameScreen).assets, "icon-options")
        // Starts at zero scale, so it is invisible until resume2 grows it.
        optionsButton.setScale(0f)
        optionsButton.addListener(FilterMenuListener(this, 0))

        // Add zoom and filter icon
        val filterGroup = Group()

        // The filter, zoom, plus and minus icons are stacked in one group. plusIcon starts visible
        // and minusIcon hidden until setZoom flips them.
        val icon = Image((context as GameScreen).skin.getDrawable("icon-filters"))
        val zoomIcon = Image((context as GameScreen).skin.getDrawable("icon-zoom"))
        plusIcon = Image((context as GameScreen).skin.getDrawable("icon-plus"))
        minusIcon = Image((context as GameScreen).skin.getDrawable("icon-minus"))
        plusIcon.setSize(32f, 32f)
        minusIcon.setSize(24f, 32f)
        filterGroup.addActor(icon)
        filterGroup.addActor(zoomIcon)
        filterGroup.addActor(plusIcon)
        filterGroup.addActor(minusIcon)
        minusIcon.setVisible(false)
        filterGroup.addListener(FilterMenuListener(this, 1))

        zoomGroup = RadialMenuGroup(icon, zoomIcon, this)
        zoomGroup.setTransform(true)
        // Hidden at zero scale until resume2, like optionsButton.
        zoomGroup.setScale(0f)
        zoomGroup.addActor(ShaderToggleButton((context as GameScreen).assets, filterGroup))

        // Three filter toggles: index 0 shows a sample card, 1 a gold star and 2 a player figure.
        // Each gets its own FilterMenuListener number and an "icon-ok" VisibilityImage with its
        // own number.
        for (i in 0..2) {
            val toggle = WidgetFactory.createIconPanel((context as GameScreen).assets, "icon-filter")
            toggle.setOrigin(Align.center) // center
            toggle.setScale(1.2f)
            zoomGroup.addActor(toggle)

            val img: Actor?
            when (i) {
                0 -> {
                    val idleShader = GameAssets.cardShader.get((context as GameScreen).assets)
                    val atlas = GameAssets.cardsAtlas.get((context as GameScreen).assets)
                    val group: AbstractCardGroup = CardStyleClassic(
                        (context as GameScreen).batchPool,
                        atlas as com.badlogic.gdx.graphics.g2d.TextureAtlas,
                        idleShader as com.badlogic.gdx.graphics.glutils.ShaderProgram,
                        null
                    )
                    // getItem(1) supplies the batch group that holds the sample card; it is
                    // registered through addDisposable.
                    val cardGroup: PooledBatchGroup = group.getItem(1)

                    addDisposable(cardGroup)
                    val card = SpriteWidget(group, ChainNode(CellUtil.pack(0, 0, 0, 0), 1))
                    // Tilted by -30° and kept inside the toggle's icon area.
                    card.setRotation(-30f)
                    card.setBounds(7f, 7f, 18f, 18f)
                    card.lastY = 0f

                    cardGroup.addActor(card)
                    toggle.addActor(cardGroup)
                    toggle.addListener(FilterMenuListener(this, 2))

                    img = VisibilityImage(this, (context as GameScreen).skin.getDrawable("icon-ok"), 1)
                }

                1 -> {
                    val image = Image((context as GameScreen).skin.getDrawable("star-gold"), Scaling.fit)
                    image.setBounds(8f, 8f, 17f, 17f)
                    // Untouchable so clicks fall through to the toggle and its FilterMenuListener.
                    image.setTouchable(Touchable.disabled)
                    toggle.addListener(FilterMenuListener(this, 3))
                    toggle.addActor(image)

                    img = VisibilityImage(this, (context as GameScreen).skin.getDrawable("icon-ok"), 2)
                }

                2 -> {
                    val image = Image((context as GameScreen).skin.getDrawable("player-boy"), Scaling.fit)
                    image.setBounds(8f, 7f, 18f, 18f)
                    image.setTouchable(Touchable.disabled)
                    toggle.addListener(FilterMenuListener(this, 4))
                    toggle.addActor(image)

                    img = VisibilityImage(this, (context as GameScreen).skin.getDrawable("icon-ok"), 0)
                }

                else -> img = null
            }
            // i only spans 0..2, so the else branch is never reached and img!! does not throw.
            img!!.setTouchable(Touchable.disabled)
            img.setBounds(18f, 19f, 16f, 16f)
            toggle.addActor(img)
        }


        topBar = OnlineHeader(context as GameScreen)
        bottomBar = InstallHeader(context as GameScreen)

        val root = GameLayoutGroup(this, 3)
        // The root itself ignores touches and only its children receive them.
        root.setTouchable(Touchable.childrenOnly)
        root.setFillParent(true)
        root.addActor(topBar)
        root.addActor(bottomBar)
        root.addActor(zoomGroup)
        root.addActor(optionsButton)
        root.addActor((context as GameScreen).notifications)
        root.setTransform(false)
        // Alpha starts at 0 and fades to 1 over 0.5 s.
        root.getColor().a = 0f
        root.addAction(Actions.fadeIn(0.5f, Interpolation.pow2Out))

        stage.addActor(root)

        // pauseCount goes 0→1→0, so resume2 reaches its zero branch and starts the grow-and-pulse
        // animations; both headers also get a pause/resume pair.
        pause2()
        resume2()

        // Loaded here and unloaded in dispose.
        GameAssets.appIcon.load((context as GameScreen).assets)

        checkVersionPopup()
    }

    //region Lifecycle
    override fun pause2() {
        // Both headers pause on every call, but the shrink runs only on the first nesting level.
        // Example: two pause2 calls shrink once and leave pauseCount at 2.
        topBar.pause2()
        bottomBar.pause2()

        if (pauseCount == 0) {
            optionsButton.clearActions()
            optionsButton.addAction(Actions.scaleTo(0f, 0f, 0.5f, Interpolation.pow2Out))
            zoomGroup.clearActions()
            zoomGroup.addAction(Actions.scaleTo(0f, 0f, 0.5f, Interpolation.pow2Out))
        }

        pauseCount++
    }

    /** The play screen's and the carousel's name for pause2. */
    fun pauseMenu() = pause2()

    override fun resume2() {
        // The headers resume on every call. The buttons grow again only when this call brings
        // pauseCount back to 0, e.g. the second resume2 after two pause2 calls.
        topBar.resume2()
        bottomBar.resume2()

        pauseCount--
        if (pauseCount == 0) {
            optionsButton.clearActions()
            // Grows back to full size over 0.5 s, then loops a squash between 0.98×1.02 and
            // 1.02×0.98, 0.95 s each way, until the next pause2 clears it.
            optionsButton.addAction(
                Actions.sequence(
                    Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out),
                    Actions.forever(
                        Actions.sequence(
                            Actions.scaleTo(0.98f, 1.02f, 0.95f, Interpolation.sine),
                            Actions.scaleTo(1.02f, 0.98f, 0.95f, Interpolation.sine)
                        )
                    )
                )
            )
            zoomGroup.clearActions()
            zoomGroup.addAction(
                Actions.sequence(
                    Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out),
                    Actions.forever(
                        Actions.sequence(
                            Actions.scaleTo(0.98f, 1.02f, 0.95f, Interpolation.sine),
                            Actions.scaleTo(1.02f, 0.98f, 0.95f, Interpolation.sine)
                        )
                    )
                )
            )
        }
    }
    //endregion

    override fun render(frameDelta: Float) {
        // Music is switched off while the network state is an OfflineState and on for any other
        // state; this is skipped when there is no networkManager.
        val gs = context as GameScreen
        val ctrl = gs.networkManager
        if (ctrl != null) {
            gs.musicSettings.setActive(!(ctrl.state is OfflineState))
        }

        // The frame delta comes from the non-continuous rendering helper, not from frameDelta.
        val delta = ChessHelper.getDeltaTime()
        super.render(delta)

        // glClear only writes the depth buffer while depth writes are enabled, so the mask is set
        // first.
        Gdx.gl.glDepthMask(true)

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

        val fonts = stage.root
        // Fallback font styles are applied across the whole actor tree every frame, before acting
        // and drawing.
        gs.fontManager.applyFallbackStyles(fonts)

        val networkManager = gs.networkManager
        if (networkManager != null) {
            // Network state advances before stage.act, so actors see this frame's state.
            networkManager.state.update()
        }
        stage.act(delta)
        stage.draw()

        val listener = ChessHelper.nonContinuousManager
        if (listener != null) {
            // After each drawn frame the non-continuous manager's active flag is cleared.
            listener.active = false
        }
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        val gs = context as GameScreen
        // Fonts scale by world units per screen pixel. Example: a 480-wide world on a 960-pixel
        // screen gives 0.5.
        gs.rescaleFonts(stage.viewport.getWorldWidth() / stage.viewport.getScreenWidth())
    }

    override fun dispose() {
        super.dispose()
        topBar.dispose()
        bottomBar.dispose()
        GameAssets.appIcon.unload((context as GameScreen).assets)

        // Only the current content is freed here; content replaced earlier was registered through
        // addDisposable in setZoom.
        if (content != null && content is Disposable) {
            (content as Disposable).dispose()
        }
    }

    /**
     * Logs and stays on the menu if the id is unknown or its definition has no implementation.
     * Otherwise the screen switch is deferred with postRunnable, outside the current event
     * handling.
     */
    fun openGame(gameId: String) {
        val game = (context as GameScreen).gameState.get(gameId)
        if (game == null) {
            Gdx.app.log("FPack", "Failed to find game def")
        } else if (game.implementation == null) {
            Gdx.app.log("FPack", "No skin defined for " + game.name)
        } else {
            Gdx.app.postRunnable(Runnable { pushScreen(game) })
        }
    }

    /** Leaves the menu for the play screen of the game (the factory its definition holds). */
    fun pushScreen(game: Game) {
        val gs = context as GameScreen
        val screen = org.welvidex.fpack.games.GameScreen(game.implementation as org.welvidex.fpack.games.GameScreenFactory, gs)
        // As at start-up (DispatchTask 16): the game's autosave resumes, else its new-game options open.
        screen.restoreAutosave()
        // The menu disposes itself right after handing over to the play screen, so it must not be
        // used afterwards.
        gs.game.setScreen(screen)
        dispose()
    }

    /**
     * refreshGames passes !settings.menuZoomed and this stores the negation back, so a refresh
     * leaves the setting unchanged. true builds the CardGridGroup and shows plusIcon; false builds
     * the CarouselWidget and shows minusIcon.
     */
    fun setZoom(menuZoomed: Boolean) {
        val gs = context as GameScreen
        gs.settings.menuZoomed = !menuZoomed
        plusIcon.setVisible(menuZoomed)
        minusIcon.setVisible(!menuZoomed)

        // The previous content, which is faded out below.
        val item = content

        // An empty filtered list shows a centred label in either mode.
        if (games.size == 0) {
            val widget: Widget = PixelSnapLabel(gs.strings["menu.no.games"], gs.skin)
            content = widget
            widget.setFillParent(true)
            (content as Label).setAlignment(Align.center)
        } else if (menuZoomed) {
            content = CardGridGroup(
                gs,
                gs.assets,
                gs.sounds,
                gs.gameState.bundle as I18NBundle,
                gs.settings,
                games,
                this
            )
        } else {
            content = CarouselWidget(
                gs.layout,
                gs.assets,
                gs.sounds,
                gs.gameState.bundle as I18NBundle,
                gs.strings,
                gs.settings,
                games,
                this
            )
        }

        // Added straight to the stage, not to root, and given keyboard and scroll focus so it
        // takes keys and wheel input.
        stage.addActor(content)
        stage.setKeyboardFocus(content)
        stage.setScrollFocus(content)

        content!!.getColor().a = 0f
        // On a swap the new content stays hidden for 0.25 s while the old one fades out, then
        // shows and fades in over 0.5 s. The first content just fades in.
        if (item != null) {
            content!!.setVisible(false)
            content!!.addAction(
                Actions.sequence(
                    Actions.delay(0.25f),
                    Actions.show(),
                    Actions.fadeIn(0.5f, Interpolation.fade)
                )
            )
        } else {
            content!!.addAction(Actions.fadeIn(0.5f, Interpolation.fade))
        }
        // Sent behind root so the header, bars and buttons draw over it.
        content!!.toBack()

        if (item != null) {
            // The old content is registered through addDisposable instead of being freed here,
            // since it is still fading out.
            if (ClassReflection.isInstance(Disposable::class.java, item)) {
                addDisposable(item as Disposable)
            }

            // Placed behind the new content during its fade-out; MenuScreenZoomAction then runs
            // once the fade ends.
            item.toBack()
            item.addAction(
                Actions.sequence(
                    Actions.fadeOut(0.25f, Interpolation.fade),
                    MenuScreenZoomAction(this)
                )
            )
        }
    }


    fun checkVersionPopup() {
        val gs = context as GameScreen
        val settings = gs.settings

        // A new install, or unprocessed privacy settings, opens MenuDialog with this screen as its
        // transition listener; this branch does not call refreshGames.
        if (settings.newInstall || !settings.privacyProcessed) {
            val menu: ModalBackground = MenuDialog(this, gs)
            menu.addTransitionListener(this)
            menu.showOnStage(stage)
        } else {
            // Concatenates the notes for each version after the stored one up to 14. Example:
            // stored 12 gives "version.13" then "version.14".
            if (settings.version != 14) {
                // Compute text
                val sb = StringBuilder()
                var i: Int = settings.version + 1
                while (i < 15) {
                    sb.append(gs.strings.get("version." + i))
                    ++i
                }

                // Present popup
                HtmlIconResolver.showIconDialog(
                    gs,
                    stage,
                    CompositeLifecycle(this, FadeVisibilityController(content)),
                    sb.toString()
                ) {
                    // The game list is built only after the notes dialog closes.
                    refreshGames()
                }

                // Settings are marked seen and persisted immediately, before the dialog is closed,
                // so the notes appear once.
                settings.newInstall = false
                settings.version = 14
                gs.persist()
            } else {
                refreshGames()
            }
        }
    }

    /** fpack.games.ClickAction's name for refreshGames. */
    fun refresh() = refreshGames()

    /**
     * Starts from every catalog item and applies each enabled filter in turn. Removal is by
     * identity, which works because newGameList holds the catalog's own objects.
     */
    fun refreshGames() {
        val gs = context as GameScreen

        val newGameList = com.badlogic.gdx.utils.Array<Game?>()
        newGameList.addAll((gs.gameState.catalog as GameDefinition).items)
        val prefs = gs.settings
        // unfavorites holds both game names and category keys, and both filters below check
        // against it with equals.
        val filterFavorites = prefs.filterFavorites
        val unfavorites = prefs.unfavorites
        val gameProvider = gs.gameState

        if (filterFavorites) {
            val def = gameProvider.catalog as GameDefinition
            for (game in def.items) {
                if (unfavorites.contains(game.name, false)) {
                    newGameList.removeValue(game, true)
                }
            }
        }
        if (prefs.filterCategories) {
            // Union of the games in every category whose key is not in unfavorites; any game
            // outside that union is dropped.
            val keys = ObjectSet<String>()
            for (i in categoryGames.indices) {
                if (!unfavorites.contains(categoryKeys[i], false)) {
                    keys.addAll(categoryGames[i], 0, categoryGames[i].size)
                }
            }
            val def = gameProvider.catalog as GameDefinition
            for (game in def.items) {
                if (!keys.contains(game.name)) {
                    newGameList.removeValue(game, true)
                }
            }
        }
        // Drops a game whose player range misses the preferred range. Example: values [2,4] with
        // min 5 and max 6 fails maxValue() < 5. With no values, min stays Int.MAX_VALUE and
        // exceeds maxPlayers.
        if (prefs.filterNbPlayers) {
            val minPlayers = prefs.minPlayers
            val maxPlayers = prefs.maxPlayers
            val def = gameProvider.catalog as GameDefinition
            for (game in def.items) {
                val players = game.values
                var min = Int.Companion.MAX_VALUE
                for (value in players) {
                    if (value < min) {
                        min = value
                    }
                }
                if (game.maxValue() < minPlayers || min > maxPlayers) {
                    newGameList.removeValue(game, true)
                }
            }
        }

        // libGDX Array.equals compares ordered arrays element by element, so an unchanged result
        // skips the rebuild.
        if (newGameList == games) {
            // No change
            return
        }
        games.clear()
        games.addAll(newGameList)

        // Refresh
        setZoom(!prefs.menuZoomed)
    }
}
