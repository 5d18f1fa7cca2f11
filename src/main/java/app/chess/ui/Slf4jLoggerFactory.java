/*
 * Hands out ThemeBoard loggers backed by SLF4J. When the backend logger is location-aware, a
 * location-aware wrapper is used; otherwise it falls back to Slf4jLogger. The int constructor
 * refuses SLF4J's no-operation binding.
 */
package app.chess.ui;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Logger factory which creates an SLF4J logger.
 */
public final class Slf4jLoggerFactory extends ChessHelper {

    public static final Slf4jLoggerFactory INSTANCE = new Slf4jLoggerFactory();
    /**
     * Built during class initialization, so with a no-op binding the NoClassDefFoundError is
     * raised while the class loads, before INSTANCE or getLogger can be used.
     */
    public static final Slf4jLoggerFactory INSTANCE_WITH_NOP_CHECK = new Slf4jLoggerFactory(0);

    public Slf4jLoggerFactory() { }

    @Override
    public final ThemeBoard getLogger(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        // The instanceof test picks the wrapper for each logger that SLF4J returns.
        return logger instanceof LocationAwareLogger
                ? new Slf4jLocationAwareLogger((LocationAwareLogger) logger)
                : new Slf4jLogger(logger);
    }

    // Rejects SLF4J's no-operation fallback binding.
    public Slf4jLoggerFactory(int i) {
        if (LoggerFactory.getILoggerFactory() instanceof NOPLoggerFactory) {
            throw new NoClassDefFoundError("NOPLoggerFactory not supported");
        }
    }
}
