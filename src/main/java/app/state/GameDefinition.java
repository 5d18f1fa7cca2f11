package app.state;

/**
 * The play screen's end-of-game hook, handed through AppHelpers.showDialogWhenReady to the
 * end-of-game dialog: target is the GameActionTask whose target is the play screen, on which the
 * dialog's buttons act.
 */
public final class GameDefinition {
    public final Object target;

    public GameDefinition(Object target) {
        this.target = target;
    }
}
