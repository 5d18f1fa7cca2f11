/*
 * Draws a grid board with explosion effects on flagged cells, a score bar beside or below the
 * board, and pinch zoom over the board layer. The constructor loads the "explosion-small" atlas
 * frames, starts a repeating refresh task, registers this board on the world's cells, and builds
 * the board renderer, HUD and effects group; dispose removes the listener and cancels the task.
 * onChanged adds a fading explosion for each reported flagged cell, staggered by spawnDelay, which
 * act resets every frame. start sets off explosions over flagged bomb cells while stage is 0, and
 * computeBounds, invalidateLayout and layout size the view and place the score bar by screen
 * orientation.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.IntChangeListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import app.games.MinesweeperGame2;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.games2.TrainBoard;

public abstract class AbstractExplosionBoard extends AnimatedGroup implements IntChangeListener {
    public static final int DEFAULT_INDEX = 0;

    public final WidgetGroup effectsGroup;
    public final BoardRenderer board;
    public final MinesweeperHud scoreBar;
    /**
     * Set in the constructor to world width / 9, so a 9-wide board gives 1.0 and an 18-wide one
     * 2.0; layout uses it for the score bar height in portrait.
     */
    public float scale = 1.0F;
    public final Drawable cornerTexture;
    public final Drawable explosionTexture;
    public final Drawable pileTexture;
    public final Drawable emptyTexture;
    public final Drawable highlightTexture;
    public final Drawable pileBackground;
    public final ShaderProgram fontShader;
    public final Label.LabelStyle titleStyle;
    public final Label.LabelStyle scoreStyle;
    public final AssetRequest soundClick;
    public final AssetRequest soundAlert;
    public final AssetRequest soundEnd;
    public final Timer.Task spawnTask;
    public final Array<Drawable> explosionSprites;
    public boolean paused2 = false;
    /**
     * Delay in seconds given to the next explosion from onChanged; it grows with each one and is
     * reset to zero in act.
     */
    public float spawnDelay = 0.0F;
    /**
     * In landscape, true puts the score bar at the right edge and false at the left, and
     * computeBounds moves the content left only in the false case.
     */
    public boolean alignRight = true;

    public AbstractExplosionBoard(MinesweeperGame2 world, SoundManager soundManager, SpriteDrawable cornerTile, SpriteDrawable explosionTile, 
        SpriteDrawable pileTile, SpriteDrawable emptyCellTile, SpriteDrawable highlightTile, Drawable background, TextureAtlas pm,
                                  Label.LabelStyle titleStyle, Label.LabelStyle scoreStyle, ShaderProgram fontShader,
                                  AssetRequest soundClick, AssetRequest soundAlert, AssetRequest soundEnd, 
                                  AssetRequest clip) {
        super(world, soundManager, clip);

        this.cornerTexture = cornerTile;
        this.explosionTexture = explosionTile;
        this.pileTexture = pileTile;
        this.emptyTexture = emptyCellTile;
        this.highlightTexture = highlightTile;
        this.pileBackground = background;
        this.fontShader = fontShader;
        this.titleStyle = titleStyle;
        this.scoreStyle = scoreStyle;
        this.soundClick = soundClick;
        this.soundAlert = soundAlert;
        this.soundEnd = soundEnd;
        Timer.Task refresh = new RefreshTask();
        // The first run comes after half a second and then one every second, until dispose cancels
        // the task.
        this.spawnTask = Timer.schedule(refresh, 0.5F, 1.0F);
        this.explosionSprites = new Array();

        // Every indexed region with this name is wrapped in its own SpriteDrawable, in the order
        // findRegions returns them.
        Array<AtlasRegion> regions = pm.findRegions("explosion-small");
        for(int i = 0, n = regions.size; i < n; ++i) {
            this.explosionSprites.add(new SpriteDrawable(new com.badlogic.gdx.graphics.g2d.Sprite(regions.get(i))));
        }

        this.scale = ((MinesweeperGame2) this.world).width / 9.0F;
        // Cell changes now arrive at onChanged; dispose removes this listener, which keeps the
        // world from holding a disposed board.
        world.cells.addListener(this);
        // Subclasses must be TrainBoard; any other subclass fails this cast.
        TrainBoard screen = (TrainBoard) this;
        this.board = new BoardRenderer(screen);
        this.board.addListener(new BoardClickListener(screen));
        this.scoreBar = new MinesweeperHud(screen);
        this.effectsGroup = new WidgetGroup();
        // A square of width * 48 units on each side (432 for a 9-wide world), drawn below the
        // board in the same group.
        PaddedQuadActor columnsFill = new PaddedQuadActor(0.0F);
        columnsFill.parentRelative = false;
        int width = ((MinesweeperGame2) this.world).width;
        columnsFill.setSize(width * 48, width * 48);
        this.effectsGroup.addActor(columnsFill);
        this.effectsGroup.addActor(this.board);
        // The effects group is view 0 of the layout, so effects move and scale with the board.
        this.layout.addView(0, this.effectsGroup);
        this.addActor(this.effectsGroup);
        this.addActor(this.scoreBar);
        PinchZoomListener selection = new PinchZoomListener();
        // Pinch zoom acts on the effects group, so the board and its explosions zoom together.
        selection.attach(this.effectsGroup, this.layout);
        this.addListener(new DeselectClickListener(screen));
    }

    @Override
    public final void onChanged(int index) {
        // An index of -1 names no cell and is ignored.
        if (index == -1) return;
        
        // The flat index splits into row and column: with width 9, index 20 gives row 2, column 2.
        int rawOffset = index / ((MinesweeperGame2) this.world).width;
        int lineOffset = index % ((MinesweeperGame2) this.world).width;
        if (((MinesweeperGame2) this.world).isFlagged(rawOffset, lineOffset)) {
            Actor explosionVfx = new Image(this.explosionTexture);
            // Waits the current stagger, fades out over 0.1 s, then removes itself, so no spent
            // images stay in the group.
            explosionVfx.addAction(Actions.sequence(Actions.delay(this.spawnDelay), Actions.fadeOut(0.1F), Actions.removeActor()));
            explosionVfx.setSize(48.0F, 48.0F);
            // Cells are 48 units square; the column sets x and the row sets y, both from the
            // board's origin.
            explosionVfx.setPosition(this.board.getX() + (float) lineOffset * 48, this.board.getY() + (float) rawOffset * 48);
            this.effectsGroup.addActor(explosionVfx);
            // Each further flagged change before the next act starts 0.0125 s later: the first at
            // 0, the second at 0.0125, the third at 0.025.
            this.spawnDelay += 0.0125F;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The reset comes after super.act, so changes that arrive between two frames are staggered
        // as one batch.
        this.spawnDelay = 0.0F;
    }

    @Override
    public final void dispose() {
        ((MinesweeperGame2) this.world).cells.removeListener(this);
        this.spawnTask.cancel();
        super.dispose();
    }

    @Override
    public final void start() {
        MinesweeperGame2 state = (MinesweeperGame2) this.world;
        // Nothing happens unless the world's stage is 0.
        if (state.stage == 0) {
            this.soundManager.playSound(this.soundClick);

            for(int ix = 0; ix < state.width; ++ix) {
                for(int iy = 0; iy < state.height; ++iy) {
                    // Coordinates go row first, as in onChanged: iy is the row and ix the column.
                    if (state.isFlagged(iy, ix) && state.hasBomb(iy, ix)) {
                        Actor explosionVfx = new Image(this.explosionTexture);
                        // This cell flash has no delay and fades over 0.5 s before it is removed.
                        explosionVfx.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.removeActor()));
                        explosionVfx.setSize(48.0F, 48.0F);
                        explosionVfx.setPosition(this.board.getX() + (float) ix * 48, this.board.getY() + (float) iy * 48);
                        this.effectsGroup.addActor(explosionVfx);
                        Actor explosionGroup = new FrameSequenceImage(this);
                        explosionGroup.addAction(Actions.rotateBy(MathUtils.random(-10.0F, 10.0F), 2.0F));
                        explosionGroup.setScale(1.5F);
                        explosionGroup.setSize(128.0F, 128.0F);
                        explosionGroup.setOrigin(Align.center);
                        explosionGroup.setRotation(MathUtils.random(360.0F));
                        // The 128-unit actor, drawn at scale 1.5, is centred on the cell centre
                        // (ix * 48 + 24), starts at a random angle and turns by up to 10 degrees
                        // either way over 2 s.
                        explosionGroup.setPosition((float) ix * 48 + 24.0F + this.board.getX(), (float) iy * 48 + 24.0F + this.board.getY(), Align.center);
                        this.effectsGroup.addActor(explosionGroup);
                        this.animation.increment();
                    }
                }
            }
        }
    }

    @Override
    public final void computeBounds(Rectangle bounds) {
        float columns = this.board.getWidth();
        float rows = this.board.getHeight();
        bounds.set(0.0F, 0.0F, columns, rows);
        // The extra room for the score bar grows with world width: width 9 gives 1.0 and width 24
        // gives 2.0.
        float s = 1.0F + (float) (((MinesweeperGame2) this.world).width - 9) / 15.0F;
        float scoreWidth = 0.0F;
        float scoreHeight = 0.0F;
        float scoreDx;
        float scoreDy;
        // Landscape adds 144 * s of width for a side bar; portrait adds 120 * s of height and
        // moves the origin down by the same amount for a bar under the board.
        if (this.getWidth() > this.getHeight()) {
            // With a left bar the bounds start 144 * s left of the board; with a right bar x stays
            // at 0 and only the width grows.
            scoreDx = this.alignRight ? 0.0F : 144.0F * s;
            scoreDy = 0.0F;
            scoreWidth = 144.0F * s;
            scoreHeight = 0.0F;
        } else {
            scoreDx = 0.0F;
            scoreDy = 120.0F * s;
            scoreHeight = 120.0F * s;
        }

        bounds.x -= scoreDx;
        bounds.y -= scoreDy;
        bounds.width += scoreWidth;
        bounds.height += scoreHeight;
    }

    @Override
    public final void layout() {
        // Bounds are computed before the layout recalculates, so fitScale comes from the current
        // board and bar size.
        this.invalidateLayout();
        this.layout.updateViews();
        this.layout.recalculate();
        // This local value is the layout's fit scale and hides the field of the same name.
        float scale = this.layout.fitScale;
        this.scoreBar.setScale(scale);
        if (this.getWidth() > this.getHeight()) {
            // In landscape the bar is as wide as the mines label plus 8 and as tall as the board.
            this.scoreBar.setSize(this.scoreBar.minesLabel.getPrefWidth() + 8.0F, this.board.getHeight());
            if (this.alignRight) {
                // The bar is anchored to the matching screen edge, 16 units in.
                this.scoreBar.setOrigin(Align.right);
                this.scoreBar.setPosition(this.getWidth() - 16.0F, this.getHeight() / 2.0F, Align.right);
            } else {
                this.scoreBar.setOrigin(Align.left);
                this.scoreBar.setPosition(16.0F, this.getHeight() / 2.0F, Align.left);
            }
        } else {
            // In portrait the bar is as wide as the board and 96 * scale tall: 96 at scale 1.
            this.scoreBar.setSize(this.board.getWidth(), this.scale * 64.0F * 1.5F);
            this.scoreBar.setOrigin(Align.bottom);
            // The bar is centred across the screen, with its bottom edge 24 units above the
            // bottom.
            this.scoreBar.setPosition(this.getWidth() / 2.0F, 24.0F, Align.bottom);
        }

    }

    @Override
    public final void invalidateLayout() {
        Rectangle bounds = new Rectangle();
        this.computeBounds(bounds);
        // The effects group takes the full size of the content, score bar space included.
        this.effectsGroup.setSize(bounds.width, bounds.height);
        Vector2 size = new Vector2(bounds.width, bounds.height);
        // The padding is set to the whole content width and height.
        this.layout.setPadding(size.x, size.y);
        this.layout.setContentBounds(bounds);
        super.invalidateLayout();
    }
}
