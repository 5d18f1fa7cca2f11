/*
 * Asset loader that synchronously builds a ShaderProgram from two source files named after the
 * asset and reports no dependencies.
 */
package app.game2;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Loads the shaders of GameAssets by base name: "shaders/card" is built from shaders/card.vert and
 * shaders/card.frag. A shader that does not compile fails the load with its log.
 */
public final class ShaderLoader extends SynchronousAssetLoader<ShaderProgram, AssetLoaderParameters<ShaderProgram>> {

    public ShaderLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public final ShaderProgram load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters<ShaderProgram> parameter) {
        // The passed file is unused; both sources are resolved through the loader's resolver by
        // appending .vert and .frag to the asset name.
        ShaderProgram program = new ShaderProgram(resolve(fileName + ".vert"), resolve(fileName + ".frag"));
        if (!program.isCompiled()) {
            // The log is read before dispose frees the failed program, so the exception still
            // carries it.
            String log = program.getLog();
            program.dispose();
            throw new GdxRuntimeException("Failed to compile shader " + fileName + ": " + log);
        }
        return program;
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<ShaderProgram> parameter) {
        // Null tells the AssetManager there is nothing else to load first.
        return null;
    }
}
