/*
 * Board screen for a track game that builds its pawn actors and layered board graphics from one
 * sprite set. The constructor stores the sprite set and frames, then calls initBoard.
 * createBoardView returns a PegLayout bound to this screen. createPawnActor tints each pawn by its
 * player colour and gives it a small central hit square. addBoardActors stacks a padded shadow,
 * the board mesh, a colour layer chosen by seat direction, and the overlays.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.games.PawnGame;
import app.game.ChainNode;
import app.game.GameSetup;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

public final class TrackBoardScreen extends AbstractGameBoard {
    public final WidgetConfig spriteSet;
    public final AtlasRegion pawnFrame;
    public final AtlasRegion slotFrame;

    public TrackBoardScreen(PawnGame ludo,
                            SoundManager soundManager,
                            WidgetConfig spriteSet,
                            AtlasRegion pawn_frame, AtlasRegion slot_frame,
                            Table properties,
                            Label.LabelStyle defaultMsgLabelStyle,
                            ShaderProgram blurShaderProgram,
                            Drawable lightDrawable, Label.LabelStyle lightLabelStyle,
                            Drawable darkDrawable, AssetRequest clickSound,
                            AssetRequest errorSound, AssetRequest rollSound,
                            String rollText, Drawable rollIcon,
                            Label.LabelStyle counterStyle, SkinSpec skinSpec) {
        super(ludo, soundManager, slot_frame, properties, defaultMsgLabelStyle,
                blurShaderProgram, lightDrawable, lightLabelStyle, darkDrawable,
                clickSound, errorSound, rollSound, rollText,
                rollIcon, counterStyle, skinSpec);
        this.spriteSet = spriteSet;
        this.pawnFrame = pawn_frame;
        this.slotFrame = slot_frame;
        // Called only after the fields are set, because createPawnActor and addBoardActors read
        // spriteSet, pawnFrame and slotFrame.
        initBoard();
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        return new PegLayout(this);
    }

    @Override
    public final PawnActor createPawnActor(ChainNode pawn) {
        ActorFactory a = new ActorFactory(pawn, this, slotFrame, 0);
        float hw = pawnFrame.originalWidth * 0.5f * 0.7f;
        float hh = pawnFrame.originalHeight * 0.5f * 0.7f;
        // pawn.value >> 3 selects the colour, so values 16 to 23 all use colour 2.
        a.setColor(((PawnGame) world).spec.getColor(pawn.value >> 3));
        // The hit square spans 35% to 65% of the pawn frame on each axis. A 100 by 100 frame gives
        // corners (35,35) and (65,65).
        float[] vertices = {hw, hh, hw + pawnFrame.originalWidth * 0.3f, hh, hw + pawnFrame.originalWidth * 0.3f, hh + pawnFrame.originalHeight * 0.3f, hw, hh + pawnFrame.originalHeight * 0.3f};
        a.hitPolygon = new Polygon(vertices);
        return a;
    }

    @Override
    public final void addBoardActors(Group root) {
        PaddedQuadActor shadow = new PaddedQuadActor(-49f);
        shadow.setPadding(48f);
        root.addActor(shadow);

        Actor bg = new BoardWidget2(new MeshCardSprite(spriteSet, new String[] {"board"}));
        // The root is sized from the board sprite, not from the shadow.
        root.setSize(bg.getWidth(), bg.getHeight());
        root.addActor(bg);

        BoardWidget2 colors;
        GameSetup setup = ((PawnGame) world).spec;
        // Counter-clockwise colours only when the seat angles, taken from the first seat, rise strictly within one turn
        boolean cw = true;
        // Two-player setups always use the clockwise colours. With one player the loop never runs,
        // and the counter-clockwise colours are chosen.
        if (setup.players.size != 2) {
            FloatArray angles = setup.positions;
            float first = angles.get(0);
            float previous = 0f;
            cw = false;
            for (int i = 1; i < setup.players.size; i++) {
                float delta = angles.get(i) - first;
                // Seats at 0, 90, 180, 270 give deltas 90, 180, 270, each one rising, so ccw is
                // chosen. Seats at 0, 270, 180, 90 stop at 180 <= 270 and pick cw. Because
                // previous starts at 0, a seat at or below the first seat's angle also picks cw.
                if (previous >= delta || delta >= 360f) {
                    cw = true;
                    break;
                }
                previous = delta;
            }
        }
        if (cw) {
            colors = new BoardWidget2(new MeshCardSprite(spriteSet, new String[] {"colors-cw"}));
        } else {
            colors = new BoardWidget2(new MeshCardSprite(spriteSet, new String[] {"colors-ccw"}));
        }
        // Added after the board and before the overlays, so scene2d draws the colours above the
        // board and beneath the overlays.
        root.addActor(colors);

        Actor overlays = new BoardWidget2(new MeshCardSprite(spriteSet, new String[] {"overlays"}));
        root.addActor(overlays);
    }
}
