/*
 * Drag source on an image. On drag start it builds a payload from two "ui-frame" images sized like
 * the source actor: a plain one that follows the pointer, and a red one shown over targets that
 * accept the drag. It then sets the drag-actor offset on the shared DragAndDrop, using
 * board.frame's width.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

public final class TileDragSource extends DragAndDrop.Source {
    public final Skin skin;
    public final PlayerCountSelector board;
    public final com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop dragState;

    public TileDragSource(Skin skin, PlayerCountSelector board, com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop dragState, Image image) {
        super(image);
        this.skin = skin;
        this.board = board;
        this.dragState = dragState;
    }

    @Override
    public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
        Actor actor = getActor();
        // Returning null cancels the drag while the source is off-stage.
        if (actor.getStage() == null) return null;

        DragAndDrop.Payload payload = new DragAndDrop.Payload();
        Image dragActor = new Image(skin.getDrawable("ui-frame"));
        dragActor.setSize(actor.getWidth(), actor.getHeight());
        payload.setDragActor(dragActor);

        Image validHelper = new Image(skin.getDrawable("ui-frame"));
        validHelper.setSize(actor.getWidth(), actor.getHeight());
        validHelper.setColor(Color.RED);
        payload.setValidDragActor(validHelper);

        Actor frame = board.frame;
        dragActor.setOrigin(frame.getWidth() * 0.5f, frame.getHeight() * 0.5f);
        // The origin terms cancel, so offsetX is -x and offsetY is -y. For example, a frame width
        // of 40 and a touch at (10, 5) give an offset of (30, -5). The offset is stored on the
        // shared DragAndDrop, so it affects later drags too.
        float offsetX = (frame.getOriginX() - x) * 1.0f - frame.getOriginX();
        float offsetY = (frame.getOriginY() - y) * 1.0f - frame.getOriginY();
        dragState.setDragActorPosition(frame.getWidth() + offsetX, offsetY);
        return payload;
    }
}
