// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package collision;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;

import app.physics.Helpers;
import globals.ContactCallback;
import globals.SingletonHolder;
import linearmath.Shape;
import shapes.BoundsEntry;
import shapes.BoundsShape;
import shapes.BoxShape;
import shapes.CylinderShape;
import shapes.SphereShape;

/**
 * Finds the contacts between bodies (spheres, boxes, static planes and compounds of them) and keeps
 * one manifold per touching pair. Normals point from body1 towards body0.
 */
public class CollisionDispatcher {
    public final DefaultConfig config;
    public final Array<PersistentManifold> manifolds = new Array<>();

    public CollisionDispatcher(DefaultConfig config) {
        this.config = config;
    }

    public int getCount() {
        return manifolds.size;
    }

    public PersistentManifold getManifold(int index) {
        return manifolds.get(index);
    }

    /** Drops every manifold of the body. */
    public void removeManifolds(Body body) {
        for (int i = manifolds.size - 1; i >= 0; i--) {
            PersistentManifold m = manifolds.get(i);
            if (m.b == body || m.c == body) manifolds.removeIndex(i);
        }
    }

    private PersistentManifold find(Array<PersistentManifold> list, Body a, Body b) {
        for (PersistentManifold m : list) {
            if (m.b == a && m.c == b) return m;
        }
        return null;
    }

    private static boolean awake(Body body) {
        return body instanceof dynamics.RigidBody && ((dynamics.RigidBody) body).inverseMass != 0f && body.isActive();
    }

    /** Rebuilds the manifolds of all pairs with an awake dynamic body; tells the callback of pairs gone apart. */
    public void findContacts(Array<Object> objects) {
        Array<PersistentManifold> previous = new Array<>(manifolds);
        manifolds.clear();
        // Every pair of bodies is tested here, with no broadphase culling. In Bullet, by contrast,
        // the dispatcher handles only the overlapping pairs that the broadphase reports.
        for (int i = 0; i < objects.size; i++) {
            Body a = (Body) objects.get(i);
            for (int k = i + 1; k < objects.size; k++) {
                Body b = (Body) objects.get(k);
                PersistentManifold old = find(previous, a, b);
                if (!awake(a) && !awake(b)) {
                    if (old != null) {
                        for (int p = 0; p < old.d; p++) old.a[p].j = 0f;
                        manifolds.add(old);
                    }
                    continue;
                }
                PersistentManifold m = new PersistentManifold(a, b);
                collide(a.collisionShape, a.worldTransform, b.collisionShape, b.worldTransform, m, false);
                if (m.d == 0) continue;
                manifolds.add(m);
                if (!awake(a) && a instanceof dynamics.RigidBody) ((dynamics.RigidBody) a).activate();
                if (!awake(b) && b instanceof dynamics.RigidBody) ((dynamics.RigidBody) b).activate();
            }
        }
        ContactCallback callback = SingletonHolder.threadLocal.get().contactCallback;
        for (PersistentManifold old : previous) {
            if (callback != null && find(manifolds, (Body) old.b, (Body) old.c) == null) {
                callback.onSeparate((Body) old.b, (Body) old.c);
            }
        }
    }

    private static void add(PersistentManifold m, Vector3 point, Vector3 normal, float depth, boolean flip) {
        ManifoldPoint p = m.addPoint();
        p.position.set(point);
        p.normal.set(normal);
        if (flip) p.normal.scl(-1f);
        p.depth = depth;
    }

    private void collide(Helpers sa, Shape ta, Helpers sb, Shape tb, PersistentManifold m, boolean flip) {
        if (sa instanceof BoundsShape) {
            Shape child = new Shape();
            for (BoundsEntry entry : ((BoundsShape) sa).children) {
                child.basis.set(ta.basis).mul(entry.transform.basis);
                ta.apply(entry.transform.origin, child.origin);
                collide(entry.childShape, child, sb, tb, m, flip);
            }
        } else if (sa instanceof CylinderShape && sb instanceof CylinderShape) {
            return;
        } else if (sb instanceof BoundsShape || sa instanceof CylinderShape) {
            collide(sb, tb, sa, ta, m, !flip);
        } else if (sa instanceof SphereShape) {
            float ra = ((SphereShape) sa).getRadius();
            if (sb instanceof SphereShape) {
                float rb = ((SphereShape) sb).getRadius();
                Vector3 d = new Vector3(ta.origin).sub(tb.origin);
                float len = d.len();
                if (len >= ra + rb) return;
                if (len > 1e-6f) d.scl(1f / len); else d.set(0, 1, 0);
                add(m, new Vector3(ta.origin).mulAdd(d, -ra), d, ra + rb - len, flip);
            } else if (sb instanceof CylinderShape) {
                CylinderShape plane = (CylinderShape) sb;
                Vector3 n = tb.rotate(plane.normal, new Vector3());
                float dist = n.dot(ta.origin) - plane.constant - n.dot(tb.origin) - ra;
                if (dist < 0f) add(m, new Vector3(ta.origin).mulAdd(n, -ra), n, -dist, flip);
            } else if (sb instanceof BoxShape) {
                sphereBox(ta.origin, ra, (BoxShape) sb, tb, m, flip);
            }
        } else if (sa instanceof BoxShape) {
            Vector3 h = ((BoxShape) sa).getHalfExtents(new Vector3());
            if (sb instanceof SphereShape) {
                sphereBox(tb.origin, ((SphereShape) sb).getRadius(), (BoxShape) sa, ta, m, !flip);
                return;
            }
            Vector3 corner = new Vector3(), p = new Vector3();
            for (int c = 0; c < 8; c++) {
                corner.set((c & 1) == 0 ? -h.x : h.x, (c & 2) == 0 ? -h.y : h.y, (c & 4) == 0 ? -h.z : h.z);
                ta.apply(corner, p);
                if (sb instanceof CylinderShape) {
                    CylinderShape plane = (CylinderShape) sb;
                    Vector3 n = tb.rotate(plane.normal, new Vector3());
                    float dist = n.dot(p) - plane.constant - n.dot(tb.origin);
                    if (dist < 0f) add(m, p, n, -dist, flip);
                } else if (sb instanceof BoxShape) {
                    pointInBox(p, (BoxShape) sb, tb, m, flip);
                }
            }
            if (sb instanceof BoxShape) {
                Vector3 hb = ((BoxShape) sb).getHalfExtents(new Vector3());
                for (int c = 0; c < 8; c++) {
                    corner.set((c & 1) == 0 ? -hb.x : hb.x, (c & 2) == 0 ? -hb.y : hb.y, (c & 4) == 0 ? -hb.z : hb.z);
                    tb.apply(corner, p);
                    pointInBox(p, (BoxShape) sa, ta, m, !flip);
                }
            }
        }
    }

    /** A point of the other body inside the box: pushed out through the nearest face. */
    private static void pointInBox(Vector3 p, BoxShape box, Shape t, PersistentManifold m, boolean flip) {
        Vector3 h = box.getHalfExtents(new Vector3());
        Vector3 local = t.unrotate(new Vector3(p).sub(t.origin), new Vector3());
        float px = h.x - Math.abs(local.x), py = h.y - Math.abs(local.y), pz = h.z - Math.abs(local.z);
        if (px <= 0f || py <= 0f || pz <= 0f) return;
        Vector3 n = new Vector3();
        float depth;
        if (px <= py && px <= pz) {
            n.set(Math.signum(local.x), 0, 0);
            depth = px;
        } else if (py <= pz) {
            n.set(0, Math.signum(local.y), 0);
            depth = py;
        } else {
            n.set(0, 0, Math.signum(local.z));
            depth = pz;
        }
        // The point belongs to the other body, which the box pushes out along n.
        add(m, p, t.rotate(n, n), depth, flip);
    }

    private static void sphereBox(Vector3 center, float r, BoxShape box, Shape t, PersistentManifold m, boolean flip) {
        Vector3 h = box.getHalfExtents(new Vector3());
        Vector3 local = t.unrotate(new Vector3(center).sub(t.origin), new Vector3());
        Vector3 closest = new Vector3(Math.max(-h.x, Math.min(h.x, local.x)), Math.max(-h.y, Math.min(h.y, local.y)),
                Math.max(-h.z, Math.min(h.z, local.z)));
        Vector3 d = new Vector3(local).sub(closest);
        float len = d.len();
        if (len >= r) return;
        float depth;
        if (len > 1e-6f) {
            d.scl(1f / len);
            depth = r - len;
        } else {
            float px = h.x - Math.abs(local.x), py = h.y - Math.abs(local.y), pz = h.z - Math.abs(local.z);
            if (px <= py && px <= pz) d.set(Math.signum(local.x), 0, 0); else if (py <= pz) d.set(0, Math.signum(local.y), 0);
            else d.set(0, 0, Math.signum(local.z));
            depth = Math.min(px, Math.min(py, pz)) + r;
        }
        add(m, t.apply(closest, closest), t.rotate(d, d), depth, flip);
    }
}
