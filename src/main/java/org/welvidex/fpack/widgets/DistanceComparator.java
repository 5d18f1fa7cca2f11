/*
 * Orders actors by how far their horizontal centers lie from the carousel's center value. Mode 0
 * puts the nearest actors first, and any other mode puts the farthest first.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.Comparator;
import com.badlogic.gdx.utils.Align;

public final class DistanceComparator implements Comparator<Actor> {
    public final CarouselTable target;
    // Mode 0 orders nearest to the center first, any other mode farthest first.
    public final int mode;

    public final int compareDistance(Actor first, Actor second) {
        switch (this.mode) {
            case 0:
                // Example with center 100: actors centered at 90 and 130 are 10 and 30 away, so
                // the result is negative and the first actor sorts earlier.
                return Float.compare(Math.abs(this.target.center - first.getX(Align.center)), Math.abs(this.target.center - second.getX(Align.center)));
            default: {
                float distanceFirst = Math.abs(this.target.center - first.getX(Align.center));
                // The arguments are swapped in Float.compare, which reverses the order so the
                // larger distance sorts first.
                return Float.compare(Math.abs(this.target.center - second.getX(Align.center)), distanceFirst);
            }
        }
    }

    @Override
    public final int compare(Actor first, Actor second) {
        // Both branches delegate to compareDistance, which does the mode switch itself.
        switch (this.mode) {
            case 0:
                return compareDistance(first, second);
            default:
                return compareDistance(first, second);
        }
    }

    public DistanceComparator(CarouselTable carouselTable, int mode) {
        this.mode = mode;
        this.target = carouselTable;
    }
}
