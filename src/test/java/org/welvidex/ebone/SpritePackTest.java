/*
 * Builds a pack holding one sprite with two skins, resolves its images, then checks that each skin
 * is looked up under its own name and ends with its own root part whose image carries that skin's
 * renamed image.
 */
package org.welvidex.ebone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A skinned sprite becomes one sprite per skin, each with its own parts and images. */
public class SpritePackTest {

    /**
     * A skin that maps the single image name `from` to `to`.
     */
    private static SkinDef skin(String name, String from, String to) {
        SkinDef skin = new SkinDef();
        skin.name = name;
        skin.images.put(from, to);
        return skin;
    }

    @Test
    public void eachSkinResolvesItsOwnCopy() {
        SpritePart root = new SpritePart(new ImagePart[] {new ImageDef("face", 0)});
        SpritePart[] parts = {root};
        SpritePack pack = new SpritePack();
        pack.sprites.add(new SpriteDef("card", parts, parts, new int[] {0}, SpriteDef.NO_ANIMATOR,
                new SkinDef[] {skin(".red", "face", "face-red"), skin(".blue", "face", "face-blue")}));

        // The resolver hands back each image definition unchanged, so any renaming comes from the
        // skins alone.
        pack.resolveImages((part, def) -> def);

        // Each skin's sprite is found under the sprite's name with the skin's name appended,
        // "card" plus ".red".
        SpriteDef red = pack.get("card.red");
        SpriteDef blue = pack.get("card.blue");
        // The first skin keeps the original root and the second gets a separate copy, so each can
        // hold a different image name.
        assertSame(root, red.getRoot());
        assertNotSame(root, blue.getRoot());
        assertEquals("face-red", ((ImageDef) red.getRoot().getImages()[0]).name);
        assertEquals("face-blue", ((ImageDef) blue.getRoot().getImages()[0]).name);
    }
}
