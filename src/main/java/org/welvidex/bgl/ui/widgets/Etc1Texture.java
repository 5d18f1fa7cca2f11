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
 * The fields are shared between kinds. For kind 2, data is a ByteBuffer, projViewLocation is the
 * width, worldLocation is the height, and colorLocation is the header length (0 raw, 16 PKM).
 * Otherwise data is a p_2 shader and the fields hold uniform locations.
 */
public final class Etc1Texture implements Disposable {
    public final Object data;
    public final int kind;
    public final int worldLocation, colorLocation, projViewLocation;

    public Etc1Texture(int width, int height, ByteBuffer compressedData) {
        this.kind = 2;
        this.projViewLocation = width;
        this.worldLocation = height;
        this.data = compressedData;
        this.colorLocation = 0;
        warnIfNotPowerOfTwo();
    }


    public Etc1Texture(a_2 pkmFileHandle) {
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

    public Etc1Texture(final int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // Kind 1 loads the shadow shader; every other kind, 0 included, loads the outline
                // shader.
                data = new p_2(
                        new BundleLocator(null, "org/welvidex/bgl/ui/res/dice.shadow.vert", 1).readString(),
                        new BundleLocator(null, "org/welvidex/bgl/ui/res/dice.shadow.frag", 1).readString());
                if (!((p_2) data).b)
                    throw new GdxRuntimeException(((p_2) data).h());
                projViewLocation = ((p_2) data).j("u_projViewTrans");
                worldLocation = ((p_2) data).j("u_worldTrans");
                colorLocation = ((p_2) data).j("u_color");
                break;
            default:
                data = new p_2(
                        new BundleLocator(null, "org/welvidex/bgl/ui/res/dice.outline.vert", 1).readString(),
                        new BundleLocator(null, "org/welvidex/bgl/ui/res/dice.outline.frag", 1).readString());
                if (!((p_2) data).b)
                    throw new GdxRuntimeException(((p_2) data).h());
                projViewLocation = ((p_2) data).j("u_projViewTrans");
                worldLocation = ((p_2) data).j("u_worldTrans");
                colorLocation = ((p_2) data).j("u_color");
                break;
        }
    }

    public final void render(Matrix4 viewProjectionMatrix, b_2 context) {
        ((p_2) data).v();
        ((p_2) data).n(projViewLocation, viewProjectionMatrix);
        ((p_2) data).B(1.0f, colorLocation);
        context.f(515); // GL_LEQUAL depth function
        context.d(1028); // GL_FRONT cull face
        context.e(false); // depth mask
    }

    public final void warnIfNotPowerOfTwo() {
        if (!MathUtils.isPowerOfTwo(projViewLocation) || !MathUtils.isPowerOfTwo(worldLocation)) {
            System.out.println("ETC1Data warning: non-power-of-two ETC1 textures may crash the driver of PowerVR GPUs");
        }
    }

    public final void draw(final g_2 renderable) {
        ((p_2) data).n(worldLocation, renderable.a);
        renderable.b.a((p_2) data);
    }

    @Override
    public final void dispose() {
        // Kinds 0 and 1 hold a shader. Every other kind is freed as an unsafe ByteBuffer, which
        // matches only buffers from BufferUtils.newUnsafeByteBuffer.
        switch (kind) {
            case 1:
            case 0:
                ((p_2) data).dispose();
                break;
            default:
                BufferUtils.disposeUnsafeByteBuffer((ByteBuffer) data);
                break;
        }
    }


    public final void setColor(float r, float g, float b, float a) {
        ((p_2) data).B(a, colorLocation);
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
                        + (((ByteBuffer) data).capacity() - 16);
        }
        return super.toString();
    }
}
