/*
 * Loads an image file into an Android Bitmap and uploads it as a GL texture through libGDX's
 * custom texture-data path. prepare decodes the file with premultiplied alpha turned off and
 * records its width and height. consumeCustomData then uploads that bitmap to the bound
 * GL_TEXTURE_2D, builds mipmaps if asked, and recycles the bitmap. The bitmap field is the shared
 * state: non-null means prepared, and consuming clears it, so prepare must run again before
 * another upload. The Pixmap-based accessors throw, since getType reports Custom.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

public final class BitmapTextureData implements com.badlogic.gdx.graphics.TextureData {
    public final com.badlogic.gdx.files.FileHandle file;
    public Bitmap bitmap;
    public int height;
    public int width;
    public final boolean generateMipMaps;

    public BitmapTextureData(com.badlogic.gdx.files.FileHandle file, boolean generateMipMaps) {
        this.file = file;
        this.generateMipMaps = generateMipMaps;
        // Width and height start at -1 so the getters can tell an unprepared object apart; they
        // throw until a decode succeeds.
        this.width = -1;
        this.height = -1;
    }

    @Override
    public com.badlogic.gdx.graphics.Pixmap.Format getFormat() {
        throw new GdxRuntimeException("This TextureData implementation directly handles texture formats.");
    }

    @Override
    public int getHeight() {
        int i3 = this.height;
        if (i3 >= 0) {
            return i3;
        }
        throw new GdxRuntimeException("Invalid call: texture is not prepared");
    }

    @Override
    public com.badlogic.gdx.graphics.Pixmap consumePixmap() {
        throw new GdxRuntimeException("Invalid call: use custom data");
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Custom;
    }

    @Override
    public int getWidth() {
        int i3 = this.width;
        if (i3 >= 0) {
            return i3;
        }
        throw new GdxRuntimeException("Invalid call: texture is not prepared");
    }

    @Override
    public boolean disposePixmap() {
        throw new GdxRuntimeException("Invalid call: use custom data");
    }

    @Override
    public boolean isManaged() {
        // Returning true marks the texture as managed, so libGDX may rebuild it after a GL context
        // loss by calling prepare and consumeCustomData again.
        return true;
    }

    @Override
    public boolean isPrepared() {
        return this.bitmap != null;
    }

    @Override
    public void prepare() {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = this.file.read();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding without premultiplication keeps the color channels as stored in the file
            // instead of multiplying them by alpha.
            options.inPremultiplied = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            Log.e("AndroidTexture", "Unable to decode stream: " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
        }
        // A failed decode is only logged: bitmap stays as it was, isPrepared reflects that, and
        // width and height keep their previous values (-1 on a fresh object).
        if (bitmap == null) {
            Log.e("AndroidTexture", "Failed to load " + this.file.file().getName() + ": bitmap was null");
        } else {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.bitmap = bitmap;
            Log.i("AndroidTexture", "Successfully loaded bitmap " + this.file.file().getName());
        }
    }

    @Override
    public void consumeCustomData(int format) {
        Bitmap bitmap = this.bitmap;
        // The field is cleared before the upload, so a second call does nothing until prepare
        // loads the bitmap again.
        this.bitmap = null;
        if (bitmap != null) {
            IntBuffer newIntBuffer = BufferUtils.newIntBuffer(16);
            // Reads the current unpack alignment and forces 4 only around the upload, restoring
            // the old value afterwards so later GL uploads see the setting they expect.
            GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, newIntBuffer);
            int i3 = newIntBuffer.get(0);
            if (i3 != 4) {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            if (i3 != 4) {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, i3);
            }
            if (this.generateMipMaps) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
            // The bitmap's pixel memory is released once GL holds its own copy of the pixels.
            bitmap.recycle();
            Log.i("AndroidTexture", "Successfully transfered bitmap " + this.file.file().getName());
        }
    }

    @Override
    public boolean useMipMaps() {
        return this.generateMipMaps;
    }
}
