/*
 * Resume frame for CardBase.storeRead: invokeSuspend keeps the resumed value in result, sets the
 * sign bit of stateFlags, and re-enters storeRead with itself.
 */
package app.net;

public final class StoreReadContinuation extends ib.c_2 {
    public CardBase savedStore;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public StoreReadContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.storeRead(this);
    }
}
