package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Comparator;

public abstract class WidgetPools {

    /**
     * One static instance, shared by every user of this class.
     */
    public static final Comparator<Actor> depthOrder = (first, second) -> {
        // Depth order: actors holding a float value (their z) sort by it, after all others; others keep their order.
        if (first instanceof FloatValueHolder && second instanceof FloatValueHolder) {
            return Float.compare(((FloatValueHolder) first).getValue(), ((FloatValueHolder) second).getValue());
        }
        return Boolean.compare(first instanceof FloatValueHolder, second instanceof FloatValueHolder);
    };
}
