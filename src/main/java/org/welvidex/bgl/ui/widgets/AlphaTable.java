/*
 * Draws a table with its own alpha written into default slot 2 of a GenericPolygonBatch while it
 * draws, and exposes that alpha as its float value.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.graphics.g2d.Batch;
import org.welvidex.ebone.GenericPolygonBatch;

public final class AlphaTable extends Table implements FloatValueHolder {
	public float alpha;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (batch instanceof GenericPolygonBatch) {
			GenericPolygonBatch gpb = (GenericPolygonBatch) batch;
			float alpha = gpb.getDefault(2);
			gpb.setDefault(2, this.alpha);
			super.draw(batch, parentAlpha);
			// Puts the previous default back so that actors drawn afterwards are not affected.
			gpb.setDefault(2, alpha);
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	@Override
	public float getValue() {
		return alpha;
	}

	@Override
	public void setValue(float alpha) {
		this.alpha = alpha;
	}

}
