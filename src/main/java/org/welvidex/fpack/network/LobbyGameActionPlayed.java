/*
 * Reliable message recording one played action: the action code, the time it took in milliseconds,
 * and the state ids before and after it. copy() rebuilds it under a new reliable id.
 */
package org.welvidex.fpack.network;

import org.welvidex.fpack.network.nearby.ReliableMessageBase;

public final class LobbyGameActionPlayed extends ReliableMessageBase {
    //@formatter:off
    private int initialId;
    private int action;
    private int finalId;
    private int elapsed;
    public final int getAction(){return action;}
    public final int getElapsed(){return elapsed;}
    public final int getFinalId(){return finalId;}
    public final int getInitialId(){return initialId;}
    public final void setAction(int value){action=value;}
    public final void setElapsed(int value){elapsed=value;}
    public final void setFinalId(int value){finalId=value;}
    public final void setInitialId(int value){initialId=value;}
//@formatter:on

    public LobbyGameActionPlayed() {
    }

    public LobbyGameActionPlayed(int reliableId, int initialId, int action, int elapsed, int finalId) {
        this();
        setReliableId(reliableId);
        this.initialId = initialId;
        this.action = action;
        this.finalId = finalId;
        this.elapsed = elapsed;
    }


    /**
     * Takes elapsed in seconds and truncates it to milliseconds, e.g. 1.2345f becomes 1234; the
     * reliable id is not set here.
     */
    public LobbyGameActionPlayed(int initialId, int action, float elapsed, int finalId) {
        this();
        this.initialId = initialId;
        this.action = action;
        this.finalId = finalId;
        this.elapsed = (int) (elapsed * 1000);
    }


    /**
     * Copies every field except the reliable id, which the caller supplies.
     */
    @Override
    public LobbyGameActionPlayed copy(final int reliableId) {
        return new LobbyGameActionPlayed(reliableId, initialId, action, elapsed, finalId);
    }

    @Override
    public String toString() {
        // Action and state ids print in hex, elapsed in decimal milliseconds.
        return "ActionPlayed #" + getReliableId() + " [action:0x" + Integer.toHexString(action) + " elapsed:" + elapsed + "ms state:" + Integer.toHexString(initialId) + " -> " + Integer.toHexString(finalId) + "]";
    }
}
