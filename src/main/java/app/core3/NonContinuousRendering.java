package app.core3;

import com.badlogic.gdx.Gdx;

/** The screens' frame timing under non-continuous rendering (registers the NonContinuousGraphics wrapper). */
public final class NonContinuousRendering {
    public static NonContinuousGraphics nonContinuousManager;

    /**
     * Returns time passed in seconds between two last renders.
     *
     * @return the delta time
     */
    public static float getDeltaTime() {
        // In continuous rendering the raw delta is returned unchanged.
        if (Gdx.graphics.isContinuousRendering())
            return Gdx.graphics.getDeltaTime();
        else if (nonContinuousManager != null && (Gdx.graphics == nonContinuousManager.delegate || Gdx.graphics == nonContinuousManager)) {
            nonContinuousManager.deltaRead = true;
            // A rendered frame's delta is fed into the windowed mean. Until the mean is non-zero,
            // the raw delta is returned instead.
            if (nonContinuousManager.frameRendered) {
                nonContinuousManager.frameRendered = false;
                final float delta = Gdx.graphics.getRawDeltaTime();
                nonContinuousManager.deltaMean.addValue(delta);
                return nonContinuousManager.deltaMean.getMean() != 0 ? nonContinuousManager.deltaMean.getMean() : delta;
            } else
                return Math.min(1 / 60F, Gdx.graphics.getRawDeltaTime());
        }
        Gdx.app.log("NonContinuous", "Registering non continuous graphics manager");
        nonContinuousManager = new NonContinuousGraphics(Gdx.graphics);
        // From now on Gdx.graphics is the wrapper, so later calls match the check above.
        Gdx.graphics = nonContinuousManager;

        return nonContinuousManager.getDeltaTime();
    }
}
