package app.core4;

import com.badlogic.gdx.utils.Array;

/**
 * Plain holder with no logic. Its fields start as null, 0 and false.
 */
public final class ListState {
    public Array<SoundManager> items;
    public float scale;
    public float offset;
    public boolean visible;
    public boolean enabled;
}
