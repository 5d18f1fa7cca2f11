/*
 * One-argument Kotlin function object run with the result of an unlock or restore request from
 * PurchaseClickListener. invoke casts its argument to Boolean, passes it to applyUpgrade and
 * returns Unit. On true, both switching_field values remove the panel's "upgrade" pane when one is
 * present; on false nothing changes.
 */
package app.carousel;

import org.welvidex.fpack.widgets.OptionTable;

public final class UpgradeAction extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int switching_field;
    public final ShopPanel panel;

    public UpgradeAction(ShopPanel shopPanel, int i) {
        super(1);
        this.switching_field = i;
        this.panel = shopPanel;
    }

    @Override
    public final Object invoke(Object result) {
        // A null argument would throw when unboxed, so callers must pass TRUE or FALSE.
        applyUpgrade((Boolean) result);
        return kotlin.Unit.INSTANCE;
    }

    public final void applyUpgrade(boolean result) {
        switch (this.switching_field) {
            case 0:
                if (result) {
                    // Only a true result removes the "upgrade" page, and only when the panel
                    // has one.
                    OptionTable highlighter = this.panel.panes.get("upgrade");
                    if (highlighter != null) {
                        this.panel.removePane(highlighter);
                    }
                    return;
                }
                return;
            default:
                if (result) {
                    OptionTable highlighter2 = this.panel.panes.get("upgrade");
                    if (highlighter2 != null) {
                        this.panel.removePane(highlighter2);
                    }
                    return;
                }
                return;
        }
    }
}
