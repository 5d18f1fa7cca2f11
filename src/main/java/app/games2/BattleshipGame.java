/*
 * Registers the "battleship" game with the shared screen factory and builds its pieces. The
 * constructor passes two asset definitions: an empty one and one listing the atlas, sounds and
 * shader that the board view reads back later. createGame makes a BattleshipState, restored from a
 * saved int array when one is given. createWidget narrows the view bounds of the inherited widget.
 * createView builds a shuffle button and label and hands them, with looked-up assets, styles,
 * sounds and localized strings, to BattleshipBoardWidget. createExtras supplies a tinted
 * background actor.
 */
package app.games2;

import static app.game2.GameAssets.battleshipAtlas;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.explosionSound;
import static app.game2.GameAssets.flyingMissileSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.explosionWaterSound;
import static app.game2.GameAssets.moveCardSound;
import static app.game2.GameAssets.skin;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.BattleshipState;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import org.welvidex.bgl.ui.games.BattleshipBoardWidget;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class BattleshipGame extends GameScreenFactory
{
    public BattleshipGame(GameScreen context) {
        // createView fetches battleshipAtlas and fontDistanceShader from context.assets by
        // fileName and type, so they must stay in this list for those lookups to find them.
        super(context, "battleship",
                new GameDefinition(new AssetRequest[] {
                }, 6),
                new GameDefinition(new AssetRequest[] {
                        battleshipAtlas,
                        moveCardSound,
                        explosionSound,
                        explosionWaterSound,
                        flyingMissileSound,
                        fontDistanceShader,
                        errorSound
                }, 6));
    }

    @Override
    public AnimatedGroup createWidget(SyncState gs) {
        // The cast means any SyncState other than a BattleshipState fails here with a
        // ClassCastException.
        AnimatedGroup root = super.createWidget((BattleshipState) gs);
        // Slot 2 gets a rectangle at x 2, y 128, with width 4 and height 2 * 64 + 2 = 130.
        root.layout.setViewBounds(2, new Rectangle(2, 128, 4, 2 * 64 + 2));
        return root;
    }

    @Override
    public final SyncState createGame(GameSetup opts, int[] state) {
        SyncState g = new BattleshipState(opts);
        // A null array means a fresh game; otherwise the saved values are loaded into the new
        // state with the flags false, true, true.
        if (state != null) {
            g.load(state, false, true, true);
        }
        return g;
    }

    @Override
    public final ZoomControl createView(SyncState gs) {
        var dg = (BattleshipState) gs;

        // okIcon and background are built here and handed to the board widget as finished actors.
        Table okIcon = WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-ok", "done");
        var background = new Table((Skin) context.assets.get(skin.fileName, skin.type));
        // Shuffle button made of two opposed arrow icons
        {
            var btn = new ShaderToggleButton(context.assets);

            var icon = ((Skin) context.assets.get(skin.fileName, skin.type)).getDrawable("icon-back");
            var iconActor = new Image(icon);
            iconActor.setSize(64, 64);
            iconActor.setPosition(6, 10);
            btn.addActor(iconActor);

            var icon2 = ((Skin) context.assets.get(skin.fileName, skin.type)).getDrawable("icon-back");
            var iconActor2 = new Image(icon2);
            iconActor2.setRotation(180);
            iconActor2.setSize(64, 64);
            // setOrigin(Align.center) uses the current size, so it must come after setSize(64,
            // 64); the 180 degree turn then pivots on the icon's center and not its corner.
            iconActor2.setOrigin(Align.center);
            // The two icons are offset by (6, 10) and (-6, -10), so the upright and flipped arrows
            // sit diagonally apart inside the button.
            iconActor2.setPosition(-6, -10);
            btn.addActor(iconActor2);

            // The button cell is fixed at 64 and the row is closed, so the shuffle label below
            // lands on its own row.
            background
                    .add(btn)
                    .size(64)
                    .row();
        }
        background.add(new PixelSnapLabel(context.strings.get("battleship.shuffle"), background.getSkin()));
        // pack sizes the table to its button and label before the board widget receives it.
        background.pack();
        // The arguments are positional, so their order must match the BattleshipBoardWidget
        // constructor exactly.
        return new BattleshipBoardWidget(
                dg,
                context.sounds,
                (TextureAtlas) context.assets.get(battleshipAtlas.fileName, battleshipAtlas.type),
                context.skin.get("russo-32", Label.LabelStyle.class),
                context.skin.get("russo-14", Label.LabelStyle.class),
                (ShaderProgram) context.assets.get(fontDistanceShader.fileName, fontDistanceShader.type),
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                moveCardSound, flyingMissileSound,
                explosionSound, explosionWaterSound,
                errorSound,
                context.strings.get("battleship.place"),
                context.strings.get("battleship.place.sub"),
                context.strings.get("battleship.wait"),
                okIcon, background);
    }

    @Override
    public Actor createExtras() {
        var rules = new GradientBackground(this);
        // The actor's color is set to r 0, g 0.05, b 0.3, fully opaque.
        rules.getColor().set(0,0.05f,0.3f,1);
        return rules;
    }
}
