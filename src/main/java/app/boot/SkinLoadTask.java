/*
 * Base for a skin loading step that holds the asset manager, the atlas and skin requests, atlas
 * paths and a map of loaded items, leaving getProgress to subclasses.
 */
package app.boot;

import com.badlogic.gdx.utils.ObjectMap;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;

public abstract class SkinLoadTask implements LoadingTask {
    public final AssetManager assets;
    public final float amount;
    public final AssetRequest skinDescriptor, atlasDescriptor;
    public final String[] atlasPaths;
    public final ObjectMap loaded;

    public SkinLoadTask(AssetManager assets, AssetRequest atlasDescriptor,
                        AssetRequest skinDescriptor, String... atlasPaths) {
        this.assets = assets;
        // Fixed weight 50: next to an AssetLoadTask's 500, it fills 50/550, about 9%, of the bar.
        this.amount = 50;
        this.skinDescriptor = skinDescriptor;
        this.atlasDescriptor = atlasDescriptor;
        this.atlasPaths = atlasPaths;
        this.loaded = new ObjectMap();
    }

    @Override
    public final float getAmount() {
        return amount;
    }

    @Override
    public final String toString() {
        return "LoadSkinTask";
    }
}
