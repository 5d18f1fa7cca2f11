/*
 * Actor tied to a slot index, held as its user object. Each frame it eases toward that slot's
 * position and facing on the PlayerLayout and blends its arrow color toward the slot's color. It
 * also shows the 1-based slot number in a label, visible only while the layout state allows
 * skipping. The position is computed into the layout's scratch vector, which is reused each frame
 * instead of being allocated.
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import app.math.CapacityMath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

public final class AnimatedTile extends CircleArrowGroup {

    public final PlayerLayout board;
    public final Color currentColor = new Color();
    public int lastIndex = -1;

    public AnimatedTile(PlayerLayout board, Skin skin) {
        super(skin);
        this.board = board;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The user object must be an Integer before the first act, because unboxing it throws if
        // it is null.
        final int index = (Integer) getUserObject();
        final PlayerLayout board = this.board;
        final Vector2 scratch = board.scratch;
        final PlayerColorAssigner config = board.layoutState;
        config.game.computeSlotPosition(index, scratch);
        // The slot position is scaled by the layout size plus 40 and then shifted back by 20. For
        // example, an x of 0.5 on a 200-wide layout gives 0.5*240-20 = 100.
        scratch.scl(board.getWidth() + 40f, board.getHeight() + 40f);
        scratch.sub(20f, 20f);
        final float x = getX(Align.bottom);
        final float y = getY(Align.bottom);
        final float a = 5f;
        // Each frame moves the tile a fraction 5*delta of the remaining distance. At delta 0.016
        // that is 8%, so the tile eases in without overshooting while 5*delta stays below 1.
        setPosition((scratch.x - x) * a * delta + x, (scratch.y - y) * a * delta + y, Align.bottom);
        // The side times 90 gives the target rotation in degrees, and lerpAngleDeg turns the
        // shorter way around the circle.
        final float rotation = config.game.sideOf(index) * 90;
        setRotation(MathUtils.lerpAngleDeg(getRotation(), rotation, a * delta));
        final Color targetColor = arrow.getColor();
        // The arrow color is kept brightened by 0.3 per channel. Subtracting 0.3 recovers the base
        // color for blending, and the steps below add the 0.3 back before storing it on the arrow.
        currentColor.set(targetColor);
        currentColor.r -= 0.3f;
        currentColor.g -= 0.3f;
        currentColor.b -= 0.3f;
        currentColor.a -= 0f;
        currentColor.clamp();
        final Color targetColor2 = config.game.getColor(index);
        // Each channel of the base color moves toward the slot's color by an amount driven by
        // delta.
        currentColor.r = CapacityMath.interpolate(targetColor2.r, currentColor.r, delta, currentColor.r);
        currentColor.g = CapacityMath.interpolate(targetColor2.g, currentColor.g, delta, currentColor.g);
        currentColor.b = CapacityMath.interpolate(targetColor2.b, currentColor.b, delta, currentColor.b);
        currentColor.a = CapacityMath.interpolate(targetColor2.a, currentColor.a, delta, currentColor.a);
        currentColor.clamp();
        final Color targetColor3 = arrow.getColor();
        targetColor3.set(currentColor);
        targetColor3.r += 0.3f;
        targetColor3.g += 0.3f;
        targetColor3.b += 0.3f;
        targetColor3.a += 0f;
        targetColor3.clamp();
        layout();
        // The label text is rebuilt only when the index changes. lastIndex starts at -1, so the
        // first act sets it; index 2 shows "3".
        if (lastIndex != index) {
            lastIndex = index;
            final String str = Integer.toString(index + 1);
            if (label == null) {
                addActor(label = new PixelSnapLabel("", skin));
            }
            label.setText(str);
        }
        final boolean can_skip = config.canSkip;

        // Makes sure the label exists before its visibility is set, even when the index check
        // above did not create it.
        if (label == null) {
            addActor(label = new PixelSnapLabel("", skin));
        }
        label.setVisible(can_skip);
    }
}
