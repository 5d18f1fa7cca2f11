package app.core4;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.async.ThreadUtils;

import loading.AssetInfo;
import loading.AssetLoader;
import loading.AssetStore;

public final class AssetRequest {
    public final String fileName;
    public final Class type;
    public final AssetLoader parameters;

    public AssetRequest(String fileName, Class type, AssetLoader parameters) {
        this.fileName = fileName;
        this.type = type;
        this.parameters = parameters;
    }

    // increments the reference count of the asset and, recursively, of its dependencies
    public static void releaseAsset(AssetStore mgr, String assetName) {
        // The count is read under the store's lock, but the write and the walk over dependencies
        // happen after the lock is released.
        int rc;
        synchronized (mgr) {
            Class assetType = (Class) mgr.assetTypes.get(assetName);
            if (assetType == null) {
                // A name with no recorded type is treated as not loaded, so it fails here instead
                // of creating a count.
                throw new GdxRuntimeException("Asset not loaded: " + assetName);
            }
            rc = ((AssetInfo) ((ObjectMap) mgr.assetsByType.get(assetType)).get(assetName)).refCount;
        }
        mgr.setReferenceCount(rc + 1, assetName);
        Array deps = mgr.getDependencies(assetName);
        // Null means the asset has no dependencies, so the recursion stops.
        if (deps == null) return;
        for (Object dep : deps) {
            releaseAsset(mgr, (String) dep);
        }
    }

    public final Object get2(AssetStore assets) {
        return assets.get(fileName, type);
    }

    public final void load(AssetStore assets) {
        if (assets.isLoaded(type, fileName)) {
            // asset already loaded, just reuse it and increment ref count
            releaseAsset(assets, fileName);
        } else {
            assets.load(fileName, type, parameters);
        }
    }

    /**
     * Queues the load, then polls until the asset is in assetsByType. Each pass calls update under
     * the store's lock and yields outside it, so other threads can take the lock between passes.
     */
    public final void loadBlocking(AssetStore assets) {
        if (assets.isLoaded(type, fileName)) {
            releaseAsset(assets, fileName);
        } else {
            assets.load(fileName, type, parameters);
            assets.log.debug("Waiting for asset to be loaded: " + fileName);
            while (true) {
                synchronized(assets) {
					Class assetType = (Class) assets.assetTypes.get(fileName);
					if (assetType != null) {
						ObjectMap byName = (ObjectMap) assets.assetsByType.get(assetType);
						if (byName != null && byName.get(fileName) != null) {
							assets.log.debug("Asset loaded: " + fileName);
							break;
						}
					}
					// The store only makes progress while update is called, so the loop would
					// never end without this call.
					assets.update();
					}
                ThreadUtils.yield();
            }
        }
        assets.get(fileName, type);
    }

    public final void unload(AssetStore assets) {
        assets.unload(fileName);
    }

    public final String toString() {
        return String.format("Asset[%s, '%s']", type.getCanonicalName(), fileName);
    }
}
