package dnd;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

/**
 * The payload of the pointer-less drag and drop (scene2d.utils i_2/j_2). Sources fill it under
 * their own names: the actor dragged (dragActor or ghost), the actor shown over a valid target
 * (validDragActor, front or primary), over an invalid one (back or secondary), and the object
 * carried (content, validBox, payload or target). apply() hands them to libGDX's Payload when
 * the drag starts.
 */
public class CellNode extends DragAndDrop.Payload {
    public final int kind;
    public Actor dragActor;
    public Object ghost;
    public Actor validDragActor;
    public Object front;
    public Object primary;
    public Object back;
    public Object secondary;
    public Object content;
    public Object validBox;
    public Object payload;
    public Object target;

    /** kind is 12 for a drag payload; object is what it carries. */
    public CellNode(int kind, Object object) {
        this.kind = kind;
        this.content = object;
    }

    /** Hands the fields to the Payload that DragAndDrop reads. */
    public void apply() {
        setDragActor(dragActor != null ? dragActor : (Actor) ghost);
        Object valid = validDragActor != null ? validDragActor : front != null ? front : primary;
        setValidDragActor((Actor) valid);
        setInvalidDragActor((Actor) (back != null ? back : secondary));
        Object object = content != null ? content : validBox != null ? validBox : payload != null ? payload : target;
        setObject(object);
        // The targets read the carried object under their own names too.
        if (payload == null) payload = object;
        if (target == null) target = object;
    }
}
