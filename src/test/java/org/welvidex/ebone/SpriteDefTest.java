package org.welvidex.ebone;

import static org.junit.Assert.assertEquals;

import app.game2.HeightTrackedSolidImage;
import com.badlogic.gdx.graphics.Color;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.junit.Test;

/** A sprite's images follow its part tree, and each instance moves on its own. */
public class SpriteDefTest {

    @Test
    public void instanceImagesFollowTheirOwnPartTree() {
        SpritePart root = new SpritePart();
        root.setOrigin(10, 10);
        root.setPosition(100, 50);
        SpritePart arm = new SpritePart();
        arm.setParent(root);
        arm.setOrigin(0, 0);
        arm.setPosition(10, 10); // at the root's origin
        HeightTrackedSolidImage img = new HeightTrackedSolidImage(new FloatValueHolder() {
            public void setValue(float value) {
            }

            public float getValue() {
                return 3f;
            }
        }, arm, ImageDef.QUAD_INDICES,
                new float[] {0, 0, 4, 0, 4, 2, 0, 2});
        arm.addImage(img);
        SpritePart[] parts = {root, arm};
        SpriteDef def = new SpriteDef("s", parts, parts, new int[] {0, 0}, SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);

        SpriteDef copy = def.newInstance();
        copy.getRoot().setRotation(90);
        copy.draw(null, true, Color.WHITE);
        def.draw(null, true, Color.WHITE);

        HeightTrackedSolidImage copyImg = (HeightTrackedSolidImage) copy.getParts()[1].getImages()[0];
        // corner (4, 2) of the arm: unrotated at (104, 52), turned a quarter around (100, 50) at (98, 54)
        assertEquals(104f, img.vertices[6], 1e-4f);
        assertEquals(52f, img.vertices[7], 1e-4f);
        assertEquals(98f, copyImg.vertices[6], 1e-4f);
        assertEquals(54f, copyImg.vertices[7], 1e-4f);
        assertEquals(3f, copyImg.vertices[8], 0f); // the host value in every vertex's third slot
    }
}
