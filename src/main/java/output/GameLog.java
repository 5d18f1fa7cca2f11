package output;

import com.badlogic.gdx.Gdx;

/** Where the chess AI writes its game record lines. */
public final class GameLog {
    public final String tag;

    public GameLog(String tag) {
        this.tag = tag;
    }

    public void log(String line) {
        Gdx.app.log(tag, line);
    }
}
