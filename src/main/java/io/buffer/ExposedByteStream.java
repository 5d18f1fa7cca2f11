package io.buffer;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream
        extends ByteArrayOutputStream {

    public ExposedByteStream() {
        super(8193);
    }

    // Gives direct access to the internal buffer, without copying it
    public byte[] getBuffer() {
        // Only the first size() bytes hold written data, and a later write may replace this array
        // with a larger one.
        return buf;
    }
}
