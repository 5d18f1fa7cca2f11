/*
 * Lays out a table with a header row of static images and one row per seat; each seat row holds an
 * icon, the seat's name and one text label per static column, whose text setCellText changes. On
 * every act it can pin itself to a corner of its parent. It then walks the world's active mask and
 * the board's ready flags bit by bit, keeping one highlight frame behind each active seat's row
 * and one "thinking" label beside each flagged seat. Those overlays are pooled in cardSlots and
 * slotSlots in bit order, so existing ones slide to new rows and only the surplus fades out.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import app.font.PixelSnapLabel;
import app.game.PlayerProfile;

/**
 * Non-interactive status table with one row per player and a few values per row
 */
public final class CardStatusTable extends Table {

    public final ZoomControl board;
    public final Drawable frameTop, frameBottom;
    /**
     * Highlight frames in use, ordered by the active mask's set bits from lowest to highest.
     */
    public final Array<Actor> cardSlots = new Array<>();
    /**
     * Thinking labels in use, ordered by the ready flags' set bits from lowest to highest.
     */
    public final Array<Actor> slotSlots = new Array<>();
    /**
     * Indexed as [seat][static column], with its size fixed at construction from the seat count.
     */
    public final PixelSnapLabel[][] cellLabels;
    /**
     * Cells per row: icon, name and one per static column. Row r therefore starts at cell index
     * columnMask * r.
     */
    public final int columnMask;
    public final Label.LabelStyle labelStyle;
    public final String thinkingText;
    /**
     * 1 pins the table above its parent's top-left corner, 2 above its top-right corner, and 0
     * leaves its position alone.
     */
    public int anchorMode = 0;


    public CardStatusTable(
            ZoomControl board,
            Label.LabelStyle style,
            Drawable tableFrame,
            Drawable frameTop, Drawable frameBottom,
            Label.LabelStyle bidlingStyle,
            Actor... staticContent) {
        super();

        this.board = board;
        this.frameTop = frameTop;
        // The board must be an AnimatedGroup, since seats, masks and flags are all read through
        // this cast.
        AnimatedGroup chart = (AnimatedGroup) board;
        // One label per player and static content column
        cellLabels = new PixelSnapLabel[chart.world.setup.seats.size][staticContent.length];

        defaults().pad(2f);
        setBackground(tableFrame);
        columnMask = 2 + staticContent.length;

        // -- First row is reserved to static values which are non player specific
        add();
        // Two blank header cells line up with the icon and name columns.
        add();

        // -- for each static content : add an image
        for (int i = 0; i < staticContent.length; i++) {
            Actor media = staticContent[i];
            if (media == null)
                add(); // Empty cell keeps the column
            else
                add(staticContent[i]).size(staticContent[i].getWidth(), staticContent[i].getHeight());
        }
        row();

        // ------ Generate player rows
        for (int j = 0; j < chart.world.setup.seats.size; j++) {

            PlayerProfile user = chart.world.setup.getSeat(j);
            PixelSnapLabel label = new PixelSnapLabel(user.name, style);

            // Player icon and name
            add(new Image(user.playerIcon(), Scaling.fit)).size(32, 32);
            add(label);
            // -- for each displayed content : add a label
            for (int i = 0; i < staticContent.length; i++) {
                cellLabels[j][i] = new PixelSnapLabel("", style);
                add(cellLabels[j][i]);
            }
            row();
        }
        this.frameBottom = frameBottom;
        this.labelStyle = bidlingStyle;
        // Loaded from the classpath bundle each time a table is built.
        this.thinkingText = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8")
                .get("thinking");
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        switch (anchorMode) {
            case 1 -> {
                pack();
                if (getParent() != null)
                    setPosition(-getBackground().getLeftWidth(),
                            getParent().getHeight() + getBackground().getTopHeight(), Align.topLeft);
            }
            case 2 -> {
                pack();
                if (getParent() != null)
                    setPosition(getParent().getWidth() + getBackground().getRightWidth(),
                            getParent().getHeight() + getBackground().getTopHeight(),
                            Align.topRight);
            }
        }

        int i = 0;

        {// -- Highlight the rows of the players in the mask
            int unsetMask = ((AnimatedGroup) board).world.getActiveMask();
            while (unsetMask != 0) {
                // j is a seat index, so every set bit must be below the seat count or the cell
                // lookup fails.
                int j = Integer.numberOfTrailingZeros(unsetMask);
                unsetMask &= ~(1 << j);

                // Cell columnMask * (j + 1) is the icon cell of seat j's row, because row 0 is the
                // header. With 3 static columns, seat 2 maps to cell 15.
                Cell<Actor> c = getCells().get(columnMask * (j + 1));
                final float topY = c.getActorY() - c.getComputedPadBottom() - frameTop.getBottomHeight();

                Actor img = (i >= cardSlots.size)
                        ? new Image(frameTop)
                        : cardSlots.get(i);

                // A new frame starts transparent at its target Y and sits behind the cells; a
                // reused one keeps its Y and glides.
                if ((i >= cardSlots.size)) {
                    img.getColor().a = 0f;
                    img.addAction(Actions.fadeIn(.4f));
                    cardSlots.add(img);

                    img.setY(topY);
                    addActor(img);
                    img.toBack();
                } else
                    img.setY(MathUtils.lerp(img.getY(), topY, Math.min(1f, 10f * delta)));

                // Spans the table width less the difference between the background and frame
                // insets on each side.
                img.setWidth(
                        getWidth() - (getBackground().getLeftWidth() - frameTop.getLeftWidth()) - (
                                getBackground().getRightWidth() - frameTop.getRightWidth()));

                // getRowHeight(j + 1) skips the header row, and the frame insets are added around
                // the row.
                img.setHeight(getRowHeight(j + 1) + frameTop.getTopHeight()
                        + frameTop.getBottomHeight());
                img.setX(getBackground().getLeftWidth() - frameTop.getLeftWidth());
                i++;
            }

            // Clear extra
            while (cardSlots.size > i) {
                // Surplus actors lose pending actions such as the fade-in, then fade for 0.4 s and
                // remove themselves.
                Actor a = cardSlots.pop();
                a.clearActions();
                a.addAction(Actions.sequence(Actions.fadeOut(.4f), Actions.removeActor()));
            }
        }
        i = 0;

        {// -- "Thinking" labels of the flagged players
            int unsetMask = ((AnimatedGroup) board).collectReadyFlags();
            while (unsetMask != 0) {
                int j = Integer.numberOfTrailingZeros(unsetMask);
                unsetMask &= ~(1 << j);

                Cell<Actor> c = getCells().get(columnMask * (j + 1));
                // Placed 12 units lower than the frame's bottom inset would put it, and brought to
                // the front so it overlaps the rows.
                final float topY = c.getActorY() - c.getComputedPadBottom() - frameBottom.getBottomHeight() - 12f;

                Actor img = (i >= slotSlots.size)
                        ? new LoadingLabel(thinkingText, frameBottom, labelStyle)
                        : slotSlots.get(i);

                if ((i >= slotSlots.size)) {
                    img.getColor().a = 0f;
                    img.addAction(Actions.fadeIn(.4f));
                    slotSlots.add(img);

                    img.setY(topY);
                    addActor(img);
                    img.toFront();
                } else
                    img.setY(MathUtils.lerp(img.getY(), topY, Math.min(1f, 10f * delta)));

                // Every listed mode uses the same X; any other anchorMode leaves a label's X where
                // it was.
                switch (anchorMode) {
                    case 0:
                    case 1:
                        img.setX(getWidth() - getBackground().getRightWidth() - frameBottom.getLeftWidth()
                                - 12f);
                        break;
                    case 2:
                        img.setX(getWidth() - getBackground().getRightWidth() - frameBottom.getLeftWidth()
                                - 12f);
                        break;
                }
                i++;
            }

            // Clear extra
            while (slotSlots.size > i) {
                // Same fade-and-remove as the highlight frames, for labels of seats no longer
                // flagged.
                Actor a = slotSlots.pop();
                a.clearActions();
                a.addAction(Actions.sequence(Actions.fadeOut(.4f), Actions.removeActor()));
            }
        }
    }

    public final void setCellText(int x, int y, String text) {
        // x is the seat index and y the static column, matching cellLabels[seat][column].
        cellLabels[x][y].setText(text);
    }

}
