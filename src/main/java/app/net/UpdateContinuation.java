/*
 * Resume frame for CardBase.updateEntry: invokeSuspend stores the resumed value and sets the top
 * bit of stateFlags. It then calls updateEntry with itself first and null for both later
 * arguments.
 */
package app.net;

public final class UpdateContinuation extends ib.c_2 {
    public CardBase savedStore;
    public Object savedValue;
    public Object savedData;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public UpdateContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.updateEntry(this, null, null);
    }
}
