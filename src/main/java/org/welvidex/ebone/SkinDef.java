package org.welvidex.ebone;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * A named skin: image names of a sprite replaced by other image names.
 */
public class SkinDef {

	public String name = "";

	/** Image name to the name this skin draws instead. */
	public ObjectMap<String, String> images = new ObjectMap<String, String>();

	/**
	 * Resolves images through another resolver after replacing their names with the skin's.
	 */
	public static class SkinImageResolver implements ImageResolver {

		public final ImageResolver resolver;

		public SkinDef skin;

		public SkinImageResolver(final ImageResolver resolver) {
			this.resolver = resolver;
		}

		@Override
		public ImagePart resolve(final SpritePart part, final ImageDef def) {
			final String replaced = skin == null ? null : skin.images.get(def.name);
			if (replaced == null) {
				return resolver.resolve(part, def);
			}
			final ImageDef skinned = new ImageDef(replaced, def.index);
			skinned.shader = def.shader;
			skinned.vertices = def.vertices;
			skinned.triangles = def.triangles;
			skinned.deformers = def.deformers;
			skinned.weights = def.weights;
			return resolver.resolve(part, skinned);
		}
	}
}
