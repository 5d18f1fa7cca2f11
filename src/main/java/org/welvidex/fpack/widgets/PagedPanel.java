/*
 * Shows named pages in a modal overlay. Each page is an OptionTable created by addPane and placed
 * after five fixed children: divider, previous and next buttons, the optional actor or a
 * placeholder, and the main actor. Every page loop therefore starts at child index 5. layout()
 * puts the buttons in a side column in landscape or a bottom row in portrait, then stacks pages
 * downward from pageIndex until the height runs out, and marks the shown ones with selectedFlag.
 * saveRects() records positions before a change, animateSlide() slides pages from them, and
 * updateNavigation() reads the selected flags to show or hide the buttons.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.Layout;
import app.core4.SoundManager;
import app.font.PixelSnapLabel;
import app.game2.GameAssets;
import app.game2.GameSettings;
import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * A modal overlay showing named pages beside (landscape) or above (portrait) a column of
 * navigation buttons.
 */
public abstract class PagedPanel extends ModalBackground {
    public final Layout layout;

    public final I18NBundle bundle;
    public final AssetManager assets;
    public final SoundManager soundManager;
    public final GameSettings settings;

    /**
     * Maps each page name to its pane. addPane adds to this map and to the child list together,
     * and removePane removes from both.
     */
    public final ObjectMap<String, OptionTable> panes;

    public final Image divider;

    public final Table prevButton;

    public final Table nextButton;

    public final Actor mainActor;

    public final Actor optionalActor;

    /**
     * One entry per page, in child order, written by saveRects. x and y hold the position, and a
     * width of 1 marks a page that was selected, 0 one that was not.
     */
    public final Array<Rectangle> savedRects = new Array<Rectangle>();

    /**
     * Fixed at 460 by the constructor. It is the width of every page that is not full-size, and it
     * is used to centre the page column.
     */
    public final float paneWidth;

    /**
     * Height given to full-size panes; computed in {@link #layout()}.
     */
    public float paneHeight;

    /**
     * Index of the first page (counted from the first page child) that is laid out.
     * Pages before this index are hidden; pages from this index onward are
     * tiled downward until the height budget is exhausted.
     */
    public int pageIndex = 0;

    public PagedPanel(Layout layout,
                      AssetManager assets,
                      SoundManager soundManager,
                      I18NBundle bundle,
                      GameSettings settings,
                      Table mainActor,
                      Table optionalActor) {
        super(((Skin) assets.get(GameAssets.skin.fileName, GameAssets.skin.type)).getDrawable("black"));
        state = 2;

        final Skin skin = (Skin) assets.get(GameAssets.skin.fileName, GameAssets.skin.type);

        this.bundle = bundle;
        this.assets = assets;
        this.soundManager = soundManager;
        this.settings = settings;
        this.paneWidth = 460;
        this.layout = layout;

        setFillParent(true);

        this.panes = new ObjectMap<String, OptionTable>();

        this.divider = new Image(skin.getDrawable("white"));

        this.prevButton = WidgetFactory.createIconWithCaption(assets, "icon-play-reverse", bundle.get("prev"));
        this.nextButton = WidgetFactory.createIconWithCaption(assets, "icon-play", bundle.get("next"));
        this.mainActor = mainActor;
        this.optionalActor = optionalActor;

        addActor(this.divider);
        addActor(this.prevButton);
        addActor(this.nextButton);

        if (optionalActor != null) {
            addActor(optionalActor);
        } else {
            // A bare placeholder keeps the fixed children at five when there is no optional actor,
            // so pages still begin at index 5.
            addActor(new Actor());
        }

        addActor(mainActor);

        prevButton.addListener(new ActionButtonListener(this, 0));
        nextButton.addListener(new ActionButtonListener(this, 1));
        mainActor.addListener(new ActionButtonListener(this, 2));

        if (optionalActor != null) {
            optionalActor.addListener(new ActionButtonListener(this, 3));
        }
    }

    @Override
    public void layout() {
        // Bounds come from the stage, so nothing is placed until the panel is on one.
        if (getStage() == null) {
            return;
        }
        final Rectangle bounds = this.layout.toStageBounds(getStage());

        float W = bounds.width;
        final float H = bounds.height;
        float space = 30.0f;
        float thickness = 1.0f;
        float padding = 10.0f;
        float dist = 2f * space;
        // tolerance when checking whether a page still fits
        float zextra = 1.0f;

        final Table buttonPrev = prevButton;
        final float prevButtonW = buttonPrev.getWidth();
        final float prevButtonH = buttonPrev.getHeight();
        final Array<Actor> children = getChildren();

        // The actors are packed to their preferred size so that the Align-based positioning below
        // centres them correctly.
        if (mainActor instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) ((com.badlogic.gdx.scenes.scene2d.utils.Layout) mainActor).pack();
        buttonPrev.pack();
        if (nextButton instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) nextButton.pack();
        if (optionalActor != null && optionalActor instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) ((com.badlogic.gdx.scenes.scene2d.utils.Layout) optionalActor).pack();
        float panelWidth = paneWidth;
        float panelX; // x for pages panels
        float panelW; // height reserved below the pages
        if (W > H) //Landscape
        {
            // The button column is as wide as the widest of the previous button, the optional
            // actor and the main actor.
            final float buttonColumnWidth = Math.max(Math.max(prevButtonW, optionalActor == null ? 0.0f : optionalActor.getWidth()), mainActor.getWidth());
            final float buttonsX;
            if (settings.leftHanded) {
                divider.setBounds(bounds.x + buttonColumnWidth + dist, 0, thickness, getHeight());
                // Centres the page column in the width left beside the buttons. With W 1280,
                // column 120, dist 60 and pane 460, right-handed gives 0.5 * (1280 - 180 - 460) =
                // 320, and left-handed adds 180 for 500.
                panelX = 0.5f * (W - buttonColumnWidth - dist - panelWidth) + (buttonColumnWidth + dist);
                buttonsX = buttonColumnWidth * 0.5f + space;
            } else {
                divider.setBounds(bounds.x + W - buttonColumnWidth - dist, 0, thickness, getHeight());
                buttonsX = W - space - buttonColumnWidth * 0.5f;
                panelX = 0.5f * (W - buttonColumnWidth - dist - panelWidth);
            }
            // The optional actor shares the previous button's spot and the main actor shares the
            // next button's. updateNavigation decides which one of each pair is visible.
            buttonPrev.setPosition(bounds.x + buttonsX, bounds.y + H * 0.75f, Align.center);
            nextButton.setPosition(bounds.x + buttonsX, bounds.y + H * 0.25f, Align.center);
            if (optionalActor != null) {
                optionalActor.setPosition(bounds.x + buttonsX, bounds.y + H * 0.75f, Align.center);
                mainActor.setPosition(bounds.x + buttonsX, bounds.y + H * 0.25f, Align.center);
            } else {
                mainActor.setPosition(bounds.x + buttonsX, H * 0.5f + bounds.y, Align.center);
            }
            // From here W is the width left for pages, so full-size panes stay clear of the button
            // column. Landscape reserves no height below the pages.
            W = W - (buttonColumnWidth + dist);
            panelW = 0.0f;
        } else {
            //Portrait
            divider.setBounds(0, bounds.y + prevButtonH + dist, getWidth(), thickness);
            buttonPrev.setPosition(bounds.x + W * 0.25f, bounds.y + space, Align.bottom);
            nextButton.setPosition(bounds.x + W * 0.75f, bounds.y + space, Align.bottom);
            if (optionalActor != null) {
                optionalActor.setPosition(bounds.x + W * 0.25f, bounds.y + space, Align.bottom);
                mainActor.setPosition(bounds.x + W * 0.75f, bounds.y + space, Align.bottom);
            } else {
                mainActor.setPosition(W * 0.5f + bounds.x, bounds.y + space, Align.bottom);
            }
            //Center in width
            panelX = 0.5f * (W - panelWidth);
            // Height reserved under the pages in portrait: the button row, the 60 of spacing and
            // the divider line.
            panelW = prevButtonH + dist + thickness;
        }
        // Full-size panes take all height except the 10 padding and the reserved strip.
        this.paneHeight = H - padding - panelW;

        // remaining height, pages are stacked downward from the top
        float y = H;
        boolean cycled = true;
        final int N = children.size;

        for (int i = 5, line = 0; i < N; i++, line++) {
            OptionTable child;
            final float z;
            // Every child from index 5 must be an OptionTable; any other actor added there fails
            // this cast.
            child = (OptionTable) children.get(i);
            child.clearActions();
            // Full-size panes fill the page area. Other pages are 460 wide, as tall as they prefer
            // but capped by the available height, and never shorter than their minimum height.
            if (child.activeFlag) {
                z = paneHeight;
                child.setSize(W - padding, z);
                child.validate();
            } else {
                child.setWidth(panelWidth);
                child.validate();
                z = Math.min(child.getPrefHeight(), bounds.height - padding - panelW);
                child.setHeight(Math.max(z, child.getMinHeight()));
            }
            // Every page is hidden and deselected first. Only pages placed below become visible
            // again, so pages before pageIndex and all pages after the first one that does not fit
            // stay hidden.
            child.setVisible(false);
            child.selectedFlag = false;
            if (cycled && line >= this.pageIndex) {
                // Child 2 is the content table built by addPane, unwrapped when it sits in a
                // ScrollPane.
                Actor content = (child.getChildren().size > 2) ? child.getChildren().get(2) : null;
                if (content instanceof ScrollPane) {
                    content = ((ScrollPane) content).getActor();
                }
                // Stops at the first page that no longer fits. With H 720, nothing reserved and
                // pages 300 tall, y goes 720 → 410 → 100, and the third page fails because 101 <
                // 310.
                if (y + zextra < z + padding + panelW) {
                    cycled = false;
                } else if (content == null || !(content instanceof Group) || ((Group) content).getChildren().size != 0) {
                    y -= z + padding;
                    child.setVisible(true);
                    child.getColor().a = 1.0f;
                    if (child.activeFlag) {
                        // Subtracting (W - paneWidth) / 2 from panelX brings full-size panes back
                        // to the left edge of the page area, plus half the padding.
                        child.setPosition(bounds.x + panelX - (W - panelWidth) * 0.5f + padding * 0.5f, bounds.y + y);
                    } else {
                        child.setPosition(bounds.x + panelX, bounds.y + y);
                    }
                    // A page kept taller than its slot by its minimum height is moved down by half
                    // the excess: a height of 240 in a slot of 200 moves it down by 20.
                    if (child.getHeight() > z) {
                        child.moveBy(0.0f, (child.getHeight() - z) * -0.5f);
                    }
                    child.selectedFlag = true;
                }
            }
        }
        // Moves every page down by half the unused height, which centres the stack. In the 720
        // example, y = 100 gives an offset of 45, leaving 55 free above and below.
        final float verticalOffset = (y - padding - panelW) * 0.5f;
        for (int i2 = 5, M = children.size; i2 < M; i2++) {
            Actor page = children.get(i2);
            page.moveBy(0.0f, -verticalOffset);
        }
        // Update navigation buttons visibility
        updateNavigation();
    }

    /**
     * Requires saveRects to have been called while the page count was the same, because each page
     * reads its saved entry by index. In landscape pages move vertically by amount times the
     * height; in portrait they move horizontally by minus amount times the width.
     */
    public final void animateSlide(float amount) {
        final float dw = getWidth();
        final float dh = getHeight();
        final float dx = (dw > dh) ? 0.0f : (-amount);
        final float dy = (dw < dh) ? 0.0f : amount;
        final Array<Actor> children = getChildren();
        for (int i = 5, N = children.size; i < N; i++) {
            final OptionTable child = (OptionTable) children.get(i);
            child.clearActions();
            Rectangle rect = savedRects.get(i - 5);
            // The moveTo target is captured from the new layout position before the page jumps
            // back to its saved spot, so it animates from old to new.
            if (child.selectedFlag && rect.getWidth() != 0.0f) {
                // Slide from the saved position to the new layout position
                child.addAction(Actions.moveTo(child.getX(), child.getY(), 0.5f, Interpolation.pow2Out));
                child.setPosition(rect.x, rect.y);
            } else if (child.selectedFlag && rect.getWidth() == 0.0f) {
                // Slide in from outside
                child.moveBy(getWidth() * (-dx), getHeight() * (-dy));
                child.addAction(Actions.moveBy(getWidth() * dx, getHeight() * dy, 0.5f, Interpolation.pow2Out));
            } else if (rect.getWidth() != 0.0f) {
                // Slide out, then hide
                child.setVisible(true);
                child.setPosition(rect.x, rect.y);
                child.addAction(Actions.sequence(Actions.moveBy(getWidth() * dx, getHeight() * dy, 0.5f, Interpolation.pow2Out), Actions.hide()));
            }
        }
        // Entries are consumed, so every animateSlide needs a fresh saveRects.
        savedRects.clear();
    }

    public final void saveRects() {
        savedRects.clear();
        final Array<Actor> children = getChildren();
        for (int i = 5, N = children.size; i < N; i++) {
            final OptionTable child = (OptionTable) children.get(i);
            final Rectangle rect = new Rectangle();
            // The width field stores only the selected state, 1 or 0; the height field is unused.
            rect.set(child.getX(), child.getY(), child.selectedFlag ? 1.0f : 0.0f, 0.0f);
            savedRects.add(rect);
        }
    }

    /**
     * A duplicate key throws. The pane's children are always title label (0), divider image (1)
     * and content or its ScrollPane (2); getPaneLabel, getPageTable and layout rely on these
     * indices.
     */
    public final void addPane(final String key, final boolean scrollable) {
        OptionTable pane = panes.get(key);
        if (pane != null) {
            throw new GdxRuntimeException("Frame already created !");
        }
        final Skin skin = (Skin) GameAssets.skin.get(assets);
        Table content;
        content = new Table(skin);
        content.defaults().left();
        content.setBackground(skin.getDrawable("gray"));
        pane = new OptionTable(skin);
        pane.setBackground(skin.getDrawable("burn-thin-frame"));
        pane.add(new PixelSnapLabel("", skin)).center().pad(5.0f).padBottom(10.0f).row();
        pane.add(new Image(skin.getDrawable("white"))).fill().height(1.0f).expandX().row();
        if (scrollable) {
            pane.add(new ScrollPane(content, skin)).expand().fill().pad(5.0f).row();
        } else {
            pane.add(content).expand().fill().pad(5.0f).row();
        }
        panes.put(key, pane);
        addActor(pane);
        // the title is optional in the bundle
        I18NBundle.setExceptionOnMissingKey(false);
        String title = bundle.get(key);
        if (title != null && !title.equals("???" + key + "???")) getPaneLabel(key).setText(title);
        // The global flag is set back to true afterwards, whatever it was before.
        I18NBundle.setExceptionOnMissingKey(true);
    }

    /**
     * Gives the index of the last selected page, counted from the first page, or 0 when none is
     * selected.
     */
    public final int currentPageIndex() {
        final Array<Actor> children = getChildren();
        int index = 0;
        for (int i = 5, N = children.size; i < N; i++) {
            if (((OptionTable) children.get(i)).selectedFlag) {
                index = i - 5;
            }
        }
        return index;
    }

    /**
     * @return The pane of the name <code>key</code>, create it if needed.
     */
    public final OptionTable getPane(final String key) {
        OptionTable p = panes.get(key);
        if (p == null) {
            addPane(key, false);
            p = panes.get(key);
        }
        return p;
    }

    /**
     * Returns the content table of the page <code>key</code>, creating the page if needed.
     *
     * @return The content <code>Table</code>, unwrapped from its <code>ScrollPane</code> if any.
     * @throws GdxRuntimeException if the pane is a full-size pane
     */
    public final Table getPageTable(final String key) {
        OptionTable p = panes.get(key);
        if (p == null) {
            addPane(key, false);
            p = panes.get(key);
        }
        if (p.activeFlag) {
            throw new GdxRuntimeException("Pane are not pages...");
        }
        // Returns child 2 of the pane, unwrapped from its ScrollPane when the page is scrollable.
        final Actor content = p.getChildren().get(2);
        if (content instanceof ScrollPane) {
            return (Table) ((ScrollPane) content).getActor();
        }
        return (Table) content;
    }

    /**
     * @return The title of the pane <code>key</code>.
     */
    public final Label getPaneLabel(final String key) {
        return (Label) getPane(key).getChildren().get(0);
    }

    /**
     * Removes the pane <code>pane</code>.
     */
    public final void removePane(final OptionTable pane) {
        // The pane is found by identity. Removing it from the group shifts every later page down
        // one index.
        panes.remove(panes.findKey(pane, true));
        pane.remove();
    }

    /**
     * Updates the visibility of the navigation buttons for the current page position.
     */
    public final void updateNavigation() {
        prevButton.setVisible(!(pageIndex == 0));
        // With N pages the child count is N + 5, so size - 6 is N - 1: the next button hides once
        // the last page is showing.
        nextButton.setVisible(!(currentPageIndex() >= getChildren().size - 6));
        if (optionalActor != null) {
            // The optional actor is shown only at the first position, and the main actor only once
            // the last page is shown.
            optionalActor.setVisible(pageIndex == 0);
            mainActor.setVisible(currentPageIndex() >= getChildren().size - 6);
        } else {
            mainActor.setVisible(true);
        }
    }
}
