package app.gamedef;

import app.core4.AssetRequest;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The assets a screen or game needs, loaded and unloaded together. A game factory holds two: the
 * assets of its menu and those of its play screen.
 */
public final class GameDefinition {
    public final AssetRequest[] requests;

    /** kind is 6 at every caller (the asset-group case). */
    public GameDefinition(AssetRequest[] requests, int kind) {
        this.requests = requests;
    }

    /** Queues every asset; one already loaded gets one more reference. */
    public void load(AssetManager assets) {
        for (AssetRequest request : requests) request.load(assets);
    }

    /** Drops one reference to every asset. */
    public void unload(AssetManager assets) {
        for (AssetRequest request : requests) request.unload(assets);
    }

    /** Queues every asset and waits until they are loaded (the factories build their views right after). */
    public void loadAssets(AssetManager assets) {
        load(assets);
        assets.finishLoading();
    }

    public void register(AssetManager assets) {
        load(assets);
    }

    public void unloadAssets(AssetManager assets) {
        unload(assets);
    }

    public void release(AssetManager assets) {
        unload(assets);
    }

    public void delete(AssetManager assets) {
        unload(assets);
    }
}
