/*
 * Resume frame for CardBase.editEntry: invokeSuspend stores the resumed value in result, sets the
 * top bit of stateFlags, and re-enters editEntry with itself.
 */
package app.net;

public final class EditContinuation extends ib.c_2 {
    public Object savedValue;
    public Object savedData;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public EditContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.editEntry(this);
    }
}
