/*
 * Acts as a modal layer over a whole scene. showIn or showOnStage saves the focus actors, adds the
 * modal, takes focus, fades it in and calls pause2 on each hook. Once it is fully opaque and state
 * is nonzero, act hides the visible root actors before its branch. draw paints the background
 * across the viewport. hide undoes these steps and removes the modal, either at once or after an
 * action, then calls resume2. The shown flag keeps show and hide from running twice in a row.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Full-stage modal layer. While shown it takes input, hides visible actors drawn before its
 * branch, keeps the actors taken from stage.getKeyboardFocus() and stage.getScrollFocus() for restoring, and calls pause2 on show
 * and resume2 on hide.
 */
public class ModalBackground extends WidgetGroup implements Disposable {


    /**
     * This is set to true in the constructor and is read by hit and by ModalBackgroundListener to
     * absorb input.
     */
    public final boolean blocksInput;
    public boolean shown;
    /**
     * When it is 0, act never hides actors. When it is 2, draw may skip the background once the
     * modal is fully opaque.
     */
    public int state;
    public Drawable background; //!< Drawn over the whole stage behind the modal; nullable.

    /**
     * act fills this list and hide restores and clears it. Only actors that were visible get
     * added, so each one is added at most once per showing.
     */
    public final Array<Actor> hiddenActors;
    /**
     * This is created lazily by addDisposable, and dispose empties it after disposing each entry.
     */
    public Array<Disposable> _disposables;
    public Actor savedScrollFocus;
    public Actor savedFocus;

    public final Array<LifecycleHook> transitionListeners;
    /**
     * This is added as a capture listener only while a hide action plays, so touches cannot reach
     * children during the fade-out.
     */
    public final InputListener hideListener;

    private final static Vector2 origin = new Vector2(), insets = new Vector2();

    public ModalBackground(Drawable background) {
        blocksInput = true;
        shown = false;
        state = 0;
        hiddenActors = new Array<>();
        transitionListeners = new Array<>();
        hideListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Swallows every touch while a transition plays.
                event.cancel();
                return false;
            }
        };

        this.background = background;
        // The listener returns blocksInput, so every event that reaches this actor is reported as
        // handled.
        addListener(new ModalBackgroundListener(this));
    }

    @Override
    public void act(float delta) {
        // The transform is only turned on while the modal is rotated, so an unrotated modal draws
        // without pushing a transform matrix.
        if (getRotation() == 0f) {
            setTransform(false);
        } else {
            setTransform(true);
        }
        CoroutineUtilsKt.fitRotatedToStage(this);
        // An alpha of exactly 1 means the fade-in has finished. Hiding the actors drawn beneath
        // avoids drawing scenery that the modal fully covers.
        if (shown && state != 0 && getColor().a == 1f && getStage() != null) {
            Array<Actor> actors = getStage().getRoot().getChildren();
            for (int i = 0; i < actors.size; i++) {
                Actor actor = actors.get(i);
                // isAscendantOf is true for this modal or any ancestor of it. The scan therefore
                // stops at the root child that holds the modal, and only earlier root children are
                // hidden. For example, with root children [board, hud, dialogLayer], board and hud
                // are hidden.
                if (actor.isAscendantOf(this)) break;
                if (actor.isVisible()) {
                    actor.setVisible(false);
                    hiddenActors.add(actor);
                }
            }
        }

        super.act(delta);
    }

    @Override
    public void dispose() {
        if (_disposables != null && _disposables.size > 0) {
            for (int i = 0; i < _disposables.size; i++) {
                _disposables.get(i).dispose();
            }
            _disposables.clear();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final Stage stage = getStage();
        // Keyboard focus is reclaimed whenever nothing else has it, so key events keep reaching
        // the modal.
        if (stage != null && stage.getKeyboardFocus() == null) stage.setKeyboardFocus(this);

        if (background != null && stage != null) {
            final Color color = getColor();
            final float alpha = color.a * parentAlpha;

            // Skip the background when no visible actor lies below this dialog's branch.
            if (state == 2 && alpha == 1) {
                // The scan looks for a visible root child before this modal's branch. If it
                // reaches the branch or the end of the list first, only the children are drawn.
                // For example, after act has hidden the board, the scan reaches the modal's branch
                // and the background is skipped.
                Array<Actor> actors = getStage().getRoot().getChildren();

                for (int i = 0; ; i++) {
                    if (i >= actors.size) {
                        super.draw(batch, parentAlpha);
                        return;
                    }
                    Actor actor = actors.get(i);
                    if (actor.isAscendantOf(this)) {
                        super.draw(batch, parentAlpha);
                        return;
                    }
                    if (actor.isVisible()) break;
                }
            }

            // parentAlpha is multiplied in so that fades applied to parents also dim the
            // background.
            batch.setColor(color.r, color.g, color.b, alpha);
            // 12 and 13 are the translation entries of the transform matrix
            background.draw(batch,
                    -batch.getTransformMatrix().val[12],
                    -batch.getTransformMatrix().val[13],
                    stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Hide the modal and restore visibility of previously hidden scene actors.
     * When an {@code action} is provided it plays before the actor is removed from the parent.
     */
    public void hide(Action action) {
        // Returning early when not shown makes a second hide a no-op, so the actors are not
        // restored twice and resume2 is not called twice.
        if (!shown) return;
        shown = false;

        // Unhide what act() hid.
        for (int i = 0; i < hiddenActors.size; i++) {
            hiddenActors.get(i).setVisible(true);
        }
        hiddenActors.clear();

        final Stage stage = getStage();
        if (stage != null) {
            // A saved actor that has left the stage is dropped, so focus is never handed to a
            // detached actor. Instead, focus is cleared.
            if (savedFocus != null && savedFocus.getStage() == null) {
                savedFocus = null;
            }
            final Actor focusedActor = stage.getKeyboardFocus();
            // Handed back only when stage.getKeyboardFocus() is empty or inside this modal; an actor set elsewhere
            // meanwhile keeps its place.
            if (focusedActor == null || focusedActor.isDescendantOf(this)) {
                stage.setKeyboardFocus(savedFocus);
            }

            if (savedScrollFocus != null && savedScrollFocus.getStage() == null) {
                savedScrollFocus = null;
            }
            final Actor scrollFocusedActor = stage.getScrollFocus();
            if (scrollFocusedActor == null || scrollFocusedActor.isDescendantOf(this)) {
                stage.setScrollFocus(savedScrollFocus);
            }
        }

        // With an action, the modal stays in its parent while the action runs and touches are
        // swallowed. The sequence then removes the blocking listener and the actor. Without an
        // action, the modal is removed at once.
        if (action != null) {
            addCaptureListener(hideListener);
            addAction(Actions.sequence(action, Actions.removeListener(hideListener, true), Actions.removeActor()));
        } else {
            remove();
        }
        // resume2 runs immediately, not after the hide action completes.
        final int size = transitionListeners.size;
        for (int i = 0; i < size; i++) {
            transitionListeners.get(i).resume2();
        }
    }


    @Override
    public final Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        // An empty spot within the modal's area returns the modal itself, so it blocks touches
        // from reaching actors behind it. When touchable is false, the Touchable setting is
        // ignored.
        if (hit == null && blocksInput && (!touchable || getTouchable() == Touchable.enabled)) return this;
        return hit;
    }

    public final void addTransitionListener(LifecycleHook transitionHooks) {
        transitionListeners.add(transitionHooks);
    }

    /**
     * hide wraps this sequence in its own one, so the order becomes fade out, remove the listener,
     * dispose, remove the listener again, then remove the actor.
     */
    public final void hideWithFade() {
        hide(Actions.sequence(
                Actions.fadeOut(0.4f, Interpolation.fade),
                Actions.removeListener(hideListener, true),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // releases the registered disposables once faded out
                        ModalBackground.this.dispose();
                        return true;
                    }
                }));
    }


    /**
     * The list is allocated on the first call, so modals with nothing to dispose keep it null.
     */
    public final void addDisposable(Disposable _disposable) {
        if (_disposables == null) {
            this._disposables = new Array<>();
        }
        _disposables.add(_disposable);
    }

    /**
     * animated is not read, and dismissal always fades out and disposes.
     */
    public void onDismiss(boolean animated) {
        hideWithFade();
    }

    /**
     * Show the dialog in a parent group.
     */
    public final void showIn(Group parent) {
        if (shown) return;
        // Alpha starts at 0 so the fade-in starts from fully transparent.
        getColor().a = 0f;
        Action action = Actions.fadeIn(0.4f, Interpolation.fade);

        if (!shown) {
            shown = true;
            final Stage stage = parent.getStage();
            // Clearing actions cancels any hide sequence that is still running, and removing the
            // capture listener re-enables touches. Showing the modal during a fade-out therefore
            // keeps it on screen.
            clearActions();
            removeCaptureListener(hideListener);
            savedFocus = null;
            if (stage != null) {
                Actor actor = stage.getKeyboardFocus();
                // Only focus outside this modal is saved, so hide never restores focus into the
                // modal it is closing.
                if (actor != null && !actor.isDescendantOf(this)) {
                    savedFocus = actor;
                }
            }

            savedScrollFocus = null;
            if (stage != null) {
                Actor actor = stage.getScrollFocus();
                if (actor != null && !actor.isDescendantOf(this)) {
                    savedScrollFocus = actor;
                }
            }

            // pack sizes the modal to its preferred size before it joins the parent.
            pack();
            parent.addActor(this);
            if (stage != null) {
                stage.setKeyboardFocus(this);
                stage.setScrollFocus(this);
            }

            if (action != null) addAction(action);

            final int size = transitionListeners.size;
            for (int i = 0; i < size; i++) {
                transitionListeners.get(i).pause2();
            }
        }
    }

    public final void showOnStage(final Stage stage) {
        // With a null stage, only the alpha is reset and the modal is not shown.
        if (!shown) getColor().a = 0f;
        Action action = Actions.fadeIn(0.4f, Interpolation.fade);
        final Stage _stage = stage;

        if (_stage != null && !shown) {
            shown = true;
            clearActions();
            removeCaptureListener(hideListener);
            savedFocus = null;
            Actor actor = _stage.getKeyboardFocus();
            if (actor != null && !actor.isDescendantOf(this)) {
                savedFocus = actor;
            }

            savedScrollFocus = null;
            actor = _stage.getScrollFocus();
            if (actor != null && !actor.isDescendantOf(this)) {
                savedScrollFocus = actor;
            }

            pack();
            _stage.addActor(this);
            _stage.setKeyboardFocus(this);
            _stage.setScrollFocus(this);

            if (action != null) {
                addAction(action);
            }

            final int size = transitionListeners.size;
            for (int i = 0; i < size; i++) {
                transitionListeners.get(i).pause2();
            }
        }

    }


    /**
     * Unlike hideWithFade, this fades out and removes the modal without calling dispose.
     */
    public final void hide() {
        hide(Actions.sequence(
                Actions.fadeOut(0.4f, Interpolation.fade),
                Actions.removeListener(hideListener, true),
                Actions.removeActor()));
    }

}
