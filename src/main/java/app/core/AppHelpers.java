/*
 * Static helpers with no shared state. One shows the end-of-game widget on a stage, at once or
 * deferred behind a modal background while the receiver animates. Another reads a queue's producer
 * and consumer indices into a bounded size. The rest are argument checks that throw on bad values,
 * plus capacity growth, hash-index masking and particle-buffer sizing.
 */
package app.core;


import app.game.GameSetup;
import app.game.SlotGroup;
import app.game2.GameScreen;
import concurrent.queue.QueueMetrics;

import org.welvidex.bgl.ui.widgets.Animatable;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.EndGameDialog$Companion$show$1;
import org.welvidex.fpack.widgets.EndOfGameWidget;

import app.state.GameDefinition;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers of the end-of-game dialog and of the queues. The other members of this R8 merge
 * (Firebase/Play services glue, GL upload, input-callback base) are in AppHelpersInternals, out of
 * the build.
 */
public abstract class AppHelpers {
    /**
     * The widget is shown at once when the receiver is null or not animating. Otherwise a modal
     * background goes on the stage, and the deferred work goes to an action on the stage root that
     * gets every argument.
     */
    public static void showDialogWhenReady(Animatable receiver, GameScreen context, LifecycleHook parentDialog, GameSetup setup, int winnerIndices, SlotGroup round, Stage stage, float rotation, GameDefinition callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(setup, "setup");
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (receiver == null || !receiver.isAnimating()) {
            new EndOfGameWidget(context, parentDialog, setup, winnerIndices, round, rotation, callback).showOnStage(stage);
            // findActor returns null when no actor has that name. When one exists it is moved to
            // the front so it draws above the newly added widget.
            Actor overlay = stage.getRoot().findActor("Button overlay");
            if (overlay != null) {
                overlay.toFront();
                return;
            }
            return;
        }
        ModalBackground modalBackground = new ModalBackground(null);
        modalBackground.addTransitionListener(parentDialog);
        modalBackground.showOnStage(stage);
        stage.getRoot().addAction(new EndGameDialog$Companion$show$1(receiver, modalBackground, context, parentDialog, setup, winnerIndices, round, stage, rotation, callback));
    }

    /**
     * The result is producer index minus consumer index, clamped. For example, producer 10 and
     * consumer 4 give 6.
     */
    public static int queueSize(QueueMetrics q) {
        // The consumer index is read again after the producer index until both reads agree.
        long currentConsumerIndex = q.consumerIndex();
        while (true) {
            long currentProducerIndex = q.producerIndex();
            long consumerIndexAfter = q.consumerIndex();
            if (currentConsumerIndex == consumerIndexAfter) {
                long size = currentProducerIndex - consumerIndexAfter;
                if (size > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                // A negative difference means the consumer was read ahead of the producer, so zero
                // is reported.
                if (size < 0) {
                    return 0;
                }
                // A capacity of -1 disables the upper bound. Any other capacity caps the reported
                // size.
                if (q.capacity() != -1 && size > q.capacity()) {
                    return q.capacity();
                }
                return (int) size;
            }
            currentConsumerIndex = consumerIndexAfter;
        }
    }

    /**
     * With name "x", value 2 and expected 3, the message is "x: 2 (expected: >= 3)".
     */
    public static void checkAtLeast(int value, int expected, String name) {
        if (value < expected) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: >= " + expected + ')');
        }
    }

    /**
     * Passes only when initialCapacity is strictly below minValue. Equal values throw.
     */
    public static void checkCapacity(int initialCapacity, int minValue) {
        if (initialCapacity >= minValue) {
            throw new IllegalArgumentException("initialCapacity: " + initialCapacity + " (expected: < " + minValue + ')');
        }
    }

    public static void checkCause(Object cause) {
        if (cause == null) {
            throw new NullPointerException("cause");
        }
    }

    public static void checkPositive(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " : " + value + " (expected: > 0)");
        }
    }

    public static void checkPositiveLong(long value) {
        if (value <= 0) {
            throw new IllegalArgumentException("availableInQueue: " + value + " (expected: > 0)");
        }
    }

    public static void checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " : " + value + " (expected: >= 0)");
        }
    }

    /**
     * Negative input is returned unchanged and 0 to 2 grow by one. Up to 2^30, k becomes k / 0.75
     * + 1 truncated, so k entries stay within a 0.75 fill ratio: 3 gives 5 and 6 gives 9. Larger
     * values saturate at Integer.MAX_VALUE.
     */
    public static int growCapacity(int k) {
        if (k >= 0) {
            if (k < 3) {
                k++;
            } else if (k < 1073741824) {
                k = (int) ((((float) k) / 0.75f) + 1.0f);
            } else {
                k = Integer.MAX_VALUE;
            }
        }
        return k;
    }

    public static int hashIndex(long hash, long mask) {
        // Both longs are cut to their low 32 bits before masking. For example, hash 11 and mask 14
        // give 10, shifted to 5.
        return (((int) hash) & ((int) mask)) >> 1;
    }

    public static void resizeBuffer(ParticleEffect effect, int requestedCount) {
        // first() throws on an empty emitter array, so the effect needs at least one emitter. Only
        // that emitter is adjusted.
        ParticleEmitter emitter = effect.getEmitters().first();
        int count = Math.max(0, requestedCount);
        // Arrays are replaced only when count exceeds the maximum, and then sized to 2 * count. Smaller
        // requests keep the current arrays.
        if (count > emitter.getMaxParticleCount()) {
            emitter.setMaxParticleCount(count * 2);
        }
        ParticleEmitter.ScaledNumericValue emission = emitter.getEmission();
        // The emission rate lets count particles live at once: count per particle life (ms).
        emission.setHigh((float) (count / emitter.getLife().getHighMax()) * 1000.0f);
    }

}
