/*
 * Stub interface for debugging that starts activated, can always be activated and never
 * advertises; getActivated and isActivated read the same field.
 */
package org.welvidex.fpack.network.nearby;

/**
 * A dummy NearbyInterface implementation for debugging purposes.
 */
public final class DebugNearbyInterface implements NearbyInterface {
    
    public final boolean getActivated() {
        return activated;
    }

    public final void setActivated(final boolean v) {
        activated = v;
    }

    /**
     * Starts true, so a fresh instance reports activated before activate() is called.
     */
    private boolean activated = true;

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void activate() {
        activated = true;
    }

    @Override
    public boolean canBeActivated() {
        return true;
    }

    @Override
    public boolean canAdvertise() {
        return false;
    }
}
