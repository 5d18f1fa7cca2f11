/*
 * Loads textures like the standard TextureLoader, but any file under graphics/ is replaced by the
 * file with the same path and a webp ending, and a missing textureData is filled in with a
 * BitmapTextureData for the file actually loaded. Format, mipmap flag and target texture are
 * carried over from the caller's parameter, with null and false when there is none.
 */
package app.game2;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;

public final class WebpTextureLoader extends TextureLoader {

    public WebpTextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public final void loadAsync(final AssetManager manager, String name, FileHandle fileHandle, TextureParameter parameter) {
        // textures under graphics/ are loaded from their webp variant
        if (fileHandle.path().startsWith("graphics/")) {
            String path = fileHandle.path();
            String pathForLength = fileHandle.path();
            // Cuts exactly three characters, so graphics/ui.png becomes graphics/ui.webp.
            String basePath = path.substring(0, pathForLength.length() - 3);
            String webpName = basePath + "webp";
            FileHandle webpFile = resolve(webpName);
            name = webpName;
            fileHandle = webpFile;
        }
        // A caller-supplied textureData is kept and the file is not wrapped again.
        if ((parameter != null ? parameter.textureData : null) == null) {
            TextureParameter defaults = new TextureParameter();
            defaults.format = parameter != null ? parameter.format : null;
            defaults.genMipMaps = parameter != null ? parameter.genMipMaps : false;
            defaults.texture = parameter != null ? parameter.texture : null;
            defaults.textureData = new BitmapTextureData(fileHandle, defaults.genMipMaps);
            parameter = defaults;
        }
        super.loadAsync(manager, name, fileHandle, parameter);
    }
}
