package org.welvidex.bgl.ui.widgets;

import coordinator.OrderComparator;

public abstract class WidgetPools {

    /**
     * One static instance, shared by every user of this class.
     */
    public static final OrderComparator pool = new OrderComparator(12);
}
