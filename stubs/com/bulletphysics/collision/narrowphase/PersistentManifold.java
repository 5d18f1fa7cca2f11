// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package com.bulletphysics.collision.narrowphase;

/** The contact points between two bodies: a points, b body0, c body1, d point count. */
public class PersistentManifold {
    public ManifoldPoint[] a = new ManifoldPoint[4];
    public Object b;
    public Object c;
    public int d;

    public PersistentManifold(Object body0, Object body1) {
        b = body0;
        c = body1;
    }

    public ManifoldPoint addPoint() {
        if (d == a.length) a = java.util.Arrays.copyOf(a, d * 2);
        if (a[d] == null) a[d] = new ManifoldPoint();
        ManifoldPoint p = a[d++];
        p.j = 0f;
        return p;
    }
}
