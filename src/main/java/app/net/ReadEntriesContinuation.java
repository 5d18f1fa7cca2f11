/*
 * Resume frame for CardBase.readEntries: invokeSuspend keeps the resumed value in result, sets the
 * top bit of stateFlags while preserving the other bits, and re-enters readEntries with only
 * itself. Its six saved fields, which include an EntryMigration and an Iterator, are never
 * assigned here.
 */
package app.net;

import java.io.Serializable;
import java.util.Iterator;

public final class ReadEntriesContinuation extends ib.c_2 {
    public CardBase savedStore;
    public Object savedValue;
    public Serializable savedData;
    public Object savedItem;
    public EntryMigration savedMigration;
    public Iterator savedIterator;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public ReadEntriesContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.readEntries(this);
    }
}
