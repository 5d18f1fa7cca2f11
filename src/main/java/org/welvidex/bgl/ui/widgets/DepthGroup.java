/*
 * Clips its children to the shapes of Renderable descendants by using the depth buffer. When both
 * the group and its parent are fully opaque, draw() ends the sprite batch and renders the opaque
 * Renderables of the subtree through a private position-only batch with colour writes off, so only
 * depth is written. It then resumes the sprite batch and draws the children with depth testing on.
 * drawTree() walks the tree and keeps a chain of pooled TransformNodes in activeNode, giving each
 * node back to the pool when its group is done.
 */
package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttribute;
import org.welvidex.ebone.GenericPolygonBatch;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Container that masks a group to the visible regions of a hierarchy of Renderable actors
 */
public final class DepthGroup extends Group implements Disposable {

	/**
	 * Outputs transformed positions in solid white. Only depth matters here, because colour writes
	 * are off during the mask pass.
	 */
	public final ShaderProgram shader;
	public final GenericPolygonBatch batch;
	public final Matrix4 transform = new Matrix4();
	public TransformNode activeNode;
	public final Affine2 affine = new Affine2();
	public final Pool<TransformNode> nodePool = new Pool<TransformNode>() {
        @Override
        protected TransformNode newObject() {
            return new TransformNode(DepthGroup.this);
        }
    };

	public DepthGroup() {
		String vertexShader = "attribute vec4 a_position; uniform mat4 u_projTrans;\n"
				+ "void main() { gl_Position =  u_projTrans * a_position; }\n";
		String fragmentShader = "void main() { gl_FragColor = vec4(1.0); }";
		shader = new ShaderProgram(vertexShader, fragmentShader);
		if (!shader.isCompiled()) {
			throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
		}

		// Each vertex has one three-component position attribute, matching the shader's a_position
		// input.
		VertexAttributes config = new VertexAttributes(
			new VertexAttribute(1, 3, "a_position", 0));

		batch = new GenericPolygonBatch(config, 1000, shader);
		batch.disableBlending();
		batch.setReverseDrawOrder(true);
	}

	@Override
	public void dispose() {
		shader.dispose();
		batch.dispose();
	}

	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		// Any translucency skips masking entirely, so a group that is fading draws unclipped.
		if (parentAlpha == 1.0f && getColor().a == 1.0f) {
			spriteBatch.end();
			batch.begin();
			GLES20.glDepthMask(true);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// LEQUAL lets content at the same depth as the mask pass the test.
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			batch.setProjectionMatrix(spriteBatch.getProjectionMatrix());

			// Mask shapes are written to the depth buffer only
			GLES20.glColorMask(false, false, false, false);
			drawTree(batch, this);

			batch.end();
			// Turns depth writes off so the child draw is tested against the mask without changing
			// it.
			GLES20.glDepthMask(false);
			GLES20.glColorMask(true, true, true, true);
			spriteBatch.begin();

			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			super.draw(spriteBatch, 1.0f);
			// Flushes before the depth test is disabled, so the batched children are drawn while
			// the test is still on.
			spriteBatch.flush();
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		} else {
			super.draw(spriteBatch, parentAlpha);
		}

	}

	public void drawTree(GenericPolygonBatch batch, Actor actor) {
		// A translucent actor adds nothing to the mask, and neither does its whole subtree.
		if (actor.getColor().a != 1f) {
			return;
		}

		if (actor instanceof Group) {
			Group group = (Group) actor;
			final TransformNode node = nodePool.obtain();
			node.actor = group;
			node.parent = activeNode;
			activeNode = node;
			final SnapshotArray<Actor> children = group.getChildren();
			Actor[] actors = children.begin();
			for (int i = 0, n = children.size; i < n; i++) {
				Actor child = actors[i];
				if (child.isVisible()) {
					drawTree(batch, child);
				}
			}
			children.end();
			// Moves back to the enclosing group's node once this group's subtree is finished.
			activeNode = activeNode.parent;
			// If apply() moved the group, this puts it back at its base position. When the node is
			// the outermost one, the batch transform is also reset to the owner's matrix.
			if (node.applied) {
				node.applied = false;
				node.actor.setPosition(node.baseX, node.baseY);
				if (node.parent == null) {
					batch.setTransformMatrix(node.owner.transform);
				}
			}
			node.actor = null;
			node.parent = null;
			nodePool.free(node);
		}

		if (actor instanceof Renderable) {
			// Applies the current group transform before the renderable draws with that node's
			// offsets.
			activeNode.apply(batch);
			Renderable renderable = (Renderable) actor;
			renderable.render(batch, activeNode.offsetX, activeNode.offsetY);
		}
	}


}
