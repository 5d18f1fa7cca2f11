/*
 * An abstract asset loader parameter type that adds three untyped public maps, all empty on
 * creation, for subclasses to fill.
 */
package app.core4;

import com.badlogic.gdx.utils.ObjectMap;

import com.badlogic.gdx.assets.AssetLoaderParameters;

public abstract class AssetRegistry extends AssetLoaderParameters {
    public final ObjectMap entriesByType = new ObjectMap();
    public final ObjectMap requestsByName = new ObjectMap();
    public final ObjectMap aliases = new ObjectMap();
}
