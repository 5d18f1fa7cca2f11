package loaders;

import com.badlogic.gdx.utils.Array;

/**
 * The app context's list of listeners kept per save key; the play screen adds its listener while it
 * is shown and removes it when disposed.
 */
public class FontLoader {
    public final String saveKey;
    public final Array<Object> listeners = new Array<>();

    public FontLoader(String saveKey) {
        this.saveKey = saveKey;
    }
}
