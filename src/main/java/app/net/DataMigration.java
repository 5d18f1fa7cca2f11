/*
 * Declares a migration step, run with a block and a continuation, plus a dataFlow accessor.
 */
package app.net;

public interface DataMigration {
    Object migrate(ob.p_2 block, gb.e_2 continuation);

    ac.b_2 dataFlow();
}
