package app.carousel;

import org.welvidex.fpack.widgets.SlotHighlighter;

/**
 * Purchase callback. PurchaseClickListener passes 0 for upgrade and 1 for restore, and both
 * branches act the same way.
 */
public final class UpgradeAction extends pb.i_2 implements ob.l_2 {
    public final int switching_field;
    public final ShopPanel panel;

    public UpgradeAction(ShopPanel shopPanel, int i) {
        super(1);
        this.switching_field = i;
        this.panel = shopPanel;
    }

    @Override
    public final Object invoke(Object result) {
        // result is cast to Boolean, so null or a non-Boolean result throws.
        applyUpgrade((Boolean) result);
        return eb.i_2.a;
    }

    public final void applyUpgrade(boolean result) {
        switch (this.switching_field) {
            case 0:
                if (result) {
                    // Only a true result shows the "upgrade" highlighter, and only when the panel
                    // finds one.
                    SlotHighlighter highlighter = this.panel.findHighlighter("upgrade");
                    if (highlighter != null) {
                        this.panel.showHighlighter(highlighter);
                    }
                    return;
                }
                return;
            default:
                if (result) {
                    SlotHighlighter highlighter2 = this.panel.findHighlighter("upgrade");
                    if (highlighter2 != null) {
                        this.panel.showHighlighter(highlighter2);
                    }
                    return;
                }
                return;
        }
    }
}
