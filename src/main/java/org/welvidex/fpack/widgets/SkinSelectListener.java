/*
 * Click handler for items in a skin selector: index 0 picks a background, 1 a domino skin and any
 * other value a mahjong tile set. Tapping an item that is not the snapped one only sets it as the
 * selector's snap target. Tapping the item that is already snapped reads its Integer user object
 * as the choice, stores it in the settings and fades out the dialog. For locked domino or tile
 * skins without the full version, a locked panel opens instead. After the choice is stored, one of
 * the recursive walks carries the change through the stage's actor tree.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.bgl.ui.widgets.SpriteWidget;

import app.game2.GameScreen;
import app.game2.TileSpriteFactory;
import app.core4.AnalyticsTracker;

/** Applies the skin chosen in the selector */
public final class SkinSelectListener extends ClickListener {
    public final int index;
    public final GameScreen game;
    public final SnapScrollPane selector;
    public final Stage stage;
    public final ModalBackground dialog;

    public SkinSelectListener(GameScreen game, SnapScrollPane selector, Stage stage, ModalBackground dialog, int index) {
        this.index = index;
        this.game = game;
        this.selector = selector;
        this.stage = stage;
        this.dialog = dialog;
    }

    /** Recursively notify of changed size */
    public static void notifySizeChanged(Actor actor) {
        // The actor is handled first and then each descendant, depth first; the checks are
        // separate ifs because one actor can match more than one type.
        if (actor instanceof AnimatedGroup) {
            ((AnimatedGroup) actor).sizeChanged();
        }
        if (actor instanceof SpriteWidget) {
            ((SpriteWidget) actor).initialize();
        }
        if (actor instanceof Group) {
            Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0, n = children.size; i < n; i++) {
                notifySizeChanged(children.get(i));
            }
        }
    }

    /** Recursively update sprites */
    public static void refreshRecursive(Actor actor) {
        // Each SpriteActor rebuilds its sprites before its children are visited, so every level of
        // the tree is reached.
        if (actor instanceof SpriteActor) {
            ((SpriteActor) actor).initSprites();
        }
        if (actor instanceof Group) {
            Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0, n = children.size; i < n; i++) {
                refreshRecursive(children.get(i));
            }
        }
    }

    /** Recursively apply the selected background, skipping the selector */
    public final void highlightSelected(Actor actor) {
        // The selector and everything inside it are left untouched.
        if (actor == selector) return;

        // The children of a BackgroundSwitcher are not visited; the walk only descends into other
        // Groups.
        if (actor instanceof BackgroundSwitcher) {
            ((BackgroundSwitcher) actor).setBackground(game.settings.background);
        } else if (actor instanceof Group) {
            Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0, n = children.size; i < n; i++) {
                highlightSelected(children.get(i));
            }
        }
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        int selectedIndex;
        switch (index) {
            case 0:
                game.sounds.playSystemClick();
                // A tap confirms a choice only when the tapped actor is the one the pane has
                // snapped to; any other tap just scrolls to that item.
                if (selector.lastSnapped == event.getListenerActor()) {
                    // Unboxing requires each selector item to carry an Integer user object; a null
                    // user object would throw NullPointerException.
                    selectedIndex = (Integer) selector.lastSnapped.getUserObject();
                    game.settings.background = selectedIndex;
                    // The new background is applied across the whole stage, starting from the
                    // root.
                    highlightSelected(stage.getRoot());
                    dialog.hideWithFade();
                    // Analytics are logged only when the screen's layout is set.
                    if (game.layout != null)
                        ((AnalyticsTracker) game.tracker).logEvent("skinning", "background", "");
                } else {
                    selector.snapTarget = event.getListenerActor();
                }
                break;
            case 1:
                game.sounds.playSystemClick();
                if (selector.lastSnapped == event.getListenerActor()) {
                    selectedIndex = (Integer) selector.lastSnapped.getUserObject();
                    // A locked skin without the full version leaves the setting unchanged and the
                    // dialog open, and shows the locked panel on the event's stage.
                    if (SelectDominoButton.isLocked(selectedIndex) && !game.preferences.hasFullVersion()) {
                        LockedOverlayListener.createLockedPanel(game, event.getStage());
                    } else {
                        game.settings.dominoSkin = selectedIndex;
                        // A domino skin change re-runs size handling across the whole tree.
                        notifySizeChanged(stage.getRoot());
                        dialog.hideWithFade();
                        if (game.layout != null)
                            ((AnalyticsTracker) game.tracker).logEvent("skinning", "domino.skin", "");
                    }
                } else {
                    selector.snapTarget = event.getListenerActor();
                }
                break;
            default:
                game.sounds.playSystemClick();
                if (selector.lastSnapped == event.getListenerActor()) {
                    selectedIndex = (Integer) selector.lastSnapped.getUserObject();
                    int initialIndex = SelectMahjongButton.INITIAL_INDEX;
                    if (TileSpriteFactory.isLocked(selectedIndex) && !game.preferences.hasFullVersion()) {
                        LockedOverlayListener.createLockedPanel(game, event.getStage());
                    } else {
                        game.settings.mahjongTile = selectedIndex;
                        // A tile change rebuilds the sprites across the whole tree.
                        refreshRecursive(stage.getRoot());
                        dialog.hideWithFade();
                        if (game.layout != null)
                            ((AnalyticsTracker) game.tracker).logEvent("skinning", "mahjong.skin", "");
                    }
                } else {
                    selector.snapTarget = event.getListenerActor();
                }
                break;
        }
    }
}
