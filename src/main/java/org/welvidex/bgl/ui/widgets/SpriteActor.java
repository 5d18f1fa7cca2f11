/*
 * A tile actor that keeps two sprites from the owner's TileSpriteFactory in step with its bounds.
 * spriteA is drawn tinted in normal drawing, and spriteB is drawn plain white through render() for
 * masking. Both draw paths call updateTransform(), which refits only when position, value, size or
 * scale has changed, and copies the rotation on every call. The copy constructor and
 * createVisual() make a duplicate with freshly built sprites.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.Batch;
import layout.Alignment;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.SpriteDef;
import app.game2.TileSpriteFactory;

public final class SpriteActor extends SpriteActor2 implements Renderable, Sized {
	public final DiceRollerListener owner;
	public final Color tint = new Color();
	public SpriteDef spriteA;
	public SpriteDef spriteB;

	public int index = -1;
	public float lastX;
	public float lastY;
	public float lastPad;
	public float lastWidth;
	public float lastHeight;
	public float lastScaleX;
	public float lastScaleY;
	public boolean sizing;

	public SpriteActor(DiceRollerListener visual, ChainNode cell) {
		super(cell, null);
		owner = visual;
		sizing = true;
		initSprites();
		sizing = false;
		setTouchable(Touchable.enabled);
	}

	@Override
	public int count() {
		return index;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		updateTransform();
		Color c = getColor();
		final SpriteDef csp = spriteA;
		// The tint alpha combines the actor's alpha with the parent alpha, and the tint object is
		// reused on every draw.
		csp.draw(batch, true, tint.set(c.r,c.g,c.b,c.a*parentAlpha));
	}

	@Override
	public void render(GenericPolygonBatch batch, float offsetX, float offsetY) {
		updateTransform();
		if (offsetX != 0 || offsetY != 0) {
			// The offset is applied to spriteB's root only for this draw and undone afterwards, so
			// the cached position stays valid.
			spriteB.getRoot().translate(offsetX, offsetY);
		}
		spriteB.draw(batch, false, Color.WHITE);
		if (offsetX != 0 || offsetY != 0) {
			spriteB.getRoot().translate(-offsetX, -offsetY);
		}
	}



	public void updateTransform() {
		float x = getX();
		float y = getY();
		float pad = getValue();
		float width = getWidth();
		float height = getHeight();
		float sx = getScaleX();
		float sy = getScaleY();
		if (x != lastX || y != lastY || pad != lastPad || width != lastWidth || height != lastHeight ||
				sx != lastScaleX || sy != lastScaleY) {
			// Fits a box of (tileHeight+2) by (tileWidth+2) inside the actor. Example: tileHeight
			// 98, tileWidth 48 and a size of 200×80 give min(2, 1.6) = 1.6, so the box is 160×80.
			float scalingMax = ((TileSpriteFactory)owner).tileHeight() + 2;
			float scalingMin = ((TileSpriteFactory)owner).tileWidth() + 2;
			float scalingFactor = Math.min(width / scalingMax, height / scalingMin);
			float boxWidth = scalingFactor * scalingMax, boxHeight = scalingFactor * scalingMin;
			float cx = getScaleX();
			float cy = getScaleY();
			float tx = Alignment.align(boxWidth, 0.5f, x, (width - boxWidth) * 0.5f);
			float ty = Alignment.align(boxHeight, 0.5f, y, (height - boxHeight) * 0.5f);
			spriteA.getRoot().setPosition(tx, ty);
			spriteB.getRoot().setPosition(tx, ty);
			// The actor's own scale is multiplied on top of the fit factor.
			spriteA.getRoot().setScale(cx*scalingFactor, cy*scalingFactor);
			spriteB.getRoot().setScale(cx*scalingFactor, cy*scalingFactor);
			lastX = x;
			lastY = y;
			lastPad = pad;
			lastWidth = width;
			lastHeight = height;
			lastScaleX = sx;
			lastScaleY = sy;
		}
		// Rotation is set outside the change check, so it is refreshed on every call.
		float r = getRotation();
		spriteA.getRoot().setRotation(r);
		spriteB.getRoot().setRotation(r);
	}


	public void initSprites() {
		if (owner != null) {
			spriteA = ((TileSpriteFactory) owner).buildTileSprite(this);
			spriteB = ((TileSpriteFactory) owner).buildMaskSprite(this);
			// sizing is true only inside the first constructor. There the size is set to width =
			// tileHeight and height = tileWidth, with the origin at the centre.
			if (sizing) {
				float h = ((TileSpriteFactory) owner).tileHeight();
				float w = ((TileSpriteFactory) owner).tileWidth();
				setSize(h,w);
				setOrigin(Align.center);
			}
			// Makes lastX differ from the current x, so the next updateTransform() refits. Nothing
			// is built when owner is null.
			lastX = getX()-1;
		}
	}

	public SpriteActor(SpriteActor visual) {
		super(visual);
		this.owner = visual.owner;
		this.sizing = visual.sizing;
		this.spriteA = ((TileSpriteFactory) owner).buildTileSprite(this);
		this.spriteB = ((TileSpriteFactory) owner).buildMaskSprite(this);
		// Makes the cached scale differ from the real one, so the first updateTransform() refits.
		lastScaleX = -1000;
	}

	@Override
	public Actor createVisual() {
		SpriteActor visual = new SpriteActor(this);
		// The duplicate is drawn at 0.8 alpha.
		visual.getColor().a = 0.8f;
		return visual;
	}
}
