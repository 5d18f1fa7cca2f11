package app.game;

public final class Snapshot {
    /**
     * title holds the whole setup as JSON; slot starts as the given frame and can be changed
     * later.
     */
    public Snapshot(GameSetup source, byte[] data, int frame) {
        this.name = source.mode.name;
        this.slot = frame;
        this.title = source.toJson();
        this.data = data;
    }

    public int slot;
    public final String name;
    public final String title;
    public final byte[] data;
}
