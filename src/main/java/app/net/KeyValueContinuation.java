/*
 * Resume frame for the static Locale2.runMigration: invokeSuspend saves the resumed value and sets
 * the sign bit of stateFlags. It then calls runMigration with the owner, two nulls and itself.
 * savedData and savedIterator are assigned only outside this class.
 */
package app.net;

import java.io.Serializable;
import java.util.Iterator;

import app.store.Locale2;

public final class KeyValueContinuation extends ib.c_2 {
    public Serializable savedData;
    public Iterator savedIterator;
    public Object result;
    public int stateFlags;
    public final Locale2 owner;

    public KeyValueContinuation(Locale2 locale2, gb.e_2 continuation) {
        super(continuation);
        this.owner = locale2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return Locale2.runMigration(this.owner, null, null, this);
    }
}
