/*
 * Handles clicks on a paged panel's buttons, chosen by the action code given at construction: 0
 * steps back a page, 1 steps forward, 2 dismisses with true and any other code with false. The
 * page steps set owner.pageIndex, run owner.layout() and read owner.currentPageIndex() back,
 * animate only when the page moved, and both end with updateNavigation.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ActionButtonListener extends ClickListener {
    public final int action;
    public final PagedPanel owner;

    public ActionButtonListener(PagedPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (action) {
            case 0:
                owner.soundManager.playClick();
                owner.layout();
                owner.saveRects();
                int activePage = owner.pageIndex;
                // Rescans from page 0 upward, laying out after each step, until layout reports
                // page activePage - 1 or pageIndex reaches activePage. Example: activePage 0 gives
                // one pass to pageIndex 0, so nothing animates.
                owner.pageIndex = -1;
                do {
                    if (owner.pageIndex >= activePage) {
                        break;
                    }
                    owner.pageIndex++;
                    owner.layout();
                } while (owner.currentPageIndex() < activePage - 1);
                if (owner.pageIndex < 0) {
                    owner.pageIndex = 0;
                    owner.layout();
                }

                if (owner.pageIndex != activePage) {
                    owner.layout();
                    owner.animateSlide(-1);
                }
                owner.updateNavigation();
                break;
            case 1:
                owner.soundManager.playClick();
                owner.layout();
                owner.saveRects();
                activePage = owner.pageIndex;
                // Asks for the page after the one layout reports as current, then lays out to see
                // whether it took effect.
                owner.pageIndex = owner.currentPageIndex() + 1;
                owner.layout();
                if (owner.currentPageIndex() + 1 == owner.pageIndex) {
                    // not available
                    owner.pageIndex = activePage;
                    owner.layout();
                } else {
                    owner.animateSlide(1);
                }
                owner.updateNavigation();
                break;
            case 2: {
                owner.soundManager.playClick();
                owner.onDismiss(true);
            }
            break;
            default: {
                owner.soundManager.playClick();
                owner.onDismiss(false);
            }
            break;
        }
    }
}
