/*
 * Contract the move scheduler uses to start, time and stop per-seat AIs.
 */
package ai;

import com.badlogic.gdx.utils.Disposable;

public interface AiController extends Disposable {

    void startSearch();

    int getType();

    void stopSearch();

    void searchWithTime(final int allowedTime);

}
