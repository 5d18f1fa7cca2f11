/*
 * Draws its children through a separate GenericPolygonBatch instead of the caller's batch. The
 * batch is either its own, created when no pool is given, or one obtained from the pool for each
 * draw and freed afterward. Each draw ends the caller's batch, begins the inner one with the
 * caller's projection and transform, sets the depth function to LEQUAL, draws, and then resumes
 * the caller's batch. Mode 0 draws children plainly. Mode 1 draws card faces in two passes. Other
 * modes group sprites into runs of equal value, each with two extra passes. act sorts the children
 * by an optional comparator.
 */
package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Comparator;

import com.badlogic.gdx.Gdx;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.GenericPolygonBatchPool;

public final class PooledBatchGroup extends Group implements Disposable {

    public final ShaderProgram shader;
    public final com.badlogic.gdx.graphics.VertexAttributes batchConfig;
    /**
     * Null when a pool is given, because the pool supplies a batch for each draw.
     */
    public final GenericPolygonBatch batch;
    public final GenericPolygonBatchPool batchPool;
    public final int batchId;
    public final int mode;

    /**
     * Applied after every act, so the next draw follows its order.
     */
    public Comparator childComparator = null;

    public PooledBatchGroup(GenericPolygonBatchPool batchPool, com.badlogic.gdx.graphics.VertexAttributes batchConfig, int batchId, ShaderProgram shader, int mode)
    {
        this.mode = mode;
        if (batchPool != null) {
            this.batch = null;
        } else {
            this.batch = new GenericPolygonBatch(batchConfig, batchId, shader);
        }
        this.batchPool = batchPool;
        this.batchConfig = batchConfig;
        this.batchId = batchId;
        this.shader = shader;
    }

    /**
     * Every mode acts the same: children act first, and sorting afterward lets the draw order
     * reflect changes made during act.
     */
    @Override
    public final void act(float delta)
    {
        switch (mode) {
            case 0:
            case 1:
            default: {
                super.act(delta);
                if (childComparator != null)
                    getChildren().sort(childComparator);
            }
        }

    }

    @Override
    public final void draw(Batch batch, float parentAlpha)
    {
        switch (mode) {
            case 0: {
                // The group transform set on the caller's batch is what the inner batch copies
                // below.
                if (isTransform())
                    applyTransform(batch, computeTransform());
                // Render children into its own polygon batch
                batch.end();
                // A pooled batch is looked up by this group's vertex configuration and id.
                GenericPolygonBatch binnerBatch = batchPool != null
                        ? batchPool.obtain(this.batchConfig, this.batchId)
                        : this.batch;
                binnerBatch.setShader(shader);
                binnerBatch.setOverrideShader(null);
                // Standard alpha blending, set on every draw because a pooled batch may come back
                // with other settings.
                binnerBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
                binnerBatch.setProjectionMatrix(batch.getProjectionMatrix());
                binnerBatch.setTransformMatrix(batch.getTransformMatrix());
                binnerBatch.begin();
                Gdx.gl.getClass();
                // LEQUAL lets fragments at equal depth pass, so later children at the same depth
                // still draw over earlier ones.
                GLES20.glDepthFunc(GLES20.GL_LEQUAL);
                drawChildren(binnerBatch, parentAlpha);
                binnerBatch.end();
                // A pooled batch is returned only after end, once its vertices are flushed.
                if (batchPool != null)
                    batchPool.free(binnerBatch);
                // The caller's batch resumes before its transform is reset, so drawing after this
                // group is unaffected.
                batch.begin();
                if (isTransform())
                    resetTransform(batch);
                break;
            }
            case 1: {
                // Mode 1 expects a transform and only logs when it is off.
                if (isTransform())
                    applyTransform(batch, computeTransform());
                else
                    Gdx.app.log("DominoVisualGroup", "Transform must be true for correct result");

                // Render children into its own polygon batch
                batch.end();
                GenericPolygonBatch binnerBatch = batchPool != null
                        ? batchPool.obtain(this.batchConfig, this.batchId)
                        : this.batch;
                binnerBatch.setShader(shader);
                binnerBatch.setOverrideShader(null);
                binnerBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
                binnerBatch.setProjectionMatrix(batch.getProjectionMatrix());
                binnerBatch.setTransformMatrix(batch.getTransformMatrix());
                binnerBatch.begin();
                Gdx.gl.getClass();
                GLES20.glDepthFunc(GLES20.GL_LEQUAL);

                Array<Actor> children = getChildren();
                final int num = children.size;

                // First pass: every visible child in order, with card faces set to count 1.
                for (int i = 0; i < num; i++) {
                    Actor child = children.get(i);
                    if (child.isVisible()) {
                        if (child instanceof CardFaceActor) {
                            ((CardFaceActor) child).count = 1;
                            ((CardFaceActor) child).draw(binnerBatch, parentAlpha);
                        } else {
                            child.draw(binnerBatch, parentAlpha);
                        }
                    }
                }

                // Second pass: card faces only, at count 2, so every first pass lies below any
                // second pass. For children card A, other B and card C, the order is A1, B, C1,
                // A2, C2.
                for (int i = 0; i < num; i++) {
                    Actor child = children.get(i);
                    if (child.isVisible() && child instanceof CardFaceActor) {
                        ((CardFaceActor) child).count = 2;
                        ((CardFaceActor) child).draw(binnerBatch, parentAlpha);
                    }
                }

                binnerBatch.end();
                if (batchPool != null)
                    batchPool.free(binnerBatch);
                batch.begin();
                if (isTransform())
                    resetTransform(batch);
                break;
            }
            default: {
                if (isTransform())
                    applyTransform(batch, computeTransform());
                // Render child polygons into its own batch separated by depth
                batch.end();
                GenericPolygonBatch binnerBatch = batchPool != null
                        ? batchPool.obtain(this.batchConfig, this.batchId)
                        : this.batch;
                binnerBatch.setShader(shader);
                binnerBatch.setOverrideShader(null);
                binnerBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA );
                binnerBatch.setProjectionMatrix(batch.getProjectionMatrix());
                binnerBatch.setTransformMatrix(batch.getTransformMatrix());
                binnerBatch.begin();
                Gdx.gl.getClass();
                GLES20.glDepthFunc(GLES20.GL_LEQUAL);

                Array<Actor> children = getChildren();
                final int num = children.size;
                int startIndex = 0;
                // The sentinel makes the first sprite start a run and flush an empty range.
                float last = -123456;

                for (int i = 0; i < num; i++) {
                    Actor child = children.get(i);
                    if (child.isVisible()) {
                        if (child instanceof SpriteActor) {
                            SpriteActor vis = (SpriteActor) children.get(i);
                            // A change of value closes the run from startIndex to i. For sprites
                            // valued 1, 1, 2, index 0 flushes nothing, and index 2 flushes
                            // children 0 and 1 before starting a new run.
                            if (last != vis.getValue()) {
                                drawDepthRange(binnerBatch, startIndex, i, parentAlpha);
                                last = vis.getValue();
                                startIndex = i;
                            }
                            // Pass 1 draws at once, while passes 2 and 4 wait until the run is
                            // closed.
                            vis.index = 1;
                            vis.draw(binnerBatch, parentAlpha);
                        } else {
                            child.draw(binnerBatch, parentAlpha);
                        }
                    }
                }
                // Flushes the last open run, up to the final child.
                drawDepthRange(binnerBatch, startIndex, num, parentAlpha);
                binnerBatch.end();
                if (batchPool != null)
                    batchPool.free(binnerBatch);
                batch.begin();
                if (isTransform())
                    resetTransform(batch);
                break;
            }
        }
    }

    /**
     * Draws pass 2 of every visible sprite in the range before any sprite's pass 4; other children
     * in the range were already drawn and are skipped.
     */
    public final void drawDepthRange(GenericPolygonBatch batch, int startIndex, int endIndex, float parentAlpha) {
        Array<Actor> children = getChildren();
        for (int i = startIndex; i < endIndex; i++) {
            Actor child = children.get(i);
            if (child.isVisible() && child instanceof SpriteActor) {
                ((SpriteActor) child).index = 2;
                child.draw(batch, parentAlpha);
            }
        }
        for (int i = startIndex; i < endIndex; i++) {
            Actor child = children.get(i);
            if (child.isVisible() && child instanceof SpriteActor) {
                ((SpriteActor) child).index = 4;
                child.draw(batch, parentAlpha);
            }
        }
    }

    /**
     * Only a batch the group created is disposed; pooled batches stay with the pool.
     */
    @Override
    public final void dispose() {
        switch (mode) {
            case 0:
            case 1:
            default: {
                if (batch != null)
                    batch.dispose();
            }
        }
    }
}
