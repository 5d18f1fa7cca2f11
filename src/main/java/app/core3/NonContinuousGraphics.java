/*
 * Wraps the backend Graphics and forwards each call to it unchanged, except requestRendering,
 * which also records that a frame asked for another. NonContinuousRendering.getDeltaTime installs
 * the wrapper into Gdx.graphics, then reads and updates frameRendered, deltaRead and deltaMean to
 * smooth frame time when frames are drawn only on request. The active flag means that repeated
 * requests reach the delegate once until the flag is cleared again.
 */
package app.core3;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.math.WindowedMean;

/**
 * Non-continuous graphics manager: wraps the backend's Graphics (and takes its place in Gdx.graphics) so that
 * the screens get a steady frame delta when frames are rendered only on request.
 */
public final class NonContinuousGraphics implements Graphics {
    /**
     * The backend Graphics; NonContinuousRendering compares Gdx.graphics with both this and the
     * wrapper to tell whether the wrapper is already registered.
     */
    public final Graphics delegate;
    /**
     * Averages the last ten raw deltas of frames that followed a request; WindowedMean.getMean
     * returns 0 until all ten slots are filled, so the first nine rendered frames get their raw
     * delta instead of the mean.
     */
    public final WindowedMean deltaMean = new WindowedMean(10);
    /** Set when rendering is requested during a frame; the screens clear it after each frame. */
    public boolean active;
    /** Set when a frame asked for the next one, so the next delta is a real frame time. */
    public boolean frameRendered;
    /**
     * Set by NonContinuousRendering.getDeltaTime each time it reads a delta through this wrapper;
     * nothing in this class reads or clears it.
     */
    public boolean deltaRead;

    /**
     * Only the reference is kept, so every forwarded call sees the delegate's current state,
     * including later changes made directly on it.
     */
    public NonContinuousGraphics(Graphics delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the delegate's delta as is; smoothing happens only in
     * NonContinuousRendering.getDeltaTime, which reads the raw delta from here.
     */
    @Override public float getDeltaTime() { return delegate.getDeltaTime(); }

    /**
     * frameRendered is set on every call, but the delegate is asked only while active is false;
     * for example, three requests in one frame produce a single delegate.requestRendering call and
     * leave active true.
     */
    @Override public void requestRendering() {
        if (!active) {
            active = true;
            delegate.requestRendering();
        }
        frameRendered = true;
    }

    /**
     * From here on each method passes straight through to the delegate, so the wrapper behaves
     * exactly like the backend apart from request tracking.
     */
    @Override public boolean isGL30Available() { return delegate.isGL30Available(); }
    @Override public GL20 getGL20() { return delegate.getGL20(); }
    @Override public GL30 getGL30() { return delegate.getGL30(); }
    @Override public void setGL20(GL20 gl20) { delegate.setGL20(gl20); }
    @Override public void setGL30(GL30 gl30) { delegate.setGL30(gl30); }
    @Override public int getWidth() { return delegate.getWidth(); }
    @Override public int getHeight() { return delegate.getHeight(); }
    @Override public int getBackBufferWidth() { return delegate.getBackBufferWidth(); }
    @Override public int getBackBufferHeight() { return delegate.getBackBufferHeight(); }
    @Override public float getBackBufferScale() { return delegate.getBackBufferScale(); }
    @Override public int getSafeInsetLeft() { return delegate.getSafeInsetLeft(); }
    @Override public int getSafeInsetTop() { return delegate.getSafeInsetTop(); }
    @Override public int getSafeInsetBottom() { return delegate.getSafeInsetBottom(); }
    @Override public int getSafeInsetRight() { return delegate.getSafeInsetRight(); }
    @Override public long getFrameId() { return delegate.getFrameId(); }
    @Override public float getRawDeltaTime() { return delegate.getRawDeltaTime(); }
    @Override public int getFramesPerSecond() { return delegate.getFramesPerSecond(); }
    @Override public GraphicsType getType() { return delegate.getType(); }
    @Override public GLVersion getGLVersion() { return delegate.getGLVersion(); }
    @Override public float getPpiX() { return delegate.getPpiX(); }
    @Override public float getPpiY() { return delegate.getPpiY(); }
    @Override public float getPpcX() { return delegate.getPpcX(); }
    @Override public float getPpcY() { return delegate.getPpcY(); }
    @Override public float getDensity() { return delegate.getDensity(); }
    @Override public boolean supportsDisplayModeChange() { return delegate.supportsDisplayModeChange(); }
    @Override public Monitor getPrimaryMonitor() { return delegate.getPrimaryMonitor(); }
    @Override public Monitor getMonitor() { return delegate.getMonitor(); }
    @Override public Monitor[] getMonitors() { return delegate.getMonitors(); }
    @Override public DisplayMode[] getDisplayModes() { return delegate.getDisplayModes(); }
    @Override public DisplayMode[] getDisplayModes(Monitor monitor) { return delegate.getDisplayModes(monitor); }
    @Override public DisplayMode getDisplayMode() { return delegate.getDisplayMode(); }
    @Override public DisplayMode getDisplayMode(Monitor monitor) { return delegate.getDisplayMode(monitor); }
    @Override public boolean setFullscreenMode(DisplayMode displayMode) { return delegate.setFullscreenMode(displayMode); }
    @Override public boolean setWindowedMode(int width, int height) { return delegate.setWindowedMode(width, height); }
    @Override public void setTitle(String title) { delegate.setTitle(title); }
    @Override public void setUndecorated(boolean undecorated) { delegate.setUndecorated(undecorated); }
    @Override public void setResizable(boolean resizable) { delegate.setResizable(resizable); }
    @Override public void setVSync(boolean vsync) { delegate.setVSync(vsync); }
    @Override public void setForegroundFPS(int fps) { delegate.setForegroundFPS(fps); }
    @Override public BufferFormat getBufferFormat() { return delegate.getBufferFormat(); }
    @Override public boolean supportsExtension(String extension) { return delegate.supportsExtension(extension); }
    /**
     * Once continuous rendering is on, NonContinuousRendering.getDeltaTime returns the raw delta
     * and leaves the wrapper's flags and mean untouched.
     */
    @Override public void setContinuousRendering(boolean isContinuous) { delegate.setContinuousRendering(isContinuous); }
    @Override public boolean isContinuousRendering() { return delegate.isContinuousRendering(); }
    @Override public boolean isFullscreen() { return delegate.isFullscreen(); }
    @Override public Cursor newCursor(Pixmap pixmap, int xHotspot, int yHotspot) { return delegate.newCursor(pixmap, xHotspot, yHotspot); }
    @Override public void setCursor(Cursor cursor) { delegate.setCursor(cursor); }
    @Override public void setSystemCursor(Cursor.SystemCursor systemCursor) { delegate.setSystemCursor(systemCursor); }
}
