/*
 * Builds up a compound BoundsShape one child at a time. Each expandBounds call converts a libGDX
 * Matrix4 into the simulation's Shape transform. It then records the child shape in a new entry,
 * with that transform and the child's state store and progress. Finally it widens the compound's
 * aabbMin and aabbMax to cover the child's bounds under that transform.
 */
package app.physics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.Gdx;
import linearmath.Shape;
import shapes.BoundsEntry;
import shapes.BoundsShape;
import util.Vector3Pool;

public final class BoundsCalculator extends PlaneShape {
    public BoundsCalculator(BoundsShape shape) {
        super(shape);
    }

    public final void expandBounds(Matrix4 matrix, BodyHandle handle) {
        Shape transform = new Shape();
        float[] mat3Values = transform.basis.val;
        float[] matrixValues = matrix.val;
        // Matrix4 is column-major: indices 0-2, 4-6 and 8-10 hold the three columns of the
        // rotation block and go to basis positions 0-2, 3-5 and 6-8, while 12-14 hold the
        // translation.
        mat3Values[0] = matrixValues[0];
        mat3Values[3] = matrixValues[4];
        mat3Values[6] = matrixValues[8];
        mat3Values[1] = matrixValues[1];
        mat3Values[4] = matrixValues[5];
        mat3Values[7] = matrixValues[9];
        mat3Values[2] = matrixValues[2];
        mat3Values[5] = matrixValues[6];
        mat3Values[8] = matrixValues[10];
        transform.origin.x = matrixValues[12];
        transform.origin.y = matrixValues[13];
        transform.origin.z = matrixValues[14];

        BoundsShape shape = (BoundsShape) super.shape;
        BoundsEntry entry = new BoundsEntry();
        entry.transform.set(transform);
        Helpers target = handle.shape;
        entry.childShape = target;
        entry.stateStore = target.getStateStore();
        entry.progress = target.getProgress();
        shape.children.add(entry);

        Vector3Pool pool = Vector3Pool.instance();
        Vector3 min = pool.obtain();
        Vector3 max = pool.obtain();
        // The two pooled vectors are passed to onRenderPart with the transform, and their contents
        // are merged below as the child's bounds.
        target.onRenderPart(transform, min, max);

        // The union only widens the box; a child inside the current bounds leaves it unchanged,
        // e.g. min.x -2 against aabbMin.x -5 keeps -5.
        Vector3 expandMin = shape.aabbMin;
        expandMin.x = Math.min(expandMin.x, min.x);
        expandMin.y = Math.min(expandMin.y, min.y);
        expandMin.z = Math.min(expandMin.z, min.z);

        Vector3 expandMax = shape.aabbMax;
        expandMax.x = Math.max(expandMax.x, max.x);
        expandMax.y = Math.max(expandMax.y, max.y);
        expandMax.z = Math.max(expandMax.z, max.z);

        pool.release();
    }
}
