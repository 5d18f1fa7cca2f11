package app.boot;

/**
 * LoadingTask with a fixed name and weight; subclasses supply getProgress().
 */
public abstract class NamedTask implements LoadingTask {
    public final String name;
    public final float amount;

    public NamedTask(String name, float amount) {
        this.name = name;
        this.amount = amount;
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
