package org.welvidex.ebone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A bone of a sprite: a node placed in its parent's frame, with the images it draws. The position
 * is where the part's origin sits in the parent's frame; scale and rotation turn around the origin.
 */
public class SpritePart extends Movable {

	public String name;

	/** the bone length */
	public float length = 100;

	public SpritePart parent;

	private ImagePart[] images;

	private final Color color = new Color(Color.WHITE);

	private final Array<SpritePart> children = new Array<SpritePart>(false, 2, SpritePart.class);

	public SpritePart() {
		this(new ImagePart[0]);
	}

	public SpritePart(final ImagePart[] images) {
		this.images = images;
	}

	public ImagePart[] getImages() {
		return images;
	}

	public void addImage(final ImagePart image) {
		final ImagePart[] n = new ImagePart[images.length + 1];
		System.arraycopy(images, 0, n, 0, images.length);
		n[images.length] = image;
		images = n;
	}

	/** Replaces the image at the given index (resolving definitions). */
	public void setImage(final int index, final ImagePart image) {
		images[index] = image;
	}

	public SpritePart getParent() {
		return parent;
	}

	public void setParent(final SpritePart parent) {
		if (this.parent != null) {
			this.parent.children.removeValue(this, true);
		}
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
		onMoved();
	}

	/**
	 * @return true if the given part is this part's parent or one of its ancestors
	 */
	public boolean isParent(final SpritePart other) {
		for (SpritePart p = parent; p != null; p = p.parent) {
			if (p == other) {
				return true;
			}
		}
		return false;
	}

	public Color getColor() {
		return color;
	}

	public SpritePart setColor(final Color color) {
		this.color.set(color);
		for (final ImagePart image : images) {
			image.markDirty(AttributeMask.COLOR_MASK);
		}
		return this;
	}

	/**
	 * Converts a point of this part's frame into the frame of the root part's parent, that is
	 * through this part's and every ancestor's transform.
	 */
	public Vector2 localToRootCoordinates(final Vector2 v) {
		for (SpritePart p = this; p != null; p = p.parent) {
			final float lx = (v.x - p.originX) * p.scaleX;
			final float ly = (v.y - p.originY) * p.scaleY;
			if (p.rotation != 0) {
				final float cos = MathUtils.cosDeg(p.rotation);
				final float sin = MathUtils.sinDeg(p.rotation);
				v.set(cos * lx - sin * ly + p.x, sin * lx + cos * ly + p.y);
			} else {
				v.set(lx + p.x, ly + p.y);
			}
		}
		return v;
	}

	/** Marks the images of this part and of every descendant for a new position pass. */
	@Override
	public void onMoved() {
		for (final ImagePart image : images) {
			image.markDirty(AttributeMask.POSITION_MASK);
		}
		for (int i = 0; i < children.size; i++) {
			children.get(i).onMoved();
		}
	}

	/**
	 * @return a copy of this part's placement, name and colour, without parent or images
	 */
	public SpritePart copy() {
		final SpritePart p = new SpritePart(new ImagePart[images.length]);
		p.name = name;
		p.length = length;
		p.x = x;
		p.y = y;
		p.originX = originX;
		p.originY = originY;
		p.scaleX = scaleX;
		p.scaleY = scaleY;
		p.rotation = rotation;
		p.color.set(color);
		return p;
	}
}
