/*
 * Loads a gzip-compressed UBJSON mesh description into a widget config through the libGDX asset
 * manager. getDependencies parses the file, resolves the texture path relative to the file's
 * folder, and requests that texture with mipmaps. The parsed JSON and the texture file stay in
 * fields until load builds one frame per pass and clears the JSON, so the two calls must run in
 * that order for each file.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.UBJsonReader;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import mesh.Frame;

public final class UbjsonPolygonLoader extends SynchronousAssetLoader {

    public final UBJsonReader reader;
    public JsonValue json;
    public FileHandle textureFile;

    public UbjsonPolygonLoader(FileHandleResolver resolver)
    {
        super(resolver);
        this.reader = new UBJsonReader();
        this.reader.oldFormat = false;
    }

    @Override
    public final Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameter)
    {
        InputStream raw = null;
        GZIPInputStream is = null;
        try {
            raw = file.read();
            is = new GZIPInputStream(raw);
            // The whole document is kept in the json field so that load can read it later.
            json = reader.parse(is);
            is.close();
        } catch (Exception ex) {
            throw new GdxRuntimeException("File access error", ex);
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(raw);
        }
        // Texture paths are relative to the folder holding this file, and backslashes have already
        // been turned into forward slashes.
        textureFile = file.parent();
        String textureName = json.getString("texture").replaceAll("\\\\", "/");
        // A leading "../" moves up one folder and a leading "./" is dropped. For example,
        // "../tex/a.png" from assets/ui/cards resolves to assets/ui/tex/a.png. Any other leading
        // dot ends the loop.
        while (textureName.startsWith(".")) {
            if (textureName.startsWith("../")) {
                textureFile =textureFile.parent();
                textureName = textureName.substring(3);
            } else if (textureName.startsWith("./")) {
                textureName = textureName.substring(2);
            } else {
                break;
            }
        }
        textureFile = textureFile.child(textureName);
        Array deps = new Array();
        com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter parameters = new com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter();
        parameters.format = com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888;
        parameters.genMipMaps = true;
        parameters.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        parameters.magFilter = Texture.TextureFilter.Linear;
        deps.add(new AssetDescriptor(textureFile, Texture.class, parameters));
        return deps;
    }

    @Override
    public final Object load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters parameter)
    {
        // The texture is fetched by the same slash-normalised path that was requested as a
        // dependency, so the manager has already loaded it.
        Texture texture = assetManager.get(textureFile.path().replaceAll("\\\\", "/"), Texture.class);
        JsonValue passes = json.get("passes");
        Frame[] passesFrames = new Frame[passes.size];
        int i = 0;
        // Because i advances with each child, the frames keep the order in which the passes appear
        // in the file.
        for (JsonValue p = passes.child; p != null; i++, p = p.next)
            passesFrames[i] = new Frame(
                p.getString("name"),
                p.get("vertices").asFloatArray(),
                p.get("indices").asShortArray()
            );
        WidgetConfig config = new WidgetConfig(
            texture,
            json.getFloat("width"),
            json.getFloat("height"),
            passesFrames
        );
        // Clearing the field releases the parsed tree, so each load must follow its own
        // getDependencies call.
        json = null;
        return config;
    }
}
