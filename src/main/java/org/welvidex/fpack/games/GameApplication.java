/*
 * Helpers subclass that passes null to its superclass constructor.
 */
package org.welvidex.fpack.games;

import app.util2.Helpers;

public final class GameApplication extends Helpers {
    public GameApplication() {
        super(null);
    }
}
