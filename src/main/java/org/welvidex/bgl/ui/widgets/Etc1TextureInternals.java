package org.welvidex.bgl.ui.widgets;

import assets.BundleLocator;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import n2.a_2;
import attribute.g_2;
import x2.b_2;
import y2.p_2;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * The ETC1 texture data of the R8-merged Etc1Texture (kind 2: a copy of libGDX ETC1.ETC1Data),
 * which the game does not use. Kept out of the build.
 */
public final class Etc1TextureInternals {
    public final Object data;
    public final int kind;
    public final int worldLocation, colorLocation, projViewLocation;

    public Etc1TextureInternals(int width, int height, ByteBuffer compressedData) {
        this.kind = 2;
        this.projViewLocation = width;
        this.worldLocation = height;
        this.data = compressedData;
        this.colorLocation = 0;
        warnIfNotPowerOfTwo();
    }


    public Etc1TextureInternals(a_2 pkmFileHandle) {
        this.kind = 2;
        DataInputStream buffer = null;
        // A 10 KB copy buffer; the file may be larger and is read in several passes.
        byte[] b = new byte[1024 * 10];
        try {
            buffer = new DataInputStream(new BufferedInputStream(new GZIPInputStream(pkmFileHandle.k())));
            // The first int of the decompressed stream gives the buffer size. Any extra data
            // overflows put, which is rethrown as a GdxRuntimeException.
            int size = buffer.readInt();
            data = BufferUtils.newUnsafeByteBuffer(size);
            int bytesRead;
            while ((bytesRead = buffer.read(b)) != -1) {
                ((ByteBuffer) data).put(b, 0, bytesRead);
            }
            ((ByteBuffer) data).position(0);
            // After loading the compressed data, we assume it's flipped.
            // In other words, its limit is how much data there is and its position is 0.
            ((ByteBuffer) data).limit(((ByteBuffer) data).capacity());
        } catch (Exception e) {
            throw new GdxRuntimeException("Couldn't load pkm file '" + pkmFileHandle + "'", e);
        } finally {
            // The stream is closed on both the success and the failure path.
            StreamUtils.closeQuietly(buffer);
        }

        // Metadata is at the start, parse it.
        projViewLocation = ETC1.getWidthPKM((ByteBuffer) data, 0);
        worldLocation = ETC1.getHeightPKM((ByteBuffer) data, 0);
        // 16 marks a PKM header in front of the pixel data; toString relies on this value.
        this.colorLocation = 16;

        // Warn on a non-power-of-two size.
        warnIfNotPowerOfTwo();

        // Skip the 16-byte header so the buffer is positioned at the pixel data.
        ((ByteBuffer) data).position(16);
    }

    public final void warnIfNotPowerOfTwo() {
        if (!MathUtils.isPowerOfTwo(projViewLocation) || !MathUtils.isPowerOfTwo(worldLocation)) {
            System.out.println("ETC1Data warning: non-power-of-two ETC1 textures may crash the driver of PowerVR GPUs");
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 2:
                if (colorLocation == 16) {
                    ByteBuffer buffer = (ByteBuffer) data;
                    return (ETC1.isValidPKM(buffer, 0) ? "valid" : "invalid") + " pkm ["
                            + ETC1.getWidthPKM(buffer, 0) + "x"
                            + ETC1.getHeightPKM(buffer, 0) + "], compressed: "
                            + (buffer.capacity() - 16);
                }
                return "raw [" + projViewLocation + "x" + worldLocation + "], compressed: "
                        + ((ByteBuffer) data).capacity();
        }
        return super.toString();
    }
}
