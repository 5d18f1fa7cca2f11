/*
 * Loading step run on its own thread. The first getProgress call runs prepare on the polling
 * thread, then starts run() in a thread named after the task. Later calls just return progress,
 * which run must raise to 1.
 */
package app.boot;

public abstract class ThreadedTask implements LoadingTask, Runnable {
    public volatile float progress;
    public Thread thread = null;
    public final String name;
    public final float amount;

    public ThreadedTask(String name, float amount) {
        this.name = name;
        this.amount = amount;
    }

    public void prepare() {
    }

    @Override
    public final float getProgress() {
        if (thread == null) {
            progress = 0;
            prepare();
            thread = new Thread(this);
            thread.setName("Thread:" + name);
            thread.start();
        }
        return progress;
    }

    @Override
    public final float getAmount() {
        return amount;
    }

    @Override
    public final String toString() {
        return name;
    }
}
