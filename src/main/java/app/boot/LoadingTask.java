/*
 * Loading step polled for progress, done at 1, weighted by amount.
 */
package app.boot;

public interface LoadingTask {
    float getProgress();

    float getAmount();
}
