/*
 * Wraps an AssetManager as a loading step: each progress poll runs one update step and returns the
 * manager's 0 to 1 progress, weighted 500.
 */
package app.boot;

import com.badlogic.gdx.assets.AssetManager;

public final class AssetLoadTask implements LoadingTask {
    public final AssetManager assets;

    public AssetLoadTask(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public final float getProgress() {
        assets.update();
        return assets.getProgress();
    }

    @Override
    public final float getAmount() {
        return 500;
    }

    @Override
    public final String toString() {
        return "LoadAssets";
    }
}
