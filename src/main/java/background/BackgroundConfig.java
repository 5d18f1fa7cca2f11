/*
 * Wraps one Background and forwards each of its twelve methods to it unchanged, returning whatever
 * the wrapped service answers. It keeps no state, adds no checks and imposes no call order, so
 * sign-in, readiness, board matching and score submission behave just as the wrapped
 * implementation defines them.
 */
package background;

import icons.GameIcon;

/**
 * The app context's view of the game services: every question goes to the service it wraps.
 */
public final class BackgroundConfig implements Background {
    /**
     * Set once in the constructor and never replaced; a null service makes every forwarded call
     * throw NullPointerException.
     */
    public final Background service;

    public BackgroundConfig(Background service) {
        this.service = service;
    }

    @Override
    public final boolean isSignedIn() {
        return service.isSignedIn();
    }

    @Override
    public final boolean canSubmitScores() {
        return service.canSubmitScores();
    }

    @Override
    public final boolean isReady() {
        return service.isReady();
    }

    @Override
    public final boolean isShown() {
        return service.isShown();
    }

    @Override
    public final boolean hasBoard(GameIcon board) {
        return service.hasBoard(board);
    }

    @Override
    public final boolean matches(GameIcon board) {
        return service.matches(board);
    }

    @Override
    public final String getPlayerName() {
        return service.getPlayerName();
    }

    @Override
    public final void submitScore(GameIcon board, int score) {
        // Whether a score sent while signed out is kept is decided entirely by the wrapped
        // service.
        service.submitScore(board, score);
    }

    @Override
    public final void signIn() {
        service.signIn();
    }

    @Override
    public final void signOut() {
        service.signOut();
    }

    @Override
    public final void launch(GameIcon board) {
        service.launch(board);
    }

    @Override
    public final void handleBack() {
        service.handleBack();
    }
}
