/*
 * A plain holder for sound managers plus the volume and on/off settings for sound and music.
 */
package app.core4;

import com.badlogic.gdx.utils.Array;

public final class ListState {
    public Array<SoundManager> soundManagers;
    public float soundVolume;
    public float musicVolume;
    public boolean soundEnabled;
    public boolean musicEnabled;
}
