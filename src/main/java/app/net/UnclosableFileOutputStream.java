/*
 * Passes every write and flush to a wrapped `FileOutputStream` but ignores `close`. Code that
 * closes this wrapper therefore leaves the file open, and whoever created the `FileOutputStream`
 * has to close it.
 */
package app.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class UnclosableFileOutputStream extends OutputStream {
    public final FileOutputStream stream;

    public UnclosableFileOutputStream(FileOutputStream fileOutputStream) {
        this.stream = fileOutputStream;
    }

    /**
     * The empty body also skips any flush, so buffered bytes reach the stream only through an
     * explicit `flush`.
     */
    @Override
    public final void close() {
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(int b) throws IOException {
        this.stream.write(b);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        Intrinsics.checkNotNullParameter(b, "b");
        this.stream.write(b);
    }

    @Override
    public final void write(byte[] bytes, int off, int len) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.stream.write(bytes, off, len);
    }
}
