/*
 * Adapts an SLF4J Logger to the DataPage logging methods by forwarding each call to the wrapped
 * logger at the matching level. Format strings and arguments pass through unchanged, so SLF4J does
 * the {} substitution. A few methods supply their own fixed message text and pass the caller's
 * values as arguments. The level checks also delegate, so callers can skip building costly
 * arguments when a level is off.
 */
package app.chess.ui;

import java.io.Serializable;
import java.nio.channels.spi.AbstractSelector;

import org.slf4j.Logger;

public final class Slf4jLogger extends DataPage {

    /**
     * Marked transient, so Java serialization leaves this field out of the serialized form.
     */
    public final transient Logger logger;

    public Slf4jLogger(Logger logger) {
        // The logger must be non-null: getName on null throws NullPointerException before any
        // field is set. Its name is handed to DataPage.
        super(logger.getName());
        this.logger = logger;
    }

    @Override
    public final void warnNotDetectorSubclass(String className) {
        // Logged at error level, with the class name filling the single {} placeholder.
        logger.error("Class {} does not inherit from ResourceLeakDetector.", className);
    }

    @Override
    public final void errorWithArgs(String format, String padding, Serializable leakRecord) {
        // The format receives padding and leakRecord as its two arguments, in that order.
        logger.error(format, padding, leakRecord);
    }

    @Override
    public final void traceInstrumentFailure(AbstractSelector selector, Throwable reason) {
        // The selector fills the one placeholder; SLF4J treats the leftover trailing Throwable as
        // the exception, so its stack trace is logged too.
        logger.trace("failed to instrument a special java.util.Set into: {}", selector, reason);
    }

    @Override
    public final void traceUnsafeCheckFailure(Throwable throwable) {
        logger.trace("Could not determine if Unsafe is available", throwable);
    }

    @Override
    public final void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public final void traceInstrumented(AbstractSelector selector) {
        logger.trace("instrumented a special java.util.Set into: {}", selector);
    }

    @Override
    public final void error(String msg) {
        logger.error(msg);
    }

    @Override
    public final void info(String msg) {
        logger.info(msg);
    }

    @Override
    public final boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public final boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    @Override
    public final boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public final boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public final boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    public final void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public final void debug(String format, Object arg) {
        logger.debug(format, arg);
    }

    @Override
    public final void error(String format, Object... arguments) {
        // The array goes through as is; if its last element is a Throwable not consumed by a
        // placeholder, SLF4J logs it as the exception.
        logger.error(format, arguments);
    }

    @Override
    public final void warn(String format, Object arg) {
        logger.warn(format, arg);
    }

    @Override
    public final void debug(String format, Object argA, Object argB) {
        // The fixed one- and two-argument overloads reach SLF4J's matching overloads without
        // building a varargs array.
        logger.debug(format, argA, argB);
    }

    @Override
    public final void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    @Override
    public final void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
    }

    @Override
    public final void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
    }

    @Override
    public final void warn(String format, Object argA, Object argB) {
        logger.warn(format, argA, argB);
    }

    @Override
    public final void debug(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    @Override
    public final void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

}
