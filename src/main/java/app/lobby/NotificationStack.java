/*
 * Vertical stack of temporary notification tables hanging from the top of the group.
 * addNotification places a newcomer below the existing ones and gives it a timed fade-in, hold and
 * fade-out. layout then centers every child at the widest child's width and restacks them from the
 * top down, animating small shifts and snapping after large height changes.
 */
package app.lobby;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import java.util.Iterator;

public final class NotificationStack extends WidgetGroup {
    public final float spacing = 8f;

    public NotificationStack() {
        super();
        // Touches pass through, so the stack does not block input beneath it.
        setTouchable(Touchable.disabled);
        setTransform(false);
        lastHeight = -1;
    }


    public void addNotification(Table notification) {
        // Starts at the top and subtracts each child's height plus spacing: with height 400, one
        // 50-high child and spacing 8, the next 40-high notification lands at y = 400 - 58 - 4 -
        // 40 = 298.
        float entry = getHeight();

        Iterable entiterator = getChildren();
        for (Object ent : entiterator) {
            Actor child = (Actor) ent;
            entry -= (child.getHeight() + spacing);
        }

        notification.setY(entry - spacing / 2 - notification.getHeight());
        addActor(notification);

        notification.getColor().a = 0f;
        // Visible for 5.4 seconds in total (0.2 in, 5 held, 0.2 out) before it removes itself.
        notification.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(5f), Actions.fadeOut(0.2f), Actions.removeActor()));
    }

    /**
     * Cancels the timed sequence and fades out over a time proportional to the current alpha, so a
     * half-faded notification takes 0.1 seconds.
     */
    public static void fadeOutAndRemove(Table notification) {
        notification.clearActions();
        notification.addAction(Actions.sequence(
                Actions.fadeOut(notification.getColor().a * .2f),
                Actions.removeActor()
        ));
    }

    public float lastHeight;

    @Override
    public void layout() {
        super.layout();

        // animate moves only while the stack height stays about the same
        boolean allowStraight = Math.abs(lastHeight - getHeight()) < 30F;
        if (getChildren().size != 0) {
            Iterable entiterator = getChildren();

            // The widest child sets one shared width, and ties keep the earlier child.
            Object maxWidthEntry = null;
            Iterator iterator = entiterator.iterator();
            if (!iterator.hasNext()) {
                maxWidthEntry = null;
            } else {
                Object o = iterator.next();
                if (!iterator.hasNext()) {
                    maxWidthEntry = o;
                } else {
                    maxWidthEntry = o;
                    Actor first = (Actor) maxWidthEntry;
                    float w = first.getWidth();

                    do {
                        Object next = iterator.next();
                        Actor ent = (Actor) next;
                        float w2 = ent.getWidth();
                        if (Float.compare(w, w2) < 0) {
                            maxWidthEntry = next;
                            w = w2;
                        }
                    } while (iterator.hasNext());
                }
            }

            float maxWidth = ((Actor) maxWidthEntry).getWidth();
            float height = getHeight();

            for (final Actor notif : getChildren()) {
                float y = height - spacing / 2 - notif.getHeight();
                notif.setX((getWidth() - maxWidth) * .5f);
                notif.setWidth(maxWidth);
                if (!allowStraight) {
                    notif.setY(y);
                } else if (notif.getY() != y) {
                    Iterable actit = notif.getActions();
                    Iterator it2 = actit.iterator();

                    while (it2.hasNext()) {
                        Action act = (Action) it2.next();
                        Boolean isMove = act instanceof MoveByAction || act instanceof MoveToAction;
                        if (isMove) {
                            // Earlier move actions are dropped first, so only the newest target
                            // position animates.
                            it2.remove();
                        }
                    }
                    notif.addAction(Actions.moveTo(notif.getX(), y, 0.5F, Interpolation.fastSlow));
                }

                height = y - spacing / 2;
            }
        }

        lastHeight = getHeight();
    }
}
