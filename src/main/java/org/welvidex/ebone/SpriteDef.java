package org.welvidex.ebone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A sprite: a tree of parts (part 0 is the root), the list of (part, image index) pairs drawn in
 * order, the animators that move it and the skins it comes in.
 */
public class SpriteDef {

	public static final Animator[] NO_ANIMATOR = new Animator[0];
	public static final SkinDef[] NO_SKIN = new SkinDef[0];

	public String name;
	private final SpritePart[] parts;
	private final SpritePart[] renderParts;
	private final int[] renderIndices;
	private final Animator[] animators;
	private final SkinDef[] skins;

	/** An empty sprite. */
	public SpriteDef() {
		this("", new SpritePart[] {new SpritePart()}, new SpritePart[0], new int[0], NO_ANIMATOR, NO_SKIN);
	}

	public SpriteDef(final String name, final SpritePart[] parts, final SpritePart[] renderParts, final int[] renderIndices,
		final Animator[] animators, final SkinDef[] skins) {
		this.name = name;
		this.parts = parts;
		this.renderParts = renderParts;
		this.renderIndices = renderIndices;
		this.animators = animators;
		this.skins = skins;
	}

	public SpritePart getRoot() {
		return parts[0];
	}

	public SpritePart[] getParts() {
		return parts;
	}

	public SpritePart[] getRenderParts() {
		return renderParts;
	}

	/** For each render part, the index of the image it draws. Animators write these. */
	public int[] getRenderIndices() {
		return renderIndices;
	}

	public Animator[] getAnimators() {
		return animators;
	}

	public SkinDef[] getSkins() {
		return skins;
	}

	/**
	 * @return the first part with that name, or null
	 */
	public SpritePart getPart(final String name) {
		for (final SpritePart p : parts) {
			if (name.equals(p.name)) {
				return p;
			}
		}
		return null;
	}

	public void act(final float delta) {
		for (final Animator a : animators) {
			a.act(this, delta);
		}
	}

	/**
	 * Draws the render list in order.
	 *
	 * @param update true to run the images' full update, false to update only what moved
	 * @param tint   multiplied with the part colours
	 */
	public void draw(final Batch batch, final boolean update, final Color tint) {
		LiveImage.tint.set(tint);
		for (int i = 0; i < renderParts.length; i++) {
			final ImagePart[] images = renderParts[i].getImages();
			final int index = renderIndices[i];
			if (index >= 0 && index < images.length && images[index] instanceof LiveImage) {
				((LiveImage) images[index]).draw(batch, update);
			}
		}
	}

	/**
	 * Replaces every image definition of the parts with the image the resolver gives for it.
	 */
	public void resolveImages(final ImageResolver resolver) {
		for (final SpritePart part : parts) {
			final ImagePart[] images = part.getImages();
			for (int i = 0; i < images.length; i++) {
				if (images[i] instanceof ImageDef) {
					part.setImage(i, resolver.resolve(part, (ImageDef) images[i]));
				}
			}
		}
	}

	/**
	 * @return a copy with its own parts and images, sharing the definitions
	 */
	public SpriteDef newInstance() {
		final SpritePart[] copy = new SpritePart[parts.length];
		for (int i = 0; i < parts.length; i++) {
			copy[i] = parts[i].copy();
		}
		for (int i = 0; i < parts.length; i++) {
			final ImagePart[] images = parts[i].getImages();
			for (int j = 0; j < images.length; j++) {
				copy[i].setImage(j, images[j].newInstance(parts, copy, i));
			}
		}
		for (int i = 0; i < parts.length; i++) {
			final SpritePart parent = parts[i].getParent();
			if (parent != null) {
				copy[i].setParent(copy[indexOf(parts, parent)]);
			}
		}
		final SpritePart[] render = new SpritePart[renderParts.length];
		for (int i = 0; i < renderParts.length; i++) {
			render[i] = copy[indexOf(parts, renderParts[i])];
		}
		final Animator[] anims = new Animator[animators.length];
		final SpriteDef def = new SpriteDef(name, copy, render, renderIndices.clone(), anims, skins);
		for (int i = 0; i < animators.length; i++) {
			anims[i] = animators[i].newInstance(def, this);
		}
		return def;
	}

	private static int indexOf(final SpritePart[] parts, final SpritePart part) {
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == part) {
				return i;
			}
		}
		throw new IllegalArgumentException("Part not in sprite: " + part.name);
	}
}
