package org.welvidex.ebone;

public class SpriteSheetAnimator extends Animator<SpriteSheetAnimator> {

  public final static int ONCE = 0;

  public final static int LOOP = 1;

  public final static int PING_PONG = 2;

  // frame per seconds
  public float fps = 25;

  // ONCE, LOOP or PING_PONG
  public int mode = ONCE;

  // animation position in FRAME
  private float position = -1;

  // index as index of the image tab
  public int[] indices;

  public int renderSlot;

  public SpriteSheetAnimator() {
  }

  @Override
  public void act(final SpriteDef parent, final float delta) {
    // A negative position means stopped, and nothing is written to the render slot.
    if (this.position < 0) {
      return;
    }
    this.position += delta * this.fps;
    int frame;

    if (this.mode == PING_PONG) {
      final int l = (this.indices.length - 1) * 2;
      // With 4 frames, l is 6, and positions 0 to 7 give frames 0,1,2,3,3,2,1,1.
      frame = l == 0 ? 0 : 1 + ((int) this.position - 1) % l;
      if (frame >= this.indices.length) {
        frame = this.indices.length * 2 - frame - 1;
      }
    } else if (this.mode == LOOP) {
      // Wrapping the position itself keeps it below indices.length.
      this.position %= this.indices.length;
      frame = (int) this.position;
    } else {
      frame = (int) this.position;
      // ONCE holds the last frame and stops, so isPlaying() turns false.
      if (frame >= this.indices.length) {
        frame = this.indices.length - 1;
        stop();
      }
    }

    // The frame picks an image index from indices and writes it into this animator's render slot.
    parent.getRenderIndices()[this.renderSlot] = this.indices[frame];
  }

  public SpriteSheetAnimator(final SpriteSheetAnimator o) {
    this.name = o.name;
    this.renderSlot = o.renderSlot;
    // The indices array is shared with the source.
    this.indices = o.indices;
    this.fps = o.fps;
    this.mode = o.mode;
    // A copy keeps its source's playing state and position.
    this.position = o.position;
  }

  @Override
  public SpriteSheetAnimator newInstance(final SpriteDef sprite, final SpriteDef source) {
    return new SpriteSheetAnimator(this);
  }

  /**
   * @return the position
   */
  public float getPosition() {

    return this.position;
  }

  /**
   * @return true if the animation is playing
   */
  public boolean isPlaying() {

    return this.position >= 0;
  }

  /**
   * (Re)start animation
   */
  public void play() {

    this.position = 0;
  }

  /**
   * Directly set the animation position
   *
   * @param position the position to set
   */
  public void setPosition(final float position) {

    this.position = position;
  }

  /**
   * Stop animation (means -1 as position value)
   */
  public void stop() {

    this.position = -1;
  }
}
