// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package globals;

/** Per-thread engine globals: the contact callback. */
public final class SingletonHolder {
    public static final ThreadLocal<SingletonHolder> threadLocal = ThreadLocal.withInitial(SingletonHolder::new);
    public ContactCallback contactCallback;
}
