/*
 * Controller for seats with no AI: reports type 0 and every call does nothing.
 */
package ai;

public final class NullAi implements AiController {

    @Override
    public void startSearch() {

    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void searchWithTime(int time) {
    }

    @Override
    public void stopSearch() {

    }

    @Override
    public void dispose() {

    }

}
