/*
 * Paged panel whose content is the "icon-ok" image above the localized "done" caption. It is built
 * from the screen's layout, assets, sounds, strings and settings, and null is passed as the final
 * panel argument.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;

public final class OkButtonWidget extends PagedPanel {
    public OkButtonWidget(GameScreen context) {
        super(context.layout, context.assets, context.sounds, context.strings, context.settings,
            WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-ok", "done"), null);
    }
}
