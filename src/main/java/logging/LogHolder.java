package logging;

import output.GameLog;

/** The shared game record log. */
public final class LogHolder {
    public static final GameLog logger = new GameLog("Chess4jAI");

    private LogHolder() {
    }
}
