/*
 * Holds one shared Locale2, created when the class initializes and reached through a static field.
 */
package app.net;

import app.store.Locale2;

public abstract class StoreSingletons {

    public static final Locale2 mutex = new Locale2();
}
