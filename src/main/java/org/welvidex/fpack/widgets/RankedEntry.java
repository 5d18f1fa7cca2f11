/*
 * Sorts for a ranking: highest score first, then higher level, then higher subLevel, then labels
 * in reverse alphabetical order.
 */
package org.welvidex.fpack.widgets;

public final class RankedEntry implements Comparable {
    public com.badlogic.gdx.scenes.scene2d.utils.Drawable actor;
    public float score;
    public String label;
    public int level, subLevel;

    @Override
    public final int compareTo(Object o) {
        RankedEntry e2 = (RankedEntry) o;
        int cmp = 0;
        // A negative result puts this entry first, so a score of 10 sorts ahead of 5.
        if (score < e2.score) cmp = 1;
        else if (score > e2.score) cmp = -1;
        else if (level != e2.level) cmp = e2.level - level;
        else if (subLevel != e2.subLevel) cmp = e2.subLevel - subLevel;
        else cmp = e2.label.compareTo(label);
        return cmp;
    }
}
