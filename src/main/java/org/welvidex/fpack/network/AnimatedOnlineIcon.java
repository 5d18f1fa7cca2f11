/*
 * A widget that overlays a spark image on a world image. The spark spins forever and keeps
 * sweeping along three short paths, growing and then shrinking on each. It is drawn twice per
 * frame, first with additive blending and then with the batch's normal blending, to give a glow.
 * The preferred size comes from the world image alone, so the spark's motion never changes the
 * layout.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public final class AnimatedOnlineIcon extends WidgetGroup {

    private final Image world;
    private final Image spark;

    public AnimatedOnlineIcon(Drawable worldIcon, Drawable sparkIcon) {
        world = new Image(worldIcon);
        addActor(world);

        spark = new Image(sparkIcon) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The current blend factors are saved so they can be put back after the additive
                // pass.
                final int dst = batch.getBlendDstFunc();
                final int src = batch.getBlendSrcFunc();
                // Draw once with additive blending, then again with the original blending.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

                super.draw(batch, parentAlpha);

                // The blending is restored before the second pass so that later actors in the same
                // batch are not drawn additively.
                batch.setBlendFunction(src, dst);

                super.draw(batch, parentAlpha);
            }

        };

        // With the origin at the center, the rotation and scaling pivot around the middle of the
        // spark.
        spark.setOrigin(Align.center);
        addActor(spark);
        // pack sizes the group to the world image before the actions start moving the spark inside
        // it.
        pack();

        // One full turn every 2.5 seconds. It runs alongside the path action because an actor runs
        // all of its actions at once.
        spark.addAction(Actions.forever(Actions.rotateBy(360.0f, 2.5f)));
        // Each burst jumps to a start point at scale 0.1, then moves to a midpoint while growing
        // to 0.5 over 0.4 s, then moves to an end point while shrinking to 0 over 0.4 s. Points
        // are in group coordinates and give the spark's center. One loop takes
        // 0.1+0.8+0.2+0.8+0.1+0.8 = 2.8 s.
        spark.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.1f),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveToAligned(7.0f, 13.0f, Align.center),
                                Actions.moveToAligned(19.0f, 42.0f, Align.center, 0.4f),
                                Actions.moveToAligned(52.0f, 52.0f, Align.center, 0.4f)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(0.1f, 0.1f),
                                Actions.scaleTo(0.5f, 0.5f, 0.4f),
                                Actions.scaleTo(0.0f, 0.0f, 0.4f)
                        )
                ),
                Actions.delay(0.2f),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveToAligned(2.0f, 39.0f, Align.center),
                                Actions.moveToAligned(24.0f, 14.0f, Align.center, 0.4f),
                                Actions.moveToAligned(54.0f, 12.0f, Align.center, 0.4f)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(0.1f, 0.1f),
                                Actions.scaleTo(0.5f, 0.5f, 0.4f),
                                Actions.scaleTo(0.0f, 0.0f, 0.4f)
                        )
                ),
                Actions.delay(0.1f),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveToAligned(2.0f, 42.0f, Align.center),
                                Actions.moveToAligned(41.0f, 48.0f, Align.center, 0.4f),
                                Actions.moveToAligned(59.0f, 30.0f, Align.center, 0.4f)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(0.1f, 0.1f),
                                Actions.scaleTo(0.5f, 0.5f, 0.4f),
                                Actions.scaleTo(0.0f, 0.0f, 0.4f)
                        )
                )
        )));
    }

    @Override
    public float getPrefHeight() {
        return world.getPrefHeight();
    }

    @Override
    public float getPrefWidth() {
        return world.getPrefWidth();
    }

}
