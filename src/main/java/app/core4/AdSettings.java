package app.core4;

/**
 * The ads of the program; AdMobService shows them.
 */
public interface AdSettings {
    /** True while no ad may be shown. */
    boolean isSuppressed();
}
