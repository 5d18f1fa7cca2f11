/*
 * Loads a scene2d Skin synchronously from a texture atlas already held by the AssetManager,
 * registering caller-supplied resources before the skin file is parsed so that the file can refer
 * to them by name. loadSync passes straight to load, which picks the atlas path, builds the Skin
 * from that atlas, adds the resources and then reads the skin file into it.
 */
package app.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

import com.badlogic.gdx.assets.loaders.SkinLoader.SkinParameter;
import com.badlogic.gdx.assets.loaders.SkinLoader;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.files.FileHandle;

public final class FontSkinLoader extends SkinLoader {
	public FontSkinLoader(final FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public final Skin loadSync(final AssetManager assetManager, final String fileName, final FileHandle file, final SkinParameter parameter) {
		return load(assetManager, file, parameter);
	}

	public final Skin load(final AssetManager assetManager, final FileHandle file, final SkinParameter parameter) {
		// Defaults to the atlas beside the skin file, e.g. ui/skin.json gives ui/skin.atlas,
		// unless the parameter names another path.
		String atlasName = file.pathWithoutExtension() + ".atlas";
		ObjectMap<String, Object> resources = null;
		if (parameter != null) {
			if (parameter.textureAtlasPath != null) {
				atlasName = parameter.textureAtlasPath;
			}
			if (parameter.resources != null) {
				resources = parameter.resources;
			}
		}
		// AssetManager.get throws if the atlas is not already loaded; this method never queues it.
		final TextureAtlas sa = (TextureAtlas) assetManager.get(atlasName, TextureAtlas.class);
		final Skin skin = new Skin(sa);
		if (resources != null) {
			for (final ObjectMap.Entry<String, Object> entry : resources.entries()) {
				Class<?> type;
				type = entry.value.getClass();
				// register scalable fonts under the plain font type
				if (type == ScalableFont.class) {
					type = BitmapFont.class;
				}
				// The registered class is what style lookups by type match against, so
				// ScalableFont entries have to appear as BitmapFont.
				skin.add(entry.key, entry.value, type);
			}
		}
		// Parsing happens last because the skin file may reference the atlas regions and resources
		// added above.
		skin.load(file);
		return skin;
	}
}
