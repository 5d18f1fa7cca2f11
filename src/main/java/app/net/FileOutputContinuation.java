/*
 * Resume frame for CardBase.writeFile: invokeSuspend stores the resumed value and sets the top bit
 * of stateFlags, so 1 becomes -2147483647. It then calls writeFile with null and itself and
 * returns what writeFile returns. The saved fields are never written in this class.
 */
package app.net;

import java.io.File;
import java.io.FileOutputStream;

public final class FileOutputContinuation extends ib.c_2 {
    public CardBase savedStore;
    public File savedFile;
    public FileOutputStream savedOutput;
    public FileOutputStream savedStream;
    public Object result;
    public int stateFlags;
    public final CardBase owner;

    public FileOutputContinuation(CardBase cardBase, gb.e_2 continuation) {
        super(continuation);
        this.owner = cardBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.writeFile(null, this);
    }
}
