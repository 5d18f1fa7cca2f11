/*
 * Converts a SpritePack to and from JSON for libGDX's Json class. Writing first gathers every
 * distinct ImageDef used by any sprite part into a shared "regions" table, then writes each
 * sprite, with its parts, render list and animators referring to regions and parts by index.
 * Reading rebuilds the regions first and then resolves those indices, so region, part and skin
 * order must match between the two directions. The current sprite's parts array is held in
 * processedParts while animators are written or read, so Serializable animators can map parts to
 * indices through getProcessedParts().
 */
package org.welvidex.ebone;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.welvidex.b.g.ArrayHelper;

public class SpriteSerializer implements Json.Serializer<SpritePack> {

    /**
     * The parts of the sprite currently being written or read; it is replaced per sprite and keeps
     * the last sprite's parts after the call finishes.
     */
    private SpritePart[] processedParts;

    public SpriteSerializer() {
    }

    /**
     * Registers a fresh serializer for SpritePack on a new Json instance, so the whole file is
     * parsed through read below.
     */
    public static SpritePack load(FileHandle file) {
        SpriteSerializer s = new SpriteSerializer();
        Json j = new Json();
        j.setSerializer(SpritePack.class, s);
        return j.fromJson(SpritePack.class, file);
    }

    @Override
    public void write(Json json, SpritePack object, Class knownType) {
        json.writeObjectStart();
        // Identity-based list (contains with true) of distinct ImageDefs; each one's position here
        // becomes the index that parts use in their "images" arrays.
        Array<ImageDef> usedRegions = new Array<ImageDef>();
        for(SpriteDef sp : object.sprites) {
            for(SpritePart p : sp.getParts()) {
                for(ImagePart part : p.getImages()) {
                    if (ClassReflection.isInstance(ImageDef.class, part) && !usedRegions.contains((ImageDef) part, true)) {
                        usedRegions.add((ImageDef) part);
                    }
                }
            }
        }

        json.writeArrayStart("regions");
        for(ImageDef r : usedRegions) {
            json.writeObjectStart();
            json.writeField(r, "name");
            json.writeField(r, "index");
            if(r.shader != null) {
                json.writeField(r, "shader");
            }
            if(r.vertices != null) {
                json.writeField(r, "triangles");
                json.writeField(r, "vertices");
            }
            if(r.deformers != null) {
                // One inner array per vertex slot, written even when that slot is null or holds
                // only null names, so that read can count slots positionally.
                json.writeArrayStart("deformers");
                for(int i = 0, n = r.deformers.length; i < n; i++) {
                    json.writeArrayStart();
                    if(r.deformers[i] != null) {
                        for(int j = 0; j < r.deformers[i].length; j++) {
                            if(r.deformers[i][j] != null) {
                                json.writeObjectStart();
                                json.writeValue("name", r.deformers[i][j]);
                                // Weights are assumed to run parallel to deformers, so
                                // weights[i][j] belongs to deformers[i][j].
                                json.writeValue("weight", (Float)r.weights[i][j]);
                                json.writeObjectEnd();
                            }
                        }
                    }
                    json.writeArrayEnd();
                }
                json.writeArrayEnd();
            }
            json.writeObjectEnd();
        }
        json.writeArrayEnd();

        json.writeField(object, "skins");

        json.writeArrayStart("sprites");
        for(SpriteDef s : object.sprites) {
            json.writeObjectStart();
            json.writeField(s, "name");
            final SpritePart[] parts = s.getParts();

            // Published before sorting so Serializable animators below can see this sprite's parts
            // through getProcessedParts().
            processedParts = parts;
            // Sorts in place by ancestor count, so every parent comes before its children; read
            // depends on this because it resolves a parent index against entries already built,
            // and treats entry 0 as a root.
            Arrays.sort(parts, new Comparator<SpritePart>() {
                @Override
                public int compare(SpritePart o1, SpritePart o2) {
                    return depth(o1) - depth(o2);
                }
            });

            // skins
            if(s.getSkins().length > 0) {
                json.writeArrayStart("skins");
                for(int i = 0, n = s.getSkins().length; i < n; i++) {
                    json.writeValue(s.getSkins()[i].name);
                }
                json.writeArrayEnd();
            }

            json.writeArrayStart("parts");
            for (SpritePart p : parts) {
                json.writeObjectStart();
                if(p.name != null) {
                    json.writeField(p, "name");
                }
                // Defaults (length 100, scale 1, rotation 0) are left out of the output; name is
                // also skipped when null.
                if(p.length != 100) {
                    json.writeField(p, "length");
                }
                json.writeField(p, "x");
                json.writeField(p, "y");
                json.writeField(p, "originX");
                json.writeField(p, "originY");
                if(p.getScaleX() != 1) {
                    json.writeField(p, "scaleX");
                }
                if(p.getScaleY() != 1) {
                    json.writeField(p, "scaleY");
                }
                if(p.getRotation() != 0) {
                    json.writeField(p, "rotation");
                }

                int[] images = new int[p.getImages().length];
                for(int i = 0; i < p.getImages().length; i++) {
                    // Each image becomes its index in the regions table; a missing image would
                    // give -1.
                    images[i] = usedRegions.indexOf((ImageDef) p.getImages()[i], true);
                }
                json.writeValue("images", images);

                if(p.parent != null) {
                    // The parent is written as its index in the array from getParts(), which read
                    // uses to look it up in the rebuilt parts array.
                    json.writeValue("parent", (Integer)ArrayHelper.indexOf(s.getParts(), p.parent));
                }
                json.writeObjectEnd();
            }
            json.writeArrayEnd();

            json.writeArrayStart("renderList");
            SpritePart[] renderList = s.getRenderParts();
            int[] renderImageIndices = s.getRenderIndices();
            for(int i = 0, n = renderList.length; i < n; i++) {
                json.writeObjectStart();
                // Render entries pair a part index in the sorted parts order with an image index,
                // so read can rebuild both arrays element by element.
                json.writeValue("part", (Integer)ArrayHelper.indexOf(parts, renderList[i]));
                json.writeValue("image", (Integer)(renderImageIndices[i]));
                json.writeObjectEnd();
            }
            json.writeArrayEnd();

            if(s.getAnimators().length > 0) {
                json.writeArrayStart("animators");
                for(int i = 0, n=s.getAnimators().length; i < n; i++) {
                    // Serializable animators write their own JSON; the rest go through Json with
                    // Animator as the known type, which makes libGDX add a "class" entry for
                    // subclasses, and read needs that entry to choose the type.
                    if (ClassReflection.isInstance(Serializable.class, s.getAnimators()[i])) {
                        ((Serializable) s.getAnimators()[i]).write(json, this);
                    } else {
                        json.writeValue(s.getAnimators()[i], Animator.class);
                    }
                }
                json.writeArrayEnd();
            }

            json.writeObjectEnd();
        }
        json.writeArrayEnd();

        json.writeObjectEnd();
    }

    public SpritePart[] getProcessedParts() {
        return processedParts;
    }

    /**
     * Counts ancestors by walking the parent chain: a root gives 0, a child 1, a grandchild 2.
     */
    private static int depth(SpritePart p) {
        int d = 0;
        for (SpritePart q = p.parent; q != null; q = q.parent) {
            d++;
        }
        return d;
    }

    @Override
    public SpritePack read(Json json, JsonValue jsonData, Class type) {
        SpritePack sp = new SpritePack();
        sp.sprites.clear();

        JsonValue den = jsonData.get("regions");
        ImageDef[] regions = new ImageDef[den.size];

        // Walks the linked children of the regions array; i matches the position used by the index
        // values stored in parts.
        JsonValue region = den.child;
        for(int i = 0; region != null; i++, region = region.next) {
            String n = json.readValue("name", String.class, region);
            int idx = json.readValue("index", Integer.class, region);
            ImageDef r = new ImageDef(n, idx);

            if(region.has("shader")) {
                r.shader = json.readValue("shader", String.class, region);
            }

            if(region.has("triangles")) {
                short[] triangles = region.get("triangles").asShortArray();
                float[] vertices = region.get("vertices").asFloatArray();
                r.setMesh(vertices, triangles);
            }

            if(region.has("deformers")) {
                // targetIndex advances once per outer entry, empty ones included. For example,
                // [[{a,0.5}],[],[{b,1}]] calls setDeformer(0,"a",0.5) and setDeformer(2,"b",1).
                int targetIndex = 0;
                for (JsonValue vertex : region.get("deformers")) {
                    for (JsonValue deformer : vertex) {
                        r.setDeformer(targetIndex, deformer.getString("name"), deformer.getFloat("weight"));
                    }
                    targetIndex++;
                }
            }

            regions[i] = r;
        }

        // The pack's skins must be read before the sprites, because each sprite resolves its skin
        // names through sp.getSkin.
        json.readField(sp, "skins", jsonData);

        for (Iterator<JsonValue> spv = jsonData.get("sprites").iterator(); spv.hasNext(); ) {
            JsonValue spo = spv.next();

            JsonValue parts = spo.get("parts");
            SpritePart[] ar = new SpritePart[parts.size];

            // Set before the parts are built; animators are read only after this array is full, so
            // getProcessedParts sees every part.
            this.processedParts = ar;

            JsonValue part = parts.child;
            for(int i = 0; part != null; i++, part = part.next) {
                int[] fi = json.readValue("images", int[].class, part);
                ImagePart[] finalImages = new ImagePart[fi.length];
                for(int j = 0; j < fi.length; j++) {
                    finalImages[j] = regions[fi[j]];
                }

                SpritePart p = new SpritePart(finalImages);
                json.readField(p, "name", part);
                json.readField(p, "length", part);
                json.readField(p, "x", part);
                json.readField(p, "y", part);
                json.readField(p, "originX", part);
                json.readField(p, "originY", part);
                json.readField(p, "scaleX", part);
                json.readField(p, "scaleY", part);
                json.readField(p, "rotation", part);

                // The first part is taken as the root; every later part must carry a "parent"
                // index that points to an earlier, already-filled slot.
                if(i > 0) {
                    p.setParent(ar[part.getInt("parent")]);
                }
                ar[i] = p;
            }

            JsonValue rl = spo.get("renderList");
            SpritePart[] rlv = new SpritePart[rl.size];
            int[] rim = new int[rl.size];

            part = rl.child;
            for(int i = 0; part != null; i++, part = part.next) {
                // Part indices refer to the sorted order rebuilt in ar, matching how write
                // produced them.
                rlv[i] = ar[part.getInt("part")];
                rim[i] = part.getInt("image");
            }

            JsonValue skinsRef = spo.get("skins");
            SkinDef[] skins;
            if(skinsRef != null) {
                skins = new SkinDef[skinsRef.size];
                int i = 0;
                for(JsonValue s = skinsRef.child; s != null; i++, s = s.next) {
                    skins[i] = sp.getSkin(s.asString());
                }
            } else {
                skins = new SkinDef[0];
            }

            JsonValue animatorsV = spo.get("animators");
            Animator[] animators;
            if(animatorsV != null) {
                animators = new Animator[animatorsV.size];
                int i = 0;
                for(JsonValue a = animatorsV.child; a != null; i++, a = a.next) {
                    String className = a.getString("class", null);
                    // The "class" entry is removed before field reading, so it is not treated as
                    // an Animator field.
                    a.remove("class");
                    // The name is first tried as a Json class tag, then as a fully qualified class
                    // name; a lookup or instantiation failure is rethrown as a
                    // SerializationException.
                    Class animatorClass = json.getClass(className);
                    if (animatorClass == null) {
                        try {
                            animatorClass = ClassReflection.forName(className);
                        } catch (ReflectionException ex) {
                            throw new SerializationException(ex);
                        }
                    }
                    try {
                        animators[i] = (Animator) ClassReflection.newInstance(animatorClass);
                    } catch (ReflectionException ex) {
                        throw new SerializationException(ex);
                    }

                    // Mirrors write: Serializable animators parse their own JSON, the rest are
                    // filled field by field.
                    if (ClassReflection.isInstance(Serializable.class, animators[i])) {
                        ((Serializable) animators[i]).read(json, a, this);
                    } else {
                        json.readFields(animators[i], a);
                    }
                }
            } else {
                animators = new Animator[0];
            }

            sp.sprites.add(new SpriteDef(spo.getString("name"), ar, rlv, rim, animators, skins));
        }

        return sp;
    }

    /**
     * Lets an animator control its own JSON form; the serializer is passed as context so it can
     * map parts to indices through getProcessedParts().
     */
    public interface Serializable {

        void write(Json json, SpriteSerializer context);
        void read(Json json, JsonValue jsonValue, SpriteSerializer context);

    }

}
