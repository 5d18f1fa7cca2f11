/*
 * Declares the program's assets as static AssetRequest constants, each pairing a file path with
 * the loader type (Skin, TextureAtlas, Texture, ShaderProgram, Model, Sound, Music or
 * WidgetConfig) and an optional loader parameter. One static initializer builds every request on
 * first access to the class, so the constants can be read from anywhere before any loading
 * happens. Textures share a few TextureParameter objects built at the top of that block, and the
 * other types pass null. Where one asset comes in several variants, an array holds them, and the
 * consumers pick one by index. iconAsset builds icon requests on demand from a name.
 */
package app.game2;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.core4.AssetRequest;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

public abstract class GameAssets {


	/**
	 * Each field is static final and has no initializer here, so the compiler requires exactly one
	 * assignment in the static block below; a new field must be assigned there or the class will
	 * not compile.
	 */
	public static final AssetRequest// Assets essentiels
		skin, uiAtlas, phoneAtlas, pawnAtlas, appIcon;

	public static final AssetRequest// Shaders
		grayscaleShader, highlightShader, pressedShader, fontDistanceShader,
		backPatternShader, backPatternDimShader, backImageDimShader,
		cardShader, gameboxShader, gameboxOverlayIconShader, gameboxOverlayTitleShader;

	public static final AssetRequest// Textures
		blackCherryTexture, deskWoodTexture, darkWoodTexture, backgroundSwirlTexture,
		backgroundCarpetTexture;

	public static final AssetRequest// 3D
		dice6Model, diceTexture, diceBoardModel, diceRollerBackTexture,
		gameboxModel, gameboxTexture;

	public static final AssetRequest// Atlas
		cardsAtlas, mahjongAtlas, dominoAtlas, chessAtlas, chessBoardAtlas, reversiAtlas,
		draughtsAtlas, connectFourAtlas, ticTacToeAtlas, battleshipAtlas, sudokuAtlas, minesweeperAtlas;

	public static final AssetRequest// Sounds and music
		clickSound, flipCardSound, moveCardSound, bellSound, bassSound,
		success1Sound, success2Sound, swooshSound, errorSound, undoSound, redoSound,
		diceRollSound, explosionSound, explosionWaterSound, flyingMissileSound,
		bonusSound, malusSound, musicTrack;

	/**
	 * These arrays hold variants of one sprite layout, and their index order is the contract with
	 * whoever selects from them. squaresSprites runs from mini to xlarge. airHockeySprites goes
	 * 4x3, 16x10, 16x9. passeTrappeSprites goes 4x3, 16x10. solitaireSprites follows file numbers
	 * 0 to 4. snakesAndLaddersSprites does not follow its file numbers: index 0 loads file 4,
	 * index 1 file 1, index 2 file 3 and index 3 file 2.
	 */
	public static final AssetRequest[]// Sprites
		squaresSprites, airHockeySprites, passeTrappeSprites, solitaireSprites, snakesAndLaddersSprites;

	/**
	 * Single-layout sprite configurations, loaded as WidgetConfig rather than as images.
	 */
	public static final AssetRequest
		horsesSprites, ludoSprites, chessSprites, reversiSprites, draughtsSprites, checkersSprites, chineseCheckersSprites,
		nineMensMorrisSprites, connectFourSprites, ticTacToeSprites, board5x5Sprites, board7x7Sprites, gameOfGooseSprites,
		shutTheBox9Sprites, shutTheBox12Sprites, backgammonSprites, backgammonVideauSprites, baghBandiSprites,
		awaleSprites, klotskiSprites;

	public static final AssetRequest// Others
		puckTexture, mastermindSprites, klotski1Sprites, klotski2HSprites, klotski2VSprites, klotski4Sprites;

	static {

		// Trilinear filtering with edges clamped on both axes, used for icons, dice, puck, gamebox
		// and the cherry texture. The same instance is handed to each of those requests, so
		// changing a field here changes them all.
		TextureParameter
				tmLinear = new TextureParameter();
		// MipMapLinearLinear minification samples between mipmap levels, so the mipmaps must be
		// generated or minified textures have no levels to sample.
		tmLinear.genMipMaps = true;
		tmLinear.magFilter = TextureFilter.Linear;
		// Clamping keeps the sampler from wrapping around and pulling texels from the opposite
		// edge into the border.
		tmLinear.wrapV = TextureWrap.ClampToEdge;
		tmLinear.wrapU = TextureWrap.ClampToEdge;
		tmLinear.minFilter = TextureFilter.MipMapLinearLinear;

		// Shared by the wood, background and dice-roller-back textures. It differs from tmLinear
		// in wrapV only.
		final TextureParameter
				tmRepeat = new TextureParameter();
		tmRepeat.genMipMaps = true;
		tmRepeat.magFilter = TextureFilter.Linear;
		// Repeat on V lets these textures tile vertically when texture coordinates exceed the 0 to
		// 1 range, while U stays clamped.
		tmRepeat.wrapV = TextureWrap.Repeat;
		tmRepeat.wrapU = TextureWrap.ClampToEdge;
		tmRepeat.minFilter = TextureFilter.MipMapLinearLinear;

		// Where a field is assigned twice in this block, the later assignment is the one kept. The
		// parameter therefore ends with wrapU ClampToEdge, wrapV Repeat, minFilter
		// MipMapLinearLinear and mipmaps generated.
		final TextureParameter
				tmLinearRepeat = new TextureParameter();
		tmLinearRepeat.wrapU = TextureWrap.ClampToEdge;
		tmLinearRepeat.minFilter = TextureFilter.Linear;
		tmLinearRepeat.wrapV = TextureWrap.Repeat;
		tmLinearRepeat.magFilter = TextureFilter.MipMap;
		tmLinearRepeat.genMipMaps = true;
		tmLinearRepeat.wrapU = TextureWrap.ClampToEdge;
		tmLinearRepeat.minFilter = TextureFilter.MipMapLinearLinear;

		// Configuration
		skin = new AssetRequest("graphics/skin.json", Skin.class, null);

		// Atlas
		uiAtlas = new AssetRequest("graphics/ui.atlas", TextureAtlas.class, null);
		// Atlases take no loader parameter; the filtering of their pages comes from the atlas file
		// itself.
		phoneAtlas = new AssetRequest("graphics/phone.atlas", TextureAtlas.class, null);
		pawnAtlas = new AssetRequest("graphics/pawn.atlas", TextureAtlas.class, null);

		// Images
		appIcon = new AssetRequest("graphics/icon-app.png", Texture.class, tmLinear);

		// Shaders
		grayscaleShader = new AssetRequest("shaders/grayscale", ShaderProgram.class, null);

		// With the libGDX shader loader, an extensionless base name such as this one resolves to a
		// pair of vertex and fragment files sharing the name.
		highlightShader = new AssetRequest("shaders/highlight", ShaderProgram.class, null);

		pressedShader = new AssetRequest("shaders/pressed", ShaderProgram.class, null);

		// Unlike the neighbouring shaders, this one and cardShader pass an IndexedMask instead of
		// null, with arguments 0 and 1 respectively.
		fontDistanceShader = new AssetRequest("shaders/font.distance", ShaderProgram.class, new IndexedMask(0));

		// Others graphics
		blackCherryTexture = new AssetRequest("graphics/black_cherry.jpg", Texture.class, tmLinear);
		// These four textures and diceRollerBackTexture share tmRepeat, so they can tile
		// vertically.
		deskWoodTexture = new AssetRequest("graphics/desk-wood.jpg", Texture.class, tmRepeat);
		darkWoodTexture = new AssetRequest("graphics/dark-wood.jpg", Texture.class, tmRepeat);
		backgroundSwirlTexture = new AssetRequest("graphics/background-swirl.png", Texture.class, tmRepeat);
		backgroundCarpetTexture = new AssetRequest("graphics/background-carpet.png", Texture.class, tmRepeat);

		backPatternShader = new AssetRequest("shaders/back.pattern", ShaderProgram.class, null);
		backPatternDimShader = new AssetRequest("shaders/back.pattern.dim", ShaderProgram.class, null);

		backImageDimShader = new AssetRequest("shaders/back.image.dim", ShaderProgram.class, null);

		// Dice
		dice6Model = new AssetRequest("models/dice-6.g3db", Model.class, null);
		// The dice model and its texture are separate requests; the model loads without a
		// parameter while its texture uses tmLinear.
		diceTexture = new AssetRequest("graphics/dice.png", Texture.class, tmLinear);

		diceBoardModel = new AssetRequest("models/dice-board-1.g3db", Model.class, null);

		diceRollerBackTexture = new AssetRequest("graphics/dice-roller-back.png", Texture.class, tmRepeat);

		// Cards
		cardsAtlas = new AssetRequest("graphics/cards.atlas", TextureAtlas.class, null);

		// The card atlas and the card shader are independent requests, so each has to be requested
		// on its own where cards are drawn.
		cardShader = new AssetRequest("shaders/card", ShaderProgram.class, new IndexedMask(1));

		// Mahjong sprites
		mahjongAtlas = new AssetRequest("graphics/mahjong.atlas", TextureAtlas.class, null);

		// Domino atlas
		dominoAtlas = new AssetRequest("graphics/domino.atlas", TextureAtlas.class, null);

		// Game box
		gameboxModel = new AssetRequest("models/gamebox.g3db", Model.class, null);
		gameboxTexture = new AssetRequest("graphics/gamebox.png", Texture.class, tmLinear);

		// The gamebox rendering uses three shaders, one for the box and two for the icon and title
		// overlays, alongside gameboxModel and gameboxTexture.
		gameboxShader = new AssetRequest("shaders/gamebox", ShaderProgram.class, null);
		gameboxOverlayIconShader = new AssetRequest("shaders/gamebox.overlay.icon", ShaderProgram.class, null);
		gameboxOverlayTitleShader = new AssetRequest("shaders/gamebox.overlay.title", ShaderProgram.class, null);

		// Sounds

		clickSound = new AssetRequest("sounds/click.ogg", Sound.class, null);
		// Every effect is a short .ogg loaded as Sound, with no parameter.
		flipCardSound = new AssetRequest("sounds/flipcard.ogg", Sound.class, null);
		moveCardSound = new AssetRequest("sounds/movecard.ogg", Sound.class, null);
		bellSound = new AssetRequest("sounds/bell.ogg", Sound.class, null);
		bassSound = new AssetRequest("sounds/bass.ogg", Sound.class, null);
		success1Sound = new AssetRequest("sounds/success-1.ogg", Sound.class, null);
		success2Sound = new AssetRequest("sounds/success-2.ogg", Sound.class, null);
		// The field name and the file name are spelled differently here; the path has to match the
		// file on disk exactly.
		swooshSound = new AssetRequest("sounds/swosh.ogg", Sound.class, null);
		errorSound = new AssetRequest("sounds/error.ogg", Sound.class, null);
		undoSound = new AssetRequest("sounds/undo.ogg", Sound.class, null);
		redoSound = new AssetRequest("sounds/redo.ogg", Sound.class, null);
		diceRollSound = new AssetRequest("sounds/diceroll.ogg", Sound.class, null);
		explosionSound = new AssetRequest("sounds/explosion.ogg", Sound.class, null);
		explosionWaterSound = new AssetRequest("sounds/explosion-water.ogg", Sound.class, null);
		flyingMissileSound = new AssetRequest("sounds/flying-missile.ogg", Sound.class, null);
		bonusSound = new AssetRequest("sounds/bonus.ogg", Sound.class, null);
		malusSound = new AssetRequest("sounds/malus.ogg", Sound.class, null);

		// The single background track uses Music, which libGDX streams instead of fully decoding
		// into memory like Sound.
		musicTrack = new AssetRequest("sounds/music.ogg", Music.class, null);

		// Squares 4x3 model sprites
		squaresSprites = new AssetRequest[]{
				new AssetRequest("sprites/squares-4x3-mini.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/squares-4x3-small.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/squares-4x3-medium.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/squares-4x3-large.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/squares-4x3-xlarge.spr", WidgetConfig.class, null)
		};

		// Puck texture
		puckTexture = new AssetRequest("graphics/puck.png", Texture.class, tmLinear);

		// Air hockey sprites
		airHockeySprites = new AssetRequest[]{
				new AssetRequest("sprites/air-hockey-4x3.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/air-hockey-16x10.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/air-hockey-16x9.spr", WidgetConfig.class, null)
		};

		// Passe-trappe sprites
		passeTrappeSprites = new AssetRequest[]{
				new AssetRequest("sprites/passe-trappe-4x3.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/passe-trappe-16x10.spr", WidgetConfig.class, null)
		};

		// Chess atlas
		chessAtlas = new AssetRequest("graphics/chess.atlas", TextureAtlas.class, null);

		// Horses - Ludo sprites
		horsesSprites = new AssetRequest("sprites/horses.spr", WidgetConfig.class, null);
		// Horses and Ludo get separate layout files, though the comment above groups them.
		ludoSprites = new AssetRequest("sprites/ludo.spr", WidgetConfig.class, null);

		// Chess sprites
		chessBoardAtlas = new AssetRequest("graphics/chess.atlas", TextureAtlas.class, null);
		// chessBoardAtlas above uses the same path as chessAtlas, so both fields describe the same
		// atlas file.
		chessSprites = new AssetRequest("sprites/chess.spr", WidgetConfig.class, null);

		// Reversi
		reversiAtlas = new AssetRequest("graphics/reversi.atlas", TextureAtlas.class, null);
		reversiSprites = new AssetRequest("sprites/reversi.spr", WidgetConfig.class, null);

		// Draughts
		draughtsAtlas = new AssetRequest("graphics/draughts.atlas", TextureAtlas.class, null);
		draughtsSprites = new AssetRequest("sprites/draughts.spr", WidgetConfig.class, null);
		// Checkers, Chinese checkers and Nine Men's Morris layouts are grouped under Draughts but
		// have no atlas of their own declared here.
		checkersSprites = new AssetRequest("sprites/checkers.spr", WidgetConfig.class, null);
		chineseCheckersSprites = new AssetRequest("sprites/chinese-checkers.spr", WidgetConfig.class, null);
		nineMensMorrisSprites = new AssetRequest("sprites/nine.mens.morris.spr", WidgetConfig.class, null);

		// Mastermind
		mastermindSprites = new AssetRequest("sprites/mastermind.spr", WidgetConfig.class, null);

		// Connect four
		connectFourAtlas = new AssetRequest("graphics/connect4.atlas", TextureAtlas.class, null);
		connectFourSprites = new AssetRequest("sprites/connect-four.spr", WidgetConfig.class, null);

		// Tic Tac Toe
		ticTacToeAtlas = new AssetRequest("graphics/tictactoe.atlas", TextureAtlas.class, null);
		ticTacToeSprites = new AssetRequest("sprites/tic-tac-toe.spr", WidgetConfig.class, null);

		// Boards
		board5x5Sprites = new AssetRequest("sprites/board-5x5.spr", WidgetConfig.class, null);
		board7x7Sprites = new AssetRequest("sprites/board-7x7.spr", WidgetConfig.class, null);

		// Solitaire sprites
		solitaireSprites = new AssetRequest[]{
				new AssetRequest("sprites/solitaire-0.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/solitaire-1.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/solitaire-2.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/solitaire-3.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/solitaire-4.spr", WidgetConfig.class, null)
		};

		// Snakes and ladders sprites
		snakesAndLaddersSprites = new AssetRequest[]{
				new AssetRequest("sprites/snakes.n.ladders.4.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/snakes.n.ladders.1.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/snakes.n.ladders.3.spr", WidgetConfig.class, null),
				new AssetRequest("sprites/snakes.n.ladders.2.spr", WidgetConfig.class, null)
		};

		// Game of goose
		gameOfGooseSprites = new AssetRequest("sprites/game.of.goose.spr", WidgetConfig.class, null);

		// Battleship
		battleshipAtlas = new AssetRequest("graphics/battleship.atlas", TextureAtlas.class, null);

		// Sudoku
		sudokuAtlas = new AssetRequest("graphics/sudoku.atlas", TextureAtlas.class, null);

		// Minesweeper
		minesweeperAtlas = new AssetRequest("graphics/minesweeper.atlas", TextureAtlas.class, null);

		// Shut The Box
		shutTheBox9Sprites = new AssetRequest("sprites/shut.the.box.9.spr", WidgetConfig.class, null);
		// Two variants of Shut The Box, held in separate fields rather than in an array, so
		// callers choose by field.
		shutTheBox12Sprites = new AssetRequest("sprites/shut.the.box.12.spr", WidgetConfig.class, null);

		// Backgammon sprites
		backgammonSprites = new AssetRequest("sprites/backgammon.spr", WidgetConfig.class, null);
		// Bagh Bandi is declared with the backgammon layouts but loads its own file.
		backgammonVideauSprites = new AssetRequest("sprites/backgammon.videau.spr", WidgetConfig.class, null);
		baghBandiSprites = new AssetRequest("sprites/bagh-bandi.spr", WidgetConfig.class, null);

		// Mancala
		awaleSprites = new AssetRequest("sprites/awale.spr", WidgetConfig.class, null);

		// Klotski
		klotskiSprites = new AssetRequest("sprites/klotski.spr", WidgetConfig.class, null);
		// These four piece layouts are declared under "Others", apart from klotskiSprites, and
		// each loads its own file.
		klotski1Sprites = new AssetRequest("sprites/klotski-1.spr", WidgetConfig.class, null);
		klotski2HSprites = new AssetRequest("sprites/klotski-2H.spr", WidgetConfig.class, null);
		klotski2VSprites = new AssetRequest("sprites/klotski-2V.spr", WidgetConfig.class, null);
		klotski4Sprites = new AssetRequest("sprites/klotski-4.spr", WidgetConfig.class, null);
	}

	/**
	 * Builds a fresh texture request for an icon, turning each dot in the name into a hyphen to
	 * form the file name. For example "chess.board" gives "graphics/icon-chess-board.png". A null
	 * name throws NullPointerException at replaceAll.
	 */
	public static AssetRequest iconAsset(String name) {
		final TextureParameter
				tm = new TextureParameter();
		// A new TextureParameter per call, with the same settings as tmLinear. It is built here
		// because tmLinear is local to the static initializer and cannot be reached from this
		// method.
		tm.genMipMaps = true;
		tm.magFilter = TextureFilter.Linear;
		tm.wrapV = TextureWrap.ClampToEdge;
		tm.wrapU = TextureWrap.ClampToEdge;
		tm.minFilter = TextureFilter.MipMapLinearLinear;

		// replaceAll takes a regular expression, so the dot is escaped; an unescaped "." would
		// match every character and replace the whole name with hyphens.
		return new AssetRequest("graphics/icon-" +
						name.replaceAll("\\.", "-") +
						".png",
				Texture.class, tm);

	}

}
