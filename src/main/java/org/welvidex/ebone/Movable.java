package org.welvidex.ebone;

/**
 * Something placed by a position, an origin, a scale and a rotation. Every change calls onMoved.
 */
public abstract class Movable {

	public float x, y;
	public float originX, originY;
	public float scaleX = 1, scaleY = 1;
	public float rotation;

	/** Called after any change of position, origin, scale or rotation. */
	public abstract void onMoved();

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}

	public void setX(float x) {
		this.x = x;
		onMoved();
	}

	public void setY(float y) {
		this.y = y;
		onMoved();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		onMoved();
	}

	public void translate(float dx, float dy) {
		setPosition(x + dx, y + dy);
	}

	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
		onMoved();
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		onMoved();
	}

	public Movable setRotation(float rotation) {
		this.rotation = rotation;
		onMoved();
		return this;
	}
}
