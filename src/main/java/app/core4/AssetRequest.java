/*
 * Describes one asset as a file name, class and loader parameters, and runs it through an
 * AssetManager. When the asset is already loaded, load and loadBlocking bump its reference count
 * and those of its dependencies through retainAsset. Otherwise they queue it; loadBlocking then
 * pumps the manager until the file is loaded. Each successful load or retain should be matched by
 * one unload so the manager's counts can reach zero.
 */
package app.core4;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.async.ThreadUtils;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public final class AssetRequest {
    public final String fileName;
    public final Class type;
    public final AssetLoaderParameters parameters;

    public AssetRequest(String fileName, Class type, AssetLoaderParameters parameters) {
        this.fileName = fileName;
        this.type = type;
        this.parameters = parameters;
    }

    // increments the reference count of the asset and, recursively, of its dependencies
    public static void retainAsset(AssetManager mgr, String assetName) {
        // The count is read and written under the store's lock, but the walk over dependencies
        // happens after the lock is released.
        int rc;
        synchronized (mgr) {
            // An unloaded name throws before any count changes. An unloaded dependency throws
            // after its parents were already retained.
            if (!mgr.isLoaded(assetName)) {
                throw new GdxRuntimeException("Asset not loaded: " + assetName);
            }
            rc = mgr.getReferenceCount(assetName);
            mgr.setReferenceCount(assetName, rc + 1);
        }
        // Each dependency is retained recursively, so a whole dependency tree gains one reference
        // per call.
        Array<String> deps = mgr.getDependencies(assetName);
        // A null result means the manager has no recorded dependencies for this name.
        if (deps == null) return;
        for (String dep : deps) {
            retainAsset(mgr, dep);
        }
    }

    public final Object get(AssetManager assets) {
        return assets.get(fileName, type);
    }

    public final void load(AssetManager assets) {
        // The check matches both name and type, so the same file loaded under a different class is
        // queued again.
        if (assets.isLoaded(fileName, type)) {
            // asset already loaded, just reuse it and increment ref count
            retainAsset(assets, fileName);
        } else {
            assets.load(fileName, type, parameters);
        }
    }

    public final void loadBlocking(AssetManager assets) {
        if (assets.isLoaded(fileName, type)) {
            retainAsset(assets, fileName);
        } else {
            assets.load(fileName, type, parameters);
            assets.getLogger().debug("Waiting for asset to be loaded: " + fileName);
            // Each pass locks the manager so the check and the update step are not interleaved
            // with other callers that lock it; ThreadUtils.yield gives loader threads time between
            // steps.
            while (true) {
                synchronized(assets) {
					if (assets.isLoaded(fileName)) {
						assets.getLogger().debug("Asset loaded: " + fileName);
						break;
					}
					assets.update();
					}
                ThreadUtils.yield();
            }
        }
        // The result is discarded; with a libGDX AssetManager this call throws if the asset failed
        // to end up loaded.
        assets.get(fileName, type);
    }

    public final void unload(AssetManager assets) {
        // AssetManager.unload lowers the reference count and disposes the asset once it reaches
        // zero.
        assets.unload(fileName);
    }

    public final String toString() {
        // For example, a Sound request for "click.ogg" prints as
        // Asset[com.badlogic.gdx.audio.Sound, 'click.ogg'].
        return String.format("Asset[%s, '%s']", type.getCanonicalName(), fileName);
    }
}
