/*
 * Resume frame for CardBase.readFile: invokeSuspend records the resumed value in result, ORs
 * Integer.MIN_VALUE into stateFlags so the lower bits survive, and re-enters readFile with itself.
 */
package app.net;

import java.io.FileInputStream;

public final class FileReadContinuation extends ib.c_2 {
    public CardBase savedStore;
    public FileInputStream savedStream;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public FileReadContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.readFile(this);
    }
}
