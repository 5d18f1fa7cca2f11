/*
 * A sequenced record of one played action: the state before, the action code, the elapsed time in
 * whole milliseconds and the state after. withSequence copies it under a new sequence number
 * rather than changing it, and toString prints the codes in hex.
 */
package app.lobby;

import app.nearby.SequencedMessage;

public final class ActionPlayedMessage extends SequencedMessage {
    public int state;
    public int action;
    public int elapsedMs;
    public int nextState;

    public ActionPlayedMessage() {
    }

    public ActionPlayedMessage(float elapsedMs, int state, int action, int nextState) {
        this.state = state;
        this.action = action;
        this.nextState = nextState;
        // The float argument is scaled by 1000 and truncated toward zero, so 1.2345 becomes 1234.
        this.elapsedMs = (int) (elapsedMs * 1000f);
    }

    public ActionPlayedMessage(int sequence, int state, int action, int elapsedMs, int nextState) {
        this.sequence = sequence;
        this.state = state;
        this.action = action;
        this.nextState = nextState;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public SequencedMessage withSequence(int sequence) {
        return new ActionPlayedMessage(sequence, state, action, elapsedMs, nextState);
    }

    @Override
    public String toString() {
        return "ActionPlayed #" + sequence + " [" + "action:0x" + Integer.toHexString(action) + " " + "elapsed:" + elapsedMs + "ms " + "state:" + Integer.toHexString(state) + " -> " + Integer.toHexString(nextState) + "]";
    }
}
