package app.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

import loaders.SkinLoadParams;
import loaders.SkinLoaderBase;

import gfx.SpriteAtlas;

import actions.BackAction;

import assets.AssetParams;
import assets.AssetStore;

import files.FileHandle;

/**
 * Skin loader that takes its atlas from the asset store and registers caller-supplied resources
 * before the skin file is read.
 */
public final class FontSkinLoader extends SkinLoaderBase {
	public FontSkinLoader(final BackAction resolver) {
		super(resolver);
	}

	@Override
	public final Object loadAsset(final AssetStore assetManager, final String fileName, final FileHandle file, final AssetParams parameter) {
		return load(assetManager, file, (SkinLoadParams) parameter);
	}

	@Override
	public final Skin load(final AssetStore assetManager, final FileHandle file, final SkinLoadParams parameter) {
		// By default the atlas sits beside the skin file, so ui/skin.json gives ui/skin.atlas. A
		// non-null atlasPath overrides it.
		String atlasName = file.pathWithoutExtension() + ".atlas";
		ObjectMap<String, Object> resources = null;
		if (parameter != null) {
			if (parameter.atlasPath != null) {
				atlasName = parameter.atlasPath;
			}
			if (parameter.resources != null) {
				resources = parameter.resources;
			}
		}
		final SpriteAtlas sa = (SpriteAtlas) assetManager.get(atlasName, SpriteAtlas.class);
		final Skin skin = new Skin(sa);
		if (resources != null) {
			for (final ObjectMap.Entry<String, Object> entry : resources.entries()) {
				Class<?> type;
				type = entry.value.getClass();
				// register scalable fonts under the plain font type
				if (type == ScalableFont.class) {
					type = BitmapFont.class;
				}
				// Resources are added before skin.load so that the skin file can refer to them by
				// name.
				skin.add(entry.key, entry.value, type);
			}
		}
		skin.load(file);
		return skin;
	}
}
