/*
 * Named inset amounts used by PaddingLayout, with every side starting at zero. Left and right are
 * final and therefore stay 0; top and bottom can be changed after creation.
 */
package app.core4;

public final class Padding {
    public final String id;
    /**
     * Always false from this constructor, so PaddingLayout applies this padding in toStageBounds,
     * not in getBounds.
     */
    public final boolean isStageSpace;
    public final float left, right;
    public float top, bottom;
    public Padding(String id) {
        this.id = id; // initialized padding is invisible
        this.left = 0.0F;
        this.right = 0.0F;
        this.top = 0.0F;
        this.bottom = 0.0F;
        this.isStageSpace = false;
    }
    public final String toString() {
        return "Padding{id='" + this.id + "', isStageSpace=" + this.isStageSpace + ", left=" + this.left + ", right=" + this.right + ", top=" + this.top + ", bottom=" + this.bottom + "}";
    }
}
