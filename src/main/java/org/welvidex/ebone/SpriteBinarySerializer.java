/*
 * Static save and load entry points for a SpritePack; save writes nothing and load returns null.
 */
package org.welvidex.ebone;

import com.badlogic.gdx.c.a;

public class SpriteBinarySerializer
{

    public static void save( SpritePack pack, a output )
    {
    }

    public static SpritePack load( a input, ImageResolver resolver )
    {
        return null;
    }

}
