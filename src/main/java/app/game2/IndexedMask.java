/*
 * Holds one integer mask fixed at construction, as an AssetRegistry subtype.
 */
package app.game2;

import app.core4.AssetRegistry;

public final class IndexedMask extends AssetRegistry {

    public final int mask;

    public IndexedMask(int i) {
        mask = i;
    }

}
