/*
 * Lays out CarouselItem children in a flow and draws them as lit 3D boxes, viewed through a
 * perspective camera fitted to the group's bounds, over a full-size background widget with 2D drop
 * shadows. act() advances an intro clock, which runs backwards when reversed, and derives each
 * item's depth, yaw and scale from it, staggered by row and by position in the row. drawChildren()
 * keeps the items that placeIfVisible accepts and draws them in three shader passes: box meshes,
 * previews, then labels. It then ends the caller's batch, draws the background and shadows through
 * its own polygon batch, and begins the caller's batch again. layout() turns the screen's layout
 * bounds into padding.
 */
package app.carousel;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.VertexAttribute;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.fpack.widgets.BackgroundSwitcher;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class ShadowedGroup extends FlowGroup implements Disposable {

	public final GameScreen game;

	public final BackgroundSwitcher shadowWidget;
	public final TransformDrawable shadowDrawable;
	public final OffsetPerspectiveCamera camera;

	public final GameDefinition shaderCache;
	public final AssetManager assets;

	public final GenericPolygonBatch batch;

	public final ShaderProgram lightShader;

	public final ShaderProgram blendShader;
	public final ShaderProgram shadowShader;

	public final Vector3 lightDir;

	/**
	 * Fixed sizes in stage units. Half of each gives the centre passed to placeIfVisible, and
	 * viewHeight also sets the scale, so 238.5 stage units span 3 world units.
	 */
	public final float cullWidth;
	public final float viewHeight;
	public final Matrix4 identity = new Matrix4().idt();
	public final Matrix4 savedProjection = new Matrix4();
	public final Matrix4 savedTransform = new Matrix4();
	/**
	 * Rebuilt on every draw with the items that placeIfVisible accepted, in child order. All three
	 * shader passes and the shadow loop walk this list.
	 */
	public final Array<CarouselItem> sortedChildren = new Array<>();
	public final Renderable renderable = new Renderable();

	/**
	 * When set, the intro animation runs backwards.
	 */
	public boolean reversed;

	/**
	 * Seconds of intro animation. It is never clamped, so it can go negative when reversed; act()
	 * clamps the ratios derived from it instead.
	 */
	public float time = 0;

	public ShadowedGroup(GameScreen menuScreen, AssetManager assets) {

		shaderCache = new GameDefinition(new AssetRequest[]{
				GameAssets.gameboxModel,
				GameAssets.gameboxTexture,
				GameAssets.gameboxShader,
				GameAssets.gameboxOverlayIconShader,
				GameAssets.gameboxOverlayTitleShader
		}, 6);

		this.assets = assets;
		cullWidth = 159;
		this.game = menuScreen;
		viewHeight = 238.5f;

		shadowDrawable = (TransformDrawable) menuScreen.skin.getDrawable("shadow-2");

		shadowWidget = new BackgroundSwitcher(assets, menuScreen.settings.background);
		shadowWidget.zoom = 2;
		addActor(shadowWidget);

		shaderCache.load(assets);

		camera = new OffsetPerspectiveCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.up.set(0, 1, 0);

		// Normalised before the light copies it, then negated after the copy. The DirectionalLight
		// keeps the downward direction, while the shaders receive the vector pointing toward the
		// light.
		lightDir = new Vector3(-0.5f, -1f, -.8f);
		lightDir.nor();

		final Environment attrBuilder = new Environment();
		attrBuilder.set(new ColorAttribute(ColorAttribute.Fog, new Color(0)));
		// construct a directional light.
		{
			DirectionalLight l = new DirectionalLight();
			l.color.set(0.8f, 0.8f, 0.8f, 1f);
			l.direction.set(lightDir);
			l.direction.nor();
			attrBuilder.add(l);
		}
		lightDir.scl(-1);

		// The three shaders are fetched right after shaderCache.load, so assets.get expects them
		// to be loaded already when the constructor runs.
		lightShader = (ShaderProgram) assets.get(GameAssets.gameboxShader.fileName, GameAssets.gameboxShader.type);
		blendShader = (ShaderProgram) assets.get(GameAssets.gameboxOverlayTitleShader.fileName, GameAssets.gameboxOverlayTitleShader.type);
		shadowShader = (ShaderProgram) assets.get(GameAssets.gameboxOverlayIconShader.fileName, GameAssets.gameboxOverlayIconShader.type);

		// Each vertex holds position (3 floats), unpacked colour (4) and texture coordinates (2),
		// which is 9 floats in all.
		final VertexAttributes batchConfig = new VertexAttributes(
				new VertexAttribute(1, 3, "a_position", 0),
				new VertexAttribute(4, 4, "a_color", 0),
				new VertexAttribute(16, 2, "a_texCoord0", 0));

		batch = new GenericPolygonBatch(batchConfig);
	}

	@Override
	public final void act(float delta) {
		super.act(delta);

		final Array<Actor> children = getChildren();

		if (reversed)
			time -= delta;
		else
			time += delta;

		// Starts below any real Y so that the first CarouselItem always opens a new row.
		float lastY = -Float.MAX_VALUE;
		final Rectangle cullingArea = getCullingArea();

		// animate visible children, delayed by row and by position within the row
		float offset = 0;
		float rowOffset = 0.05f;

		for (int i = 0, n = children.size; i < n; i++) {
			final Actor child = children.get(i);
			if (child instanceof CarouselItem) {
				final CarouselItem ci = (CarouselItem) child;
				// Rows are found by comparing Y with the previous item, so items of one row must
				// be consecutive children. Each new row starts its delay at rowOffset, and each
				// further item in the row adds 0.05. For example, the first row gets 0.05 and
				// 0.10, and the second row starts at 0.10 if the first row was visible.
				if (lastY != ci.getY()) {
					lastY = ci.getY();
					offset = rowOffset;
					// rows outside the culling area don't delay the following rows
					if (cullingArea == null // no culling area set
							|| (cullingArea.contains(10, lastY) || cullingArea.contains(10, (ci.getHeight() + lastY)))) // visible part of child
					{
						rowOffset += 0.05f;
					}
				} else {
					offset += 0.05f;
				}

				final Interpolation.PowOut pow2Out = Interpolation.pow2Out;
				final float timeOffset = 0.4f;
				final float drawStart = 0.1f;
				final float drawEnd = 1f;
				// Worked example with offset 0.05 at time 0.225: the ratio is 0.225/0.45 = 0.5,
				// and pow2Out gives 1-(0.5)^2 = 0.75. That yields rot 0.25, depth 0.5 and yaw
				// 22.5. At time 0 the ratio is clamped to 0.1, so timeMod is 0.19, yaw 72.9 and
				// depth 1.62. Once the ratio reaches 1, yaw and depth are 0.
				float timeMod = pow2Out.apply(MathUtils.clamp(time / (timeOffset + offset), drawStart, drawEnd));

				float rot = 1f - timeMod;
				float depthMod = MathUtils.clamp(rot, 0, 1); // deeper if rotates more
				float itemDepth = 2f * depthMod;

				ci.depth = itemDepth;
				ci.yaw = MathUtils.clamp(rot, 0, 1) * 90f;
				// Scale uses a shorter 0.3-second base and settles at 0.9. The shadow code below
				// treats 0.89 or more as fully grown.
				ci.scale = pow2Out.apply(MathUtils.clamp(time / (0.3f + offset), 0.01f, 1f)) * 0.9f;
			}
		}
	}

	@Override
	public final void dispose() {
		shaderCache.unload(assets);
		batch.dispose();
	}

	@Override
	public final void drawChildren(Batch batch, float parentAlpha) {
		final float alpha = getColor().a * parentAlpha;
		shadowWidget.locked = alpha != 1f;

		final Array<Actor> children = getChildren();
		final Rectangle cullingArea = getCullingArea();
		final float width = getWidth();
		// When a culling area is set, the camera is fitted to its height, which is the visible
		// part of the scroll, instead of the whole group.
		final float height = cullingArea == null ? getHeight() : cullingArea.height;

		final float UNITS_PER_WORLD_PIXEL = 3f / viewHeight;

		camera.offsetX = 0;
		camera.offsetY = 0;
		camera.fullWidth = width;
		camera.fullHeight = height;
		camera.viewportWidth = getStage().getViewport().getWorldWidth();
		camera.viewportHeight = getStage().getViewport().getWorldHeight();

		final float streamHeight = height * UNITS_PER_WORLD_PIXEL;
		// This is the distance at which streamHeight exactly fills the vertical field of view:
		// (h/2)/tan(fov/2), with degrees converted to radians. For example, if height is 238.5
		// then streamHeight is 3, and with a 60 degree fov the distance is 1.5/tan(30°) ≈ 2.6.
		final float cameraDistance = (streamHeight / 2f) / (float) Math.tan(camera.fieldOfView * 0.017453292f / 2f);
		final float lookAtX = (UNITS_PER_WORLD_PIXEL * getX() + UNITS_PER_WORLD_PIXEL * width / 2);
		// Stage Y grows upward while the camera target moves down the stream, so Y is negated.
		final float lookAtY = (-UNITS_PER_WORLD_PIXEL * getY() + streamHeight / 2);

		camera.position.set(lookAtX, lookAtY, cameraDistance + 0.25f);
		camera.lookAt(lookAtX, lookAtY, 0.25f);
		// The near and far planes tightly bracket the z = 0.25 plane, which leaves room for items
		// pushed back by depth.
		camera.near = cameraDistance - 2;
		camera.far = cameraDistance + 5;
		camera.update();

		sortedChildren.clear();
		final float centerX = cullWidth / 2f;
		final float centerY = viewHeight / 2f;
		for (int i = 0, n = children.size; i < n; i++) {
			final Actor child = children.get(i);
			if (child instanceof CarouselItem) {
				CarouselItem ci = (CarouselItem) child;
				if (ci.placeIfVisible(centerX, centerY, camera)) {
					sortedChildren.add(ci);
				}
			}
		}
		final int numRender = sortedChildren.size;

		// The caller's shader and matrices are saved because the passes below overwrite them and
		// restore them afterwards.
		final ShaderProgram saved = batch.getShader();

		// save the batch state
		Matrix4 saveMatrix = savedProjection;
		saveMatrix.set(batch.getProjectionMatrix());
		Matrix4 saveTransform = savedTransform;
		saveTransform.set(batch.getTransformMatrix());
		// Identity matrices make the batch pass vertices through unchanged, so the u_projViewTrans
		// and u_worldTrans uniforms alone place the geometry.
		batch.setTransformMatrix(identity);
		batch.setProjectionMatrix(identity);
		batch.disableBlending();
		GLES20.glDepthMask(true);
		((Texture) GameAssets.gameboxTexture.get(assets)).bind();

		final ShaderProgram activeShader = lightShader;
		activeShader.bind();
		activeShader.setUniformf("u_lightDir", lightDir);
		activeShader.setUniformMatrix("u_projViewTrans", camera.combined);
		activeShader.setUniformf("u_cameraPosition", camera.position);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glEnable(GLES20.GL_CULL_FACE);

		GLES20.glCullFace(GLES20.GL_BACK);

		for (int i = 0; i < numRender; i++) {
			final CarouselItem ci = sortedChildren.get(i);
			activeShader.setUniformf("u_alpha", ci.getColor().a * parentAlpha);
			activeShader.setUniformMatrix("u_worldTrans", ci.modelInstance.transform);
			activeShader.setUniformMatrix("u_normalMatrix", ci.normalMatrix);
			ci.modelInstance.getRenderable(renderable);

			// The mesh is bound only before the first item and unbound after the last. Every
			// item's mesh part is therefore drawn while the first item's mesh is bound.
			if (i == 0) {
				renderable.meshPart.mesh.bind(activeShader);
			}
			renderable.meshPart.mesh.render(activeShader, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
			if (i == numRender - 1) {
				renderable.meshPart.mesh.unbind(activeShader);
			}
		}

		GLES20.glCullFace(GLES20.GL_FRONT);

		final ShaderProgram s2 = shadowShader;
		batch.setShader(s2);
		s2.setUniformf("u_lightDir", lightDir);
		s2.setUniformMatrix("u_projViewTrans", camera.combined);
		s2.setUniformf("u_cameraPosition", camera.position);

		for (int i = 0; i < numRender; i++) {
			final CarouselItem ci = sortedChildren.get(i);
			s2.setUniformMatrix("u_worldTrans", ci.modelInstance.transform);
			s2.setUniformMatrix("u_normalMatrix", ci.normalMatrix);
			ci.drawPreview(batch, alpha, false);
			// Flushing per item makes each item's vertices draw with its own u_worldTrans before
			// the next item's matrices overwrite the uniforms.
			batch.flush();
		}

		// Labels are depth-tested but do not write depth, so overlapping blended labels do not
		// hide each other.
		GLES20.glDepthMask(false);
		final ShaderProgram s3 = blendShader;
		batch.setShader(s3);
		batch.enableBlending();
		s3.setUniformf("u_lightDir", lightDir);
		s3.setUniformMatrix("u_projViewTrans", camera.combined);
		s3.setUniformf("u_cameraPosition", camera.position);
		for (int i = 0; i < numRender; i++) {
			final CarouselItem ci = sortedChildren.get(i);
			s3.setUniformMatrix("u_worldTrans", ci.modelInstance.transform);
			s3.setUniformMatrix("u_normalMatrix", ci.normalMatrix);
			ci.drawLabel(batch, alpha, false);
			batch.flush();
		}

		// Restore original settings
		batch.end();
		batch.setProjectionMatrix(saveMatrix);
		batch.setTransformMatrix(saveTransform);
		batch.setShader(saved);
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		// DRAW THE 2D SCREEN SHADOW HERE
		final GenericPolygonBatch pb = this.batch;
		pb.enableBlending();
		pb.setProjectionMatrix(saveMatrix);
		pb.setTransformMatrix(saveTransform);
		pb.setShader(saved);
		pb.begin();


		pb.setDefault(2, -getStage().getViewport().getCamera().far);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);

		// pb draws the group's other children, including the shadow widget, with depth testing
		// enabled.
		super.drawChildren(pb, parentAlpha); // draw shadow etc

		for (int i = 0; i < numRender; i++) {
			final CarouselItem ci = sortedChildren.get(i);
			// line up with actual position
			float x = ci.getX() - 4;
			final float depth = ci.depth;
			float w = ci.getWidth() + 6;

			// The shadow is shifted left by width times depth, so it follows an item that is
			// pushed back. For example, width 100 at depth 0.5 moves it 50 units.
			x -= ci.getWidth() * depth;   // go inside scrolling viewport, translate by depth
			float y = ci.getY();
			float h = ci.getHeight() + 1;
			if (ci.scale >= 0.89f) {
				shadowDrawable.draw(pb, x, y, w, h);
			} else {
				// Shrinking items scale their shadow around its lower-left corner by scale/0.9.
				// For example, scale 0.45 draws the shadow at half size.
				final float shadowScale = ci.scale / 0.9f;
				shadowDrawable.draw(pb, x, y, 0f, 0f, w, h, shadowScale, shadowScale, 0f);
			}
		}
		// end shadow drawing

		pb.end();
		// The caller's batch is begun again because the caller expects it to still be drawing
		// after drawChildren returns.
		batch.begin();

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
	}

	@Override
	public final boolean isSkipped(Actor child) {
		// Only the shadow widget is reported as skipped; layout() sizes and places it by hand.
		return child == shadowWidget;
	}

	@Override
	public final void layout() {
		final GameScreen screen = this.game;
		final Rectangle padding = screen.layout.toStageBounds(this.getStage());
		// Converts the layout bounds into right and top insets. For example, a world width of 800
		// with bounds x 20 and width 700 gives a right padding of 80.
		padding.width = getStage().getViewport().getWorldWidth() - padding.x - padding.width;
		padding.height = getStage().getViewport().getWorldHeight() - padding.y - padding.height;

		if (screen.networkManager != null)
			if (screen.networkManager.isHosting() || screen.networkManager.isClient()) { // offset height for the overlay menu
				padding.height += 32;
			}

		// The layout is invalidated only when the padding actually changed, so an unchanged layout
		// does not invalidate itself on every pass.
		if (!this.padding.equals(padding)) {
			this.padding.set(padding);
			invalidate();
		}

		final float width = getWidth();
		final float height = getHeight();
		final Actor shadowWidget = this.shadowWidget;
		// The background extends 50 units past every edge of the group, so the 2x zoomed
		// background covers the whole area.
		shadowWidget.setPosition(-50, -50);
		shadowWidget.setSize(width + 100, height + 100);
		super.layout();
	}

}
