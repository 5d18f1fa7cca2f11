/*
 * Score table cell whose sizes include its own scale.
 */
package org.welvidex.bgl.ui.games;

// Sizes seen from outside include the cell's scale.
public final class ScoreCell extends ScoreTable {
    public ScoreCell(YahtzeeBoard board, int column) {
        // Passes fixed arguments 2 and true to ScoreTable.
        super(board, 2, column, true);
    }

    @Override
    public final float getPrefWidth() {
        // A preferred width of 80 at scale 0.5 reports 40.
        return super.getPrefWidth() * getScaleX();
    }

    @Override
    public final float getPrefHeight() {
        return super.getPrefHeight() * getScaleY();
    }

    @Override
    public final void setBounds(float x, float y, float width, float height) {
        // Each setter divides by the scale, so setWidth(40) at scale 0.5 stores 80 and the scaled
        // cell fills exactly 40. The scale must not be zero.
        super.setBounds(x, y, width / getScaleX(), height / getScaleY());
    }

    @Override
    public final void setSize(float width, float height) {
        super.setSize(width / getScaleX(), height / getScaleY());
    }

    @Override
    public final void setWidth(float width) {
        super.setWidth(width / getScaleX());
    }

    @Override
    public final void setHeight(float height) {
        super.setHeight(height / getScaleY());
    }
}
