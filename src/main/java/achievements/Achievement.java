package achievements;

/**
 * An achievement a game offers: its id and the bundle key of its description.
 */
public final class Achievement {
    public final String id;
    public final String text;

    public Achievement(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
