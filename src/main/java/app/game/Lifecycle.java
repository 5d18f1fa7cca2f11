/*
 * Declares the start and stop calls an object with a lifecycle must implement.
 */
package app.game;

public interface Lifecycle {
    void start();
    void stop();
}
