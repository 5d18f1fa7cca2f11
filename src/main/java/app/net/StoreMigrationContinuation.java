/*
 * Resume frame owned by an EntryMigration: invokeSuspend saves the resumed value and ORs
 * Integer.MIN_VALUE into stateFlags. It then re-enters the owner's migrate with a null block and
 * itself. The saved CardBase and pb.o_2 fields are filled outside this class.
 */
package app.net;

public final class StoreMigrationContinuation extends ib.c_2 {
    public Object savedValue;
    public Object savedData;
    public Object savedItem;
    public pb.o_2 savedRef;
    public CardBase savedStore;
    public Object result;
    public int stateFlags;
    public final EntryMigration owner;

    public StoreMigrationContinuation(EntryMigration entryMigration, gb.e_2 continuation) {
        super(continuation);
        this.owner = entryMigration;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.migrate(null, this);
    }
}
