/*
 * Stream channel base that moves only ByteBuf data and leaves the raw byte IO to subclasses.
 * doWrite drains the outbound queue by handing each buffer to processBuffer until it is empty,
 * crediting the consumed bytes to the flushed entry. doRead runs once per read scheduled through
 * StreamChannel.doBeginRead. It fills allocator buffers via doReadBytes, fires them down the
 * pipeline, and hands end of input to closeOnRead. Its finally block calls read() again so reading
 * continues.
 */
package netty.channel;

import channel.ActionIcon;
import channel.Achievements;
import channel.ActorCounter;
import channel.AssetContext;
import channel.BlendGroup;
import channel.ChannelOutcome;
import channel.ClosedState;
import channel.ContextInvoker;
import channel.HandlerPipeline;
import channel.OutboundQueue;
import channel.RetryNotice;
import channel.SizingHandle;
import channel.WritePromise;

import channelevents.InputClosedEvent;
import channelevents.InputClosedReadDoneEvent;

import channelmeta.ChannelTraits;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.io.IOException;

import textutil.ClassNames;

public abstract class ByteStreamChannel extends StreamChannel {
    public static final ChannelTraits SIZE_ESTIMATOR = new ChannelTraits(1);
    public static final String EXPECTED_TYPES = " (expected: " + ClassNames.simpleName(ByteBuf.class) + ", " + ClassNames.simpleName(ActionIcon.class) + ")";

    @Override
    public final ChannelTraits metadata() {
        return SIZE_ESTIMATOR;
    }

    @Override
    public final void doWrite(OutboundQueue outboundQueue) {
        // Loops until current() returns null. Each pass removes or fails the current entry so that
        // the next one becomes current.
        while (true) {
            Object current = outboundQueue.current();
            if (current != null) {
                if (current instanceof ByteBuf) {
                    ByteBuf buffer = (ByteBuf) current;
                    int readableBytes = buffer.readableBytes();
                    // processBuffer may consume only part of the buffer, so it is called until
                    // nothing is readable. For example, 100 readable bytes with 60 consumed adds
                    // 60 to progress and leaves 40 for the next pass. A buffer with 0 readable
                    // bytes is removed at once.
                    while (readableBytes > 0) {
                        int remaining;
                        processBuffer(buffer);
                        remaining = buffer.readableBytes();
                        AssetContext assetContext = outboundQueue.flushedEntry;
                        WritePromise promise = assetContext.promise;
                        assetContext.progress += (long) (readableBytes - remaining);
                        readableBytes = remaining;
                    }
                    outboundQueue.remove();
                } else {
                    outboundQueue.fail(new UnsupportedOperationException("unsupported message type: " + ClassNames.simpleNameOf(current)), true);
                }
            } else {
                return;
            }
        }
    }

    public abstract void processBuffer(ByteBuf buffer);

    @Override
    public final Object filterOutboundMessage(Object message) {
        if (message instanceof ByteBuf) {
            return message;
        }
        throw new UnsupportedOperationException("unsupported message type: " + ClassNames.simpleNameOf(message) + EXPECTED_TYPES);
    }

    @Override
    public final void doRead() {
        ClosedState config = config();
        // A read runs only when one was scheduled and input is still open. Clearing the flag first
        // lets a later doBeginRead schedule the next read.
        if (!isInputShutdown() && this.readScheduled) {
            this.readScheduled = false;
            HandlerPipeline pipeline = this.pipeline;
            BlendGroup blendGroup = (BlendGroup) config;
            ByteBufAllocator allocator = blendGroup.allocator;
            RetryNotice allocHandle = this.unsafe.recvBufAllocHandle();
            allocHandle.config = config;
            allocHandle.messageLimit = allocHandle.parent.maxMessagesPerRead;
            allocHandle.totalBytesRead = 0;
            allocHandle.totalMessages = 0;
            ByteBuf buffer = null;
            boolean readData = false;
            boolean closed = false;
            try {
                buffer = allocator.ioBuffer(((SizingHandle) allocHandle).nextBufferSize);
                while (true) {
                    int bytesRead = doReadBytes(buffer);
                    SizingHandle sizingHandle = (SizingHandle) allocHandle;
                    // record is called only when a read filled exactly the attempted size;
                    // lastBytesRead and the positive running total are updated on every read.
                    if (bytesRead == sizingHandle.attemptedBytesRead) {
                        sizingHandle.record(bytesRead);
                    }
                    sizingHandle.lastBytesRead = bytesRead;
                    if (bytesRead > 0) {
                        sizingHandle.totalBytesRead += bytesRead;
                    }
                    // Zero or negative means no data this time. An empty buffer is released so it
                    // is not fired, while a buffer already holding bytes is kept and delivered
                    // after the loop. closed is set only on the empty-buffer path.
                    if (allocHandle.lastBytesRead <= 0) {
                        if (!buffer.isReadable()) {
                            buffer.release();
                            buffer = null;
                            // A negative count means the input side reached its end.
                            closed = allocHandle.lastBytesRead < 0;
                            if (closed) {
                                this.readScheduled = false;
                            }
                        }
                        break;
                    }
                    readData = true;
                    int available = getMaxBytesPerRead();
                    if (available <= 0) {
                        break;
                    }
                    // A full buffer at maxCapacity is fired and replaced; otherwise the buffer
                    // grows, going straight to maxCapacity when the next limit would overshoot.
                    // For example, writerIndex 1024 with limit 4000 and maxCapacity 4096 gives
                    // 5024 > 4096, so the capacity becomes 4096.
                    if (!buffer.isWritable()) {
                        int capacity = buffer.capacity();
                        int maxCapacity = buffer.maxCapacity();
                        if (capacity == maxCapacity) {
                            allocHandle.totalMessages++;
                            this.readScheduled = false;
                            pipeline.fireChannelRead(buffer);
                            buffer = allocator.ioBuffer(((SizingHandle) allocHandle).nextBufferSize);
                        } else if (buffer.writerIndex() + available > maxCapacity) {
                            buffer.capacity(maxCapacity);
                        } else {
                            buffer.ensureWritable(available);
                        }
                    }
                    if (!allocHandle.continueReading()) {
                        break;
                    }
                }
                // Bytes left in the last buffer are fired and an empty buffer is released. Setting
                // it to null keeps the catch block from handling it again.
                if (buffer != null) {
                    if (buffer.isReadable()) {
                        this.readScheduled = false;
                        pipeline.fireChannelRead(buffer);
                    } else {
                        buffer.release();
                    }
                    buffer = null;
                }
                if (readData) {
                    allocHandle.readComplete();
                    ContextInvoker.invokeReadComplete(pipeline.head);
                }
                if (closed) {
                    closeOnRead(pipeline);
                }
            } catch (Throwable th) {
                if (buffer != null) {
                    if (buffer.isReadable()) {
                        this.readScheduled = false;
                        pipeline.fireChannelRead(buffer);
                    } else {
                        buffer.release();
                    }
                }
                allocHandle.readComplete();
                ContextInvoker.invokeReadComplete(pipeline.head);
                ContextInvoker.invokeExceptionCaught(pipeline.head, th);
                if (closed || (th instanceof OutOfMemoryError) || (th instanceof IOException)) {
                    closeOnRead(pipeline);
                }
            } finally {
                // Reading is re-armed when a read is still scheduled, auto-read is on, or nothing
                // was read while the channel is active.
                if (this.readScheduled || blendGroup.isAutoRead() || !readData && isActive()) {
                    read();
                }
            }
        }
    }

    /**
     * Acts only on an open channel. A halfClosure option of Boolean.TRUE shuts down input alone
     * and fires InputClosedEvent, while a missing or false option closes the whole channel with a
     * void promise. In both cases InputClosedReadDoneEvent follows.
     */
    public final void closeOnRead(HandlerPipeline pipeline) {
        if (isOpen()) {
            if (Boolean.TRUE.equals(config().getOption(Achievements.halfClosure))) {
                shutdownInput();
                InputClosedEvent closedEvent = InputClosedEvent.INSTANCE;
                ContextInvoker.invokeUserEvent(pipeline.head, closedEvent);
            } else {
                ActorCounter unsafe = this.unsafe;
                unsafe.close(unsafe.owner.voidPromise);
            }
            InputClosedReadDoneEvent readDoneEvent = InputClosedReadDoneEvent.INSTANCE;
            ContextInvoker.invokeUserEvent(pipeline.head, readDoneEvent);
        }
    }

    public abstract boolean isInputShutdown();

    /**
     * Returns how many bytes were read into buffer; doRead treats 0 as no data for now and ends
     * the pass.
     */
    public abstract int doReadBytes(ByteBuf buffer);

    public abstract int getMaxBytesPerRead();

    public abstract ChannelOutcome shutdownInput();
}
