/*
 * Draws a horizontally snapping carousel of game boxes as lit 3D models with a floor reflection,
 * then overlays each box's preview image and label through custom shaders, and shows a details
 * panel under whichever item the scroll pane last snapped to. Each frame, act maps the scroll
 * position to a slider value and rebuilds the panel when the size changes. applyDistanceEffect
 * sets each item's opacity, depth and yaw from its snap distance. drawChildren places the visible
 * items and renders them in ordered passes before the normal 2D children. onSnap builds the panel
 * and sizeChanged keeps it in place; both share menuTable, whose user object is the item the panel
 * belongs to.
 */
package app.carousel;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.PlayerProfile;
import app.game2.GameAssets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;
import org.welvidex.fpack.widgets.SnapScrollPane;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;

/**
 * Ends the caller's 2D batch while drawChildren issues raw GL calls, then resumes it with its
 * matrices and shader restored, so the stage drawing around it finds the batch as it left it.
 */
public final class CoverFlowPanel extends SnapScrollPane implements Disposable {

    /**
     * Both start at -1 so the first act always differs from the real size and calls onSnap once
     * before any resize.
     */
    public float lastWidth = -1, lastHeight = -1;
    public final CarouselWidget game;
    public final Vector3 lightDir;
    public final OffsetPerspectiveCamera camera;
    public final ReflectedCamera cameraController;
    /**
     * Reused every frame to hold the items that placeIfVisible accepted, so drawing allocates no
     * new list; drawChildren clears it at the start of each pass.
     */
    public final Array visibleItems;
    public Table menuTable;
    /**
     * One Renderable that each item's model instance fills in turn, so no Renderable is allocated
     * per item.
     */
    public final Renderable renderBatch;
    /**
     * The identity matrix replaces the batch's projection and transform during the overlay passes;
     * the two saved matrices hold the batch's own ones so they can be put back afterwards.
     */
    public final Matrix4 identityMatrix, savedProjection, savedTransform;

    public final ShaderProgram alphaShader;
    public final ShaderProgram transparentShader;
    public final ShaderProgram solidShader;

    public CoverFlowPanel(CarouselWidget game) {
        this.identityMatrix = new Matrix4().idt();
        this.savedProjection = new Matrix4();
        this.savedTransform = new Matrix4();
        this.visibleItems = new Array();
        this.renderBatch = new Renderable();
        this.game = game;
        // These camera settings are only a starting state; drawChildren sets the position, look
        // target, near plane and far plane again on every frame.
        this.camera = new OffsetPerspectiveCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.up.set(0f, 1f, 0f);
        camera.near = 1f;
        camera.far = 50f;
        camera.position.set(0, 0, 4.8f);
        camera.lookAt(0f, 0.5f, 0f);
        camera.update();
        cameraController = new ReflectedCamera(camera);

        // The light copies this direction first and it is negated afterwards, so the u_lightDir
        // uniform points from the scene toward the light rather than along its rays.
        this.lightDir = new Vector3(-0.5f, -1f, -0.8f).nor();
        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.Fog, new Color(0)));
        DirectionalLight light = new DirectionalLight();
        light.color.set(0.8f, 0.8f, 0.8f, 1f);
        light.direction.set(lightDir.x, lightDir.y, lightDir.z).nor();
        environment.add(light);
        lightDir.scl(-1);

        // All three shaders come from the game's asset manager, so they must already be loaded
        // there when the panel is built.
        this.alphaShader = (ShaderProgram) GameAssets.gameboxShader.get(game.assetManager);
        this.transparentShader = (ShaderProgram) GameAssets.gameboxOverlayTitleShader.get(game.assetManager);
        this.solidShader = (ShaderProgram) game.assetManager.get(GameAssets.gameboxOverlayIconShader.fileName, GameAssets.gameboxOverlayIconShader.type);
    }

    /**
     * Runs once per frame after the scroll pane's own update. A change of width or height rebuilds
     * the details panel through onSnap. The slider value is then set to the number of items whose
     * right edge lies left of the visible center, and game.initialized is true only while that
     * value is written.
     */
    @Override
    public final void act(final float delta) {
        super.act(delta);
        if (lastWidth != getWidth() || lastHeight != getHeight()) {
            onSnap();
            lastWidth = getWidth();
            lastHeight = getHeight();
        }
        game.initialized = true;
        ProgressBar slider = game.slider;
        validate();
        Table table = (Table) getActor();
        Array<Actor> items = table.getChildren();
        int snapped = 0;
        float scrollAreaStart = getVisualScrollX();
        float scrollAreaCenter = getWidth() * 0.5f + scrollAreaStart;
        // Count the items lying completely left of the center
        for (int i = 0, n = items.size; i < n; i++) {
            // For example, with three items 200 wide at x 0, 200 and 400 and a center at 350, only
            // the first ends before the center, so the slider gets 1.
            Actor item = (items.get(i));
            float x = item.getX();
            if (item.getWidth() + x < scrollAreaCenter) {
                ++snapped;
            }
        }
        slider.setValue(snapped);
        game.initialized = false;
    }

    @Override
    public final void dispose() {
    }

    /**
     * Draws the items as 3D boxes, then their preview and label overlays, and only then the
     * ordinary children. The 2D batch is ended first because the passes bind their own shaders,
     * texture and GL state. It is begun again before super.drawChildren, which expects a running
     * batch. With no children the method returns before ending the batch.
     */
    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        final Table table = (Table) getActor();
        final Array<Actor> items = table.getChildren();
        if (items.size == 0) {
            return;
        }
        ShaderProgram prevShader = batch.getShader();
        batch.end();

        final float alpha = getColor().a * parentAlpha;
        // The first child's size stands for every item's size: its width and 60% of its height set
        // the shared item center and the world scale below.
        final float labelWidth = items.get(0).getWidth();
        final float labelHeight = items.get(0).getHeight() * 0.6f;
        final float viewportWidth = getWidth();
        final float viewportHeight = getHeight();

        final OffsetPerspectiveCamera camera = this.camera;

        // Landscape uses the whole panel. Portrait shifts the projection up by 20% of the height
        // and squeezes it into 75% of the height, leaving room below for the details panel.
        if (viewportWidth > viewportHeight) {
            camera.offsetX = 0;
            camera.offsetY = 0;
            camera.fullWidth = viewportWidth;
            camera.fullHeight = viewportHeight;
        } else {
            camera.offsetX = 0;
            camera.offsetY = viewportHeight * 0.20f;
            camera.fullWidth = viewportWidth;
            camera.fullHeight = viewportHeight * 0.75f;
        }

        camera.viewportWidth = getStage().getViewport().getWorldWidth();
        camera.viewportHeight = getStage().getViewport().getWorldHeight();

        // Maps panel pixels to world units so that one label height equals 3 units; a child 200
        // high gives a label height of 120 and a scale of 0.025.
        float scale = 3f / labelHeight;
        // Distance at which the scaled viewport height exactly fills an angle of camera.fieldOfView degrees:
        // half the scaled height over tan of half the angle. For example, height 800 and scale
        // 0.025 give 10; with camera.fieldOfView at 90 the tangent is 1, so the distance is 10.
        final float cameraDistance = (viewportHeight * scale / 2f) / (float) Math.tan(camera.fieldOfView * MathUtils.degreesToRadians / 2);
        // The camera follows the panel's position, centered horizontally and raised by a fifth of
        // the scaled half height.
        final float panX = getX() * scale + viewportWidth * scale / 2f;
        final float panY = -getY() * scale + (viewportHeight * scale / 2f) * 0.20f;
        camera.position.set(panX, panY, cameraDistance + 0.24f);
        camera.lookAt(panX, panY, 0.24f);
        // The eye sits at cameraDistance + 0.24 and the near plane lies cameraDistance in front of
        // it, so the near plane is at z = 0.24 and the far plane at z = -2.76; only a 3-unit slab
        // around the items is drawn.
        camera.near = cameraDistance;
        camera.far = cameraDistance + 3f;
        camera.update();
        camera.update();
        final ReflectedCamera cr = this.cameraController;
        Matrix4 projView;
        // The reflected camera is derived from the main camera, so it is updated only after the
        // main camera's update.
        cr.update();
        final Array toRender = visibleItems;
        toRender.clear();
        // Every item is placed relative to the same center point: the middle of a
        // first-child-sized cell, offset by the table's position.
        final float itemX = labelWidth / 2f + table.getX();
        final float itemY = labelHeight / 2f + table.getY();

        for (int i = 0, n = items.size; i < n; i++) {
            final Actor a = items.get(i);
            if (a instanceof CarouselItem) {
                CarouselItem ci = (CarouselItem) a;
                if (ci.placeIfVisible(itemX, itemY, camera)) {
                    toRender.add(ci);
                }
            }
        }
        final int m = toRender.size;
        final Renderable renderBatch = this.renderBatch;
        ((Texture) GameAssets.gameboxTexture.get(game.assetManager)).bind();
        // First 3D pass: the boxes seen directly, with the depth test on and back faces culled.
        ShaderProgram shader = alphaShader;
        shader.bind();
        shader.setUniformf("u_lightDir", lightDir);
        shader.setUniformMatrix("u_projViewTrans", projView = camera.combined);
        shader.setUniformf("u_cameraPosition", camera.position);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            // Each item's own opacity, set in applyDistanceEffect, times the parent alpha.
            shader.setUniformf("u_alpha", item.getColor().a * parentAlpha);
            ModelInstance rg = item.modelInstance;
            shader.setUniformMatrix("u_worldTrans", rg.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            rg.getRenderable(renderBatch);
            renderBatch.meshPart.render(shader);
        }

        // Mirrored pass with the reflected camera, culling front faces
        shader.setUniformMatrix("u_projViewTrans", projView = cr.combined);
        shader.setUniformf("u_cameraPosition", cr.position);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_FRONT);

        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            // Reflections are drawn at a quarter of the item's opacity.
            shader.setUniformf("u_alpha", item.getColor().a * 0.25f * parentAlpha);
            ModelInstance rg = item.modelInstance;
            shader.setUniformMatrix("u_worldTrans", rg.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            // The mesh is bound once before the first item and unbound after the last, and every
            // render call passes false for auto-binding. This loop therefore relies on each item's
            // mesh part using the same mesh that renderBatch already holds from the previous loop.
            if (i == 0) {
                renderBatch.meshPart.mesh.bind(shader);
            }
            rg.getRenderable(renderBatch);
            renderBatch.meshPart.mesh.render(shader, renderBatch.meshPart.primitiveType, renderBatch.meshPart.offset, renderBatch.meshPart.size, false);
            if (i == m - 1) {
                renderBatch.meshPart.mesh.unbind(shader);
            }
        }

        // The overlay shaders apply u_projViewTrans and u_worldTrans themselves, so the batch gets
        // identity matrices that pass its vertices through unchanged; the saved matrices are
        // restored after the last pass.
        savedProjection.set(batch.getProjectionMatrix());
        savedTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(identityMatrix);
        batch.setProjectionMatrix(identityMatrix);
        // Previews are drawn opaque with depth writes on, so they hide whatever lies behind them
        // in the depth buffer.
        batch.disableBlending();
        batch.begin();
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // projView still holds cr.combined from the mirrored 3D pass, so the reflected previews are drawn
        // first, with back culling. The direct view follows with front culling.
        shader = solidShader;
        // Uniforms are set only after batch.setShader, which makes this shader the batch's current
        // program.
        batch.setShader(shader);
        shader.setUniformMatrix("u_projViewTrans", projView);
        shader.setUniformf("u_cameraPosition", cr.position);
        shader.setUniformf("u_lightDir", lightDir);
        GLES20.glCullFace(GLES20.GL_BACK);
        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            shader.setUniformMatrix("u_worldTrans", item.modelInstance.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            item.drawPreview(batch, alpha, true);
            // Flushing after each item sends its quads with the u_worldTrans just set. Without the
            // flush, several items' quads would be drawn together under the last item's matrix.
            batch.flush();
        }

        shader.setUniformMatrix("u_projViewTrans", projView = camera.combined);
        shader.setUniformf("u_cameraPosition", camera.position);
        GLES20.glCullFace(GLES20.GL_FRONT);
        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            shader.setUniformMatrix("u_worldTrans", item.modelInstance.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            item.drawPreview(batch, alpha, false);
            batch.flush();
        }

        // Labels are blended and write no depth, so overlapping translucent labels do not cut each
        // other out. The depth test still hides them behind the previews drawn above.
        GLES20.glDepthMask(false);
        shader = transparentShader;
        batch.setShader(shader);
        batch.enableBlending();
        shader.setUniformf("u_lightDir", lightDir);
        shader.setUniformMatrix("u_projViewTrans", projView = cr.combined);
        shader.setUniformf("u_cameraPosition", cr.position);
        GLES20.glCullFace(GLES20.GL_BACK);
        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            shader.setUniformMatrix("u_worldTrans", item.modelInstance.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            item.drawLabel(batch, alpha, true);
            batch.flush();
        }

        shader.setUniformMatrix("u_projViewTrans", projView = camera.combined);
        shader.setUniformf("u_cameraPosition", camera.position);
        GLES20.glCullFace(GLES20.GL_FRONT);
        for (int i = 0; i < m; ++i) {
            final CarouselItem item = (CarouselItem) toRender.get(i);
            shader.setUniformMatrix("u_worldTrans", item.modelInstance.transform);
            shader.setUniformMatrix("u_normalMatrix", item.normalMatrix);
            item.drawLabel(batch, alpha, false);
            batch.flush();
        }

        // Depth writes, culling and the depth test are reset before the 2D children are drawn, so
        // those children render as usual on top.
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        batch.setProjectionMatrix(savedProjection);
        batch.setTransformMatrix(savedTransform);

        batch.setShader(prevShader);
        super.drawChildren(batch, parentAlpha);
    }

    /**
     * Replaces the details panel with one for the item the scroll pane last snapped to; act also
     * calls this after a resize so the layout matches the new orientation. The old panel fades out
     * over 0.5 s and then removes itself. menuTable is cleared at once so sizeChanged no longer
     * moves the old panel. If the snapped actor is not a CarouselItem, no new panel is made.
     */
    @Override
    public final void onSnap() {
        if (menuTable != null) {
            menuTable.clearActions();
            menuTable.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            menuTable = null;
        }
        if (lastSnapped == null || !(lastSnapped instanceof CarouselItem)) {
            return;
        }
        final CarouselItem cover = (CarouselItem) lastSnapped;
        final Game game = cover.item;
        final CarouselWidget cw = this.game;
        final Skin s = cw.skin;
        final I18NBundle bundle = cw.bundle;

        // The snapped game's name is stored as the last played game in the widget's selection.
        cw.selection.lastPlayedGame = game.name;

        final Table ratings = (menuTable = new Table(s));
        // The panel starts fully transparent; the fade-in at the end of this method brings it to
        // full opacity.
        ratings.getColor().a = 0f;
        ratings.defaults().padRight(10).padLeft(10).padBottom(5);

        ShaderProgram grayShader = (ShaderProgram) GameAssets.grayscaleShader.get(this.game.assetManager);
        Table playerIcons = new ShaderTable(s, grayShader);
        int[] vals = game.values;
        // Shows one icon per player for the smallest entry of game.values. When there is more than
        // one entry, a dash and game.maxValue() further icons follow. Values {2, 4} give two
        // icons, a dash, then one icon per player of the maximum.
        int minPlayers = Integer.MAX_VALUE;
        for (int v : vals) {
            if (v < minPlayers) {
                minPlayers = v;
            }
        }
        for (int i = 0; i < minPlayers; ++i) {
            playerIcons.add(new Image(s.getDrawable("player-boy"), Scaling.fit)).size(12, 18);
        }
        if (vals.length > 1) {
            playerIcons.add(new PixelSnapLabel(" - ", playerIcons.getSkin()));
            for (int i = 0, n = game.maxValue(); i < n; ++i) {
                playerIcons.add(new Image(s.getDrawable("player-boy"), Scaling.fit)).size(12, 18);
            }
        }

        final Actor companion;
        final Array<PlayerProfile> bots = game.players;
        // One icon per profile in game.players, or a dash when there are none.
        if (bots.size > 0) {
            final Table tb = new Table();
            for (int i = 0, n = bots.size; i < n; ++i) {
                tb.add(new Image(bots.get(i).resolveIcon(s), Scaling.fit)).size(20);
            }
            companion = tb;
        } else {
            companion = new PixelSnapLabel("-", s);
        }

        // Pad the length index to two digits
        String clock = Integer.toString(game.averageLength);
        while (clock.length() < 2) {
            clock = "0".concat(clock);
        }

        // An averageLength of 5 selects the drawable clock-05 and 12 selects clock-12, so the skin
        // needs one drawable per padded value.
        Actor duration = new Image(s.getDrawable("clock-" + clock), Scaling.fit);
        Actor luck = createStarRating(game.randomness);
        Actor strategy = createStarRating(game.strategy);

        PixelSnapLabel age = new PixelSnapLabel(Integer.toString(game.minAge) + "+", s);

        // Landscape puts two label-and-value pairs on each of three rows, with expanding empty
        // cells at both ends to center them. Portrait puts one pair on each of six rows.
        if (getWidth() > getHeight()) {
            ratings.add().expandX();

            ratings.add(new PixelSnapLabel(bundle.get("menu.n.players"), s)).left();
            ratings.add(playerIcons).right();
            ratings.add(new PixelSnapLabel(bundle.get("menu.random"), s)).left();
            ratings.add(luck).right();
            ratings.add().expandX();
            ratings.row();

            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.average.length"), s)).left();
            ratings.add(duration).right();
            ratings.add(new PixelSnapLabel(bundle.get("menu.strategy"), s)).left();
            ratings.add(strategy).right();
            ratings.add().expandX();
            ratings.row();

            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.age"), s)).left();
            ratings.add(age).right();

            // In the single-player case the two empty cells keep this row as many cells wide as
            // the rows above it.
            if (game.maxValue() == 1) {
                // This game is only single player. Avoid showing "ai(s):"
                ratings.add().left();
                ratings.add().right();
            } else {
                // "menu.ais" is used for more than one bot, and "menu.ai" for one or none.
                ratings.add(new PixelSnapLabel(bundle.get(bots.size > 1 ? "menu.ais" : "menu.ai"), s)).left();
                ratings.add(companion).right();
            }

        } else {
            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.n.players"), s)).left();
            ratings.add(playerIcons).right();
            ratings.add().expandX();
            ratings.row();
            ratings.add().expandX();

            ratings.add(new PixelSnapLabel(bundle.get("menu.age"), s)).left();
            ratings.add(age).right();
            ratings.add().expandX();
            ratings.row();
            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.average.length"), s)).left();
            ratings.add(duration).right();
            ratings.add().expandX();
            ratings.row();
            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.random"), s)).left();
            ratings.add(luck).right();
            ratings.add().expandX();
            ratings.row();
            ratings.add().expandX();
            ratings.add(new PixelSnapLabel(bundle.get("menu.strategy"), s)).left();
            ratings.add(strategy).right();
            ratings.add().expandX();
            ratings.row();
            ratings.add().expandX();
            if (game.maxValue() == 1) {
                // This game is only single player. Avoid showing "ai(s):"
                ratings.add().left();
                ratings.add().right();
            } else {
                ratings.add(new PixelSnapLabel(bundle.get(bots.size > 1 ? "menu.ais" : "menu.ai"), s)).left();
                ratings.add(companion).right();
            }
        }

        // Packing fixes the table's height from its rows before its width is stretched to the
        // panel's width.
        ratings.pack();

        ratings.setWidth(getWidth());
        // The snapped item is kept as the user object so sizeChanged can find the cover the panel
        // belongs to.
        ratings.setUserObject(lastSnapped);
        cover.addActor(ratings);

        // The panel slides up by 30% of the panel height while fading in over 0.5 s, centered on
        // the cover's horizontal middle. In landscape with a height of 600 it moves from y 0 to y
        // 180 within the cover.
        float y = getWidth() > getHeight() ? 0.3f : 0.4f;
        ratings.setPosition(lastSnapped.getWidth() * .5f, getHeight() * (y - 0.30f), Align.center);
        ratings.addAction(Actions.fadeIn(0.5f));
        ratings.addAction(Actions.moveToAligned(lastSnapped.getWidth() * .5f, getHeight() * y, Align.center, 0.5f, Interpolation.pow2Out));
    }

    /**
     * Called with each actor's snap distance to fade and turn it. The distance is scaled by 0.85
     * times half the aspect ratio. Beyond ±1 the actor becomes invisible and its depth and yaw
     * keep their old values. Otherwise alpha is 1 minus pow2 of the scaled distance, and a
     * CarouselItem gets a depth of twice the factor and a yaw of 90 degrees per unit of depth. For
     * a 1600×800 panel and a distance of 0.5, the factor is 0.425 and pow2 gives 0.361, so alpha
     * is about 0.64, depth 0.85 and yaw 76.5.
     */
    @Override
    public final void applyDistanceEffect(Actor actor, float snapDistance) {
        float factor = snapDistance * 0.85f * ((getWidth() / getHeight()) / 2f);
        if (factor < -1f || factor > 1f) {
            actor.getColor().a = 0;
            return;
        }
        float fade = Interpolation.pow2.apply(Math.abs(factor));
        actor.getColor().a = 1 - fade;
        if (actor instanceof CarouselItem) {
            CarouselItem item = (CarouselItem) actor;
            item.depth = factor * 2;
            item.yaw = 90 * item.depth;
        }

    }

    /**
     * Returns a dash label for zero stars. Otherwise it returns a row of star images, each
     * spinning a full turn every 2 s without end. A negative count gives an empty table.
     */
    public final Actor createStarRating(int stars) {
        if (stars == 0) {
            return new PixelSnapLabel("-", game.skin);
        }
        final Table tb = new Table();
        for (int i = 0; i < stars; ++i) {
            Image star = new Image(game.skin.getDrawable("star"), Scaling.fit);
            star.setOrigin(7.5f, 7.5f);
            star.addAction(Actions.forever(Actions.rotateBy(360f, 2f)));
            tb.add(star).size(16);
        }
        return tb;
    }

    /**
     * Keeps a live details panel at the target height for the new size. If a slide is still
     * running, the panel is placed as far from the new target as it still was from the old one,
     * and a new 0.5 s slide covers the rest. A panel whose slide has finished jumps straight to
     * the new target. The fade-in is restarted only if the panel is not yet fully opaque, because
     * clearActions also drops it.
     */
    @Override
    public final void sizeChanged() {
        super.sizeChanged();
        final Table menu = menuTable;
        if (menu == null) {
            return;
        }
        final CarouselItem cover = (CarouselItem) menu.getUserObject();
        float y = getWidth() > getHeight() ? 0.3f : 0.4f;

        float gravityOffset = 0;
        for (Action a : menu.getActions()) {
            if (a instanceof MoveToAction) {
                MoveToAction m = ((MoveToAction) a);
                // For example, a panel at y 120 sliding to a target of 180 gives an offset of -60;
                // after a resize to a target of 240, it restarts at 180.
                gravityOffset = menu.getY(m.getAlignment()) - m.getY();
            }
        }
        menu.setPosition(cover.getWidth() * .5f, getHeight() * y + gravityOffset, Align.center);
        menu.clearActions();

        if (menu.getColor().a != 1) {
            menu.addAction(Actions.fadeIn(0.5f));
        }
        if (gravityOffset != 0) {
            menu.addAction(Actions.moveToAligned(cover.getWidth() * .5f, getHeight() * y, Align.center, 0.5f, Interpolation.pow2Out));
        }
    }

}
