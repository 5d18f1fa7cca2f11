/*
 * Resume frame for the static CardBase.readStore: invokeSuspend stores the resumed value and sets
 * the top bit of stateFlags. It then calls readStore with the owner, null and itself, and returns
 * what readStore returns.
 */
package app.net;

public final class ReadStoreContinuation extends ib.c_2 {
    public Object savedValue;
    public CardBase savedStore;
    public xb.q_2 savedHandle;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public ReadStoreContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return CardBase.readStore(this.owner, null, this);
    }
}
