package app.transport;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A {@link Continuation} that forwards a task's outcome — success result or failure — onto a
 * {@link TaskCompletionSource}, where {@code mode} selects how the source is completed:
 * <ul>
 *   <li>{@code FORWARD_LAST_WINS} — {@code setResult/setException}, which fail if the source is
 *       already completed.</li>
 *   <li>{@code FORWARD_FIRST_WINS} and any other mode — {@code trySetResult/trySetException}; a
 *       no-op if the source is already completed.</li>
 * </ul>
 * A task that failed without an exception leaves the source untouched.
 */
public final class TaskCompletionForwarder implements Continuation {
    public static final int FORWARD_FIRST_WINS = 0;
    public static final int FORWARD_LAST_WINS = 1;

    public final int mode;
    public final TaskCompletionSource completionSource;

    public TaskCompletionForwarder(int mode, TaskCompletionSource completionSource) {
        this.mode = mode;
        this.completionSource = completionSource;
    }

    @Override
    public Object then(Task task) {
        switch (mode) {
            case FORWARD_FIRST_WINS:
            // Unknown modes share the try-set path, so only FORWARD_LAST_WINS can throw on an
            // already completed source.
            default:
                // A cancelled task is neither successful nor carries an exception, so the source
                // stays pending.
                if (task.isSuccessful()) completionSource.trySetResult(task.getResult());
                else if (task.getException() != null) completionSource.trySetException(task.getException());
                break;
            case FORWARD_LAST_WINS:
                if (task.isSuccessful()) completionSource.setResult(task.getResult());
                else if (task.getException() != null) completionSource.setException(task.getException());
                break;
        }
        // The continuation's own result is unused; the outcome reaches callers only through
        // completionSource.
        return null;
    }
}
