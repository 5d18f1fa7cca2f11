package ai;

import com.badlogic.gdx.utils.Disposable;

public abstract class BitMaskBase implements Disposable {

    public final int shift;
    public final int mask;
    /** The seat's bit, as the AIs read it (= mask). */
    public final int playerMask;
    /** The seat, as the AIs read it (= shift). */
    public final int player;

    public BitMaskBase(int shift)  {
        this.shift = shift;
        // mask has only bit shift set, e.g. shift 3 gives 0b1000.
        this.mask = 1 << shift;
        this.playerMask = mask;
        this.player = shift;
    }

    @Override
    public void dispose() {}

}
