package ai;

import com.badlogic.gdx.utils.Disposable;

public abstract class BitMaskBase implements Disposable {

    public final int shift;
    public final int mask;

    public BitMaskBase(int shift)  {
        this.shift = shift;
        // mask has only bit shift set, e.g. shift 3 gives 0b1000.
        this.mask = 1 << shift;
    }

    @Override
    public void dispose() {}

}
