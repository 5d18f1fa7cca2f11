/*
 * Resume frame for CardBase.storeWrite: invokeSuspend records the resumed value, sets the sign bit
 * of stateFlags, and re-enters storeWrite with itself.
 */
package app.net;

public final class StoreWriteContinuation extends ib.c_2 {
    public CardBase savedStore;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public StoreWriteContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.storeWrite(this);
    }
}
