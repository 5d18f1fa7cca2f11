package app.boot;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.core4.AssetRequest;

/**
 * Loads the skin over its atlas, then adds the regions of the other atlases to it; the loaded
 * map holds those atlases by path. Done when the skin is complete.
 */
public final class SkinAtlasTask extends SkinLoadTask {
    public boolean queued;

    public SkinAtlasTask(AssetManager assets, AssetRequest atlasDescriptor, AssetRequest skinDescriptor, String... atlasPaths) {
        super(assets, atlasDescriptor, skinDescriptor, atlasPaths);
    }

    @Override
    public final float getProgress() {
        if (!queued) {
            queued = true;
            assets.load(skinDescriptor.fileName, Skin.class, new SkinLoader.SkinParameter(atlasDescriptor.fileName));
            for (String path : atlasPaths) assets.load(path, TextureAtlas.class);
            return 0;
        }
        if (!assets.update()) return assets.getProgress();
        Skin skin = assets.get(skinDescriptor.fileName, Skin.class);
        for (String path : atlasPaths) {
            if (loaded.containsKey(path)) continue;
            TextureAtlas atlas = assets.get(path, TextureAtlas.class);
            skin.addRegions(atlas);
            loaded.put(path, atlas);
        }
        return 1;
    }
}
