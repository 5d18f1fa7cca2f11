/*
 * Drives the undo and redo buttons while they are held. On each repeat it moves the StepButton's
 * StateStack by one entry, reloads the game from that entry, plays a sound and returns the wait
 * before the next repeat. Mode 0 steps forward and any other mode steps back.
 */
package org.welvidex.fpack.games;

import app.game.SyncState;

import history.StateStack;

import org.welvidex.fpack.widgets.RepeatClickListener;
import org.welvidex.fpack.widgets.ShaderToggleButton;

import app.game2.GameAssets;

import state.StateBuffer;

public final class RepeatStepAction extends RepeatClickListener
{
  /**
   * StepButton fixes this: 0 means redo, any other value means undo.
   */
  public final int mode;
  public final ShaderToggleButton owner;

  public RepeatStepAction(ShaderToggleButton outerInstance, int mode)
  {
    this.mode = mode;
    super();
    this.owner = outerInstance;
  }

  @Override
  public float nextDelay(int repeatCount)
  {
    final float maxrun;
    switch (this.mode)
    {
      case 0:
        // The sound plays on each of the first eight repeats, and after that on every eighth one.
        if ((repeatCount < 8) || ((repeatCount & 7) == 0))
          ((StepButton) this.owner).context.sounds.playSound(GameAssets.redoSound);

        {
          final StateStack state = ((StepButton) this.owner).stateStack;
          final int d = state.index;
          var data = state.buffer;
          final int leng = data.size();
          // Redo needs an entry after the current one. When the step reaches the last entry, the
          // buffer is trimmed at that index.
          if (d < leng - 1)
          {
            ++state.index;
            state.current = data.get(d + 1, state.current);
            if (state.index == leng - 1)
              data.trim(state.index);

            state.game.load(state.current, true, true, true);
            state.game.refresh();
          }
        }
        // The delay shrinks by 0.1 per repeat: 0.4, 0.3, 0.2, 0.1, and from the fifth repeat on it
        // is held at 0.05.
        maxrun = 0.4f - repeatCount * 0.1f;
        break;
      case 1:
      default:
        if ((repeatCount < 8) || ((repeatCount & 7) == 0))
          ((StepButton) this.owner).context.sounds.playSound(GameAssets.undoSound);

        {
          final StateStack state = ((StepButton) this.owner).stateStack;
          final int d = state.index;
          var data = state.buffer;
          final int leng = data.size();
          // index may equal size, which means the live state is not stored yet. Any index above
          // size stops the step with an exception.
          if (d > leng)
            throw new RuntimeException();
          // Storing the live state before stepping back is what lets a later redo return to it.
          if (state.index > 0)
          {
            if (state.index == leng)
            {
              // At the end, save the current state and append it to the buffer
              state.current = state.game.save(state.current);
              data.push(state.current);
            }
            state.current = data.get(--state.index, state.current);
            state.game.load(state.current, true, true, true);
            state.game.refresh();
          }
        }
        maxrun = 0.4f - repeatCount * 0.1f;
        break;
    }
    return Math.max(maxrun, 0.05f);
  }
}
