/*
 * Draws or positions its children in one of two ways, chosen by the constructor. In mode 0, draw
 * clips the children to a fixed rectangle using the scissor stack. In mode 1, act lays out three
 * children against two cells of a table picked by the game settings' minPlayers and maxPlayers. In
 * any other mode it behaves as a plain Group.
 */
package org.welvidex.bgl.ui.widgets;

import app.carousel.MenuScreen;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import app.game2.GameScreen;
import app.game2.GameSettings;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class ClipGroup extends Group {

    /**
     * 1 comes from the menu constructor and 0 from the rectangle constructor. act only acts on 1
     * and draw only acts on 0.
     */
    public final int mode;
    // mode 0: scissor rectangle, mode 1: menu screen
    public final Object scissorsOrScreen;
    // mode 0: clip bounds, mode 1: table of player counts
    public final Object boundsOrTable;


    public ClipGroup(MenuScreen menu_screen, Table table) {
        super();
        this.mode = 1;
        this.scissorsOrScreen = menu_screen;
        this.boundsOrTable = table;
    }

    public ClipGroup(Rectangle clip_target) {
        super();
        this.mode = 0;
        scissorsOrScreen = new Rectangle();
        boundsOrTable = new Rectangle();
        ((Rectangle) boundsOrTable).set(clip_target);
    }

    @Override
    public final void act(float delta) {
        switch (mode) {
            case 1:
                super.act(delta);
                MenuScreen menuScreen = ((MenuScreen) scissorsOrScreen);
                // menuScreen.params must be a GameScreen, or this cast throws.
                final GameSettings prefs = ((GameScreen) menuScreen.params).settings;
                int min_players = prefs.minPlayers;
                int max_players = prefs.maxPlayers;
                // 8 = left edge, 16 = right edge
                float min_x = ((Table) boundsOrTable).getChildren().get(min_players).getX(8);
                float max_x = ((Table) boundsOrTable).getChildren().get(max_players).getX(16);
                // This needs at least three children. With min_x 10 and max_x 50, child 0 spans x
                // 10 to 50 and y -4 to 4. Child 1 is centred at (14, 4) and child 2 at (50, -4).
                getChildren().get(1).setPosition(4 + min_x, 4 + 0, Align.center);
                getChildren().get(2).setPosition(max_x, 0 - 4, Align.center);
                getChildren().get(0).setBounds(min_x, 0 - 4, max_x - min_x, 8);
                break;
            default:
                super.act(delta);
                break;
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        switch (mode) {
            case 0:
                // The flush sends earlier batched draws out before the scissor is pushed, so they
                // are not clipped. The flush after the children makes sure their draws are clipped
                // before the pop.
                batch.flush();
                final Stage stage = getStage();
                final Rectangle bounds = ((Rectangle) this.boundsOrTable);
                final Rectangle scissors = ((Rectangle) this.scissorsOrScreen);
                stage.calculateScissors(bounds, scissors);
                // pushScissors returns false for an empty clip area, and then the children are not
                // drawn at all.
                if (ScissorStack.pushScissors(scissors)) {
                    super.draw(batch, parentAlpha);
                    batch.flush();
                    ScissorStack.popScissors();
                }
                break;
            default:
                super.draw(batch, parentAlpha);
                break;
        }
    }


}
