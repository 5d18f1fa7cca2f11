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

    /** For Json, which reads an autosave back (GameScreen.restoreAutosave, BaseGame's resume) and sets each field. */
    private Snapshot() {
        this.name = null;
        this.title = null;
        this.data = null;
    }

    public int slot;
    public final String name;
    public final String title;
    public final byte[] data;
}
