package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import app.game.GameSetup;

/**
 Collects rows and builds them into a single Table.
 */
public final class MessageTableBuilder {

    // ..........................................................................................................
    // INTERNALS
    // ..........................................................................................................

    public final Skin skin;
    public final I18NBundle bundle;
    public final GameSetup setup;

    /**
     Pending rows, each one a {@link TableFiller}.
     */
    public final Array entries;

    // ..........................................................................................................
    // CONSTRUCTOR
    // ..........................................................................................................

    public MessageTableBuilder(Skin skin, I18NBundle bundle, GameSetup setup) {
        this.skin = skin;
        this.bundle = bundle;
        this.setup = setup;
        // Untyped; build() casts every element to TableFiller, so anything else fails there.
        this.entries = new Array();
    }

    // ..........................................................................................................
    // BUILDER ACTORS
    // ..........................................................................................................

    /**
     Adds a {@link BooleanRow} for the given key and text.
     */
    public final void addRow(String optKey, String labelText) {
        entries.add(new BooleanRow(this, optKey, labelText));
    }

    /**
     Adds a {@link TextLabelRow} with the given text.
     */
    public final void addHeader(String text) {
        entries.add(new TextLabelRow(this, text));
    }

    /**
     Sets the text for {@code index} on the {@link OptionLabelRow} with the given key,
     adding that row if there is none yet.
     */
    public final void setRowText(int index, String key, String val) {
        // Rows with the same key share one OptionLabelRow, which keeps the position of the first
        // call. Setting the same index again replaces its text.
        for (var it : entries) {
            if (it instanceof OptionLabelRow) {
                OptionLabelRow e = (OptionLabelRow) it;
                if (e.key.equals(key)) {
                    e.labels.put(index, val);
                    return;
                }
            }
        }
        OptionLabelRow e = new OptionLabelRow(this, key);
        e.labels.put(index, val);
        entries.add(e);
    }

    /**
     Fills a new Table with all rows; returns null if that Table stays empty.
     */
    public final Table build() {
        Table holder = new Table();
        // Each row's cells get a padding of 2 by default.
        holder.defaults().pad(2);

        // Rows fill the table in the order they were added.
        for (Object entry : entries) {
            ((TableFiller) entry).fill(holder);
        }
        // null when no row added an actor, including when there are no entries.
        return holder.getChildren().size != 0 ? holder : null;
    }
}
