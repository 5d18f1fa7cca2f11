/*
 * Supplies the sprite definitions for a card group: a plain card front, or for count 0 the front
 * plus an animal picture from a separate atlas, an empty-slot front, and a selection mask. The
 * empty front and the mask are stored in spritePack on first use and later returned through
 * newRenderDef, while other card definitions are built afresh on every call. setState fixes the
 * base sizes and offsets that the size getters report, and no widget is ever accepted as a target.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;

import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePack;
import org.welvidex.ebone.SpritePart;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.welvidex.bgl.ui.widgets.SpriteFactory;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class CardSprite
        extends AbstractCardGroup {

    public final TextureAtlas animalAtlas;

    public float baseHeight, baseWidth;
    public float offsetX, offsetY;

    public CardSprite(GenericPolygonBatchPool pool, TextureAtlas atlas, TextureAtlas animalAtlas,
                      ShaderProgram shader, GameSettings resources) {
        super(pool, 1, atlas, shader, resources);
        this.animalAtlas = animalAtlas;
    }

    @Override
    public final void setState(int state) {
        // Sizes are only reset when the state actually changes; until then the base sizes stay at
        // 0 unless set directly, so getWidth reports just 16.
        if (this.state != state) {
            super.setState(state);
            baseHeight = 200f;
            baseWidth = 140f;
            offsetX = 32f;
            offsetY = 32f;
        }
    }

    @Override
    public final float getWidth() {
        // Width is built from baseHeight: after setState it is 200 + 16 = 216, and getHeight gives
        // 140 + 16 = 156.
        return baseHeight + 16f;
    }

    @Override
    public final float getHeight() {
        return baseWidth + 16f;
    }

    @Override
    public final boolean isValidTarget(SpriteWidget w, int order) {
        return false;
    }

    @Override
    public final SpriteDef getSprite(SpriteWidget w) {
        String k;
        SpritePack pack;
        SpriteDef rv;
        Array<SpritePart> parts;
        int state, cardId;

        // The group count, not the state field, chooses the key and whether the animal layer is
        // added.
        state = getCount();
        cardId = w.card == null ? 4194304 : w.card.slot;
        // 4194304 marks a slot without a card: use the cached empty front
        if (cardId == 4194304) {
            k = "card.front." + state + ".empty";
            pack = spritePack;
            rv = pack.get(k);
            // The first call builds and stores the definition and returns it directly; later calls
            // wrap the stored one with newRenderDef.
            if (rv != null)
                return newRenderDef(rv, w);
            parts = new Array<>(SpritePart.class);
            addPart(w, parts, "Root", "card-front", 1f, 1, 0f, 0f, 1, null, true, false);
            rv = new SpriteDef(
                    k,
                    parts.toArray(),
                    parts.toArray(),
                    new int[parts.size],
                    SpriteDef.NO_ANIMATOR,
                    SpriteDef.NO_SKIN);
            pack.sprites.add(rv);
            return rv;
        }
        // Keeps the low seven bits of the slot, so slot 130 becomes 2 and picks animal region 3.
        cardId &= 0x7f;
        k = "card." + state + "." + cardId;
        parts = new Array<>(SpritePart.class);
        addPart(w, parts, "Root", "card-front", 1f, 1, 0f, 0f, 1, null, true, false);
        if (state == 0) {
            createPart(w, parts, "Root", animalAtlas.findRegion("animals", cardId + 1), 1f, 16f, 1, 0f, 0f, 1, null, false, false);
        }
        rv = new SpriteDef(
                k,
                parts.toArray(),
                parts.toArray(),
                new int[parts.size],
                SpriteDef.NO_ANIMATOR,
                SpriteDef.NO_SKIN);
        // Not added to spritePack, so each call builds a new definition even for the same key.
        return rv;
    }

    @Override
    public final SpriteDef getSelectedSprite(SpriteWidget w) {
        SpritePack pack;
        SpriteDef rv;
        String k;
        Array<SpritePart> parts;

        k = "card.z.mask";
        pack = spritePack;
        rv = pack.get(k);
        if (rv != null)
            return newRenderDef(rv, w);
        parts = new Array<>(SpritePart.class);
        SpriteFactory.addQuadPart(w, parts, atlas.findRegion("card-front"), 0.85f, 0.9f);
        rv = new SpriteDef(
                k,
                parts.toArray(),
                parts.toArray(),
                new int[parts.size],
                SpriteDef.NO_ANIMATOR,
                SpriteDef.NO_SKIN);
        pack.sprites.add(rv);
        return rv;
    }

    @Override
    public final float getSpriteWidth() {
        return offsetX;
    }

    @Override
    public final float getSpriteHeight() {
        return offsetY;
    }

}
