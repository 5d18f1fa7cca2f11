package background;

import icons.GameIcon;

/**
 * The online leaderboards of the game services: the player's sign-in and the boards that take the
 * scores of the local leaderboards (GameIcon.boardId).
 */
public interface Background {
    boolean isSignedIn();

    /** Scores can be sent while signed out; they go out at the next sign-in. */
    boolean canSubmitScores();

    /** The service has loaded its boards. */
    boolean isReady();

    /** A board of the service is on screen. */
    boolean isShown();

    boolean hasBoard(GameIcon board);

    /** The board shown or loaded is the online one of this local leaderboard. */
    boolean matches(GameIcon board);

    String getPlayerName();

    void submitScore(GameIcon board, int score);

    /** Opens the sign-in of the game services. */
    void signIn();

    void signOut();

    /** Opens the online board of this local leaderboard. */
    void launch(GameIcon board);

    /** The back key leaves the screen: a sign-in still waiting for its answer is given up. */
    void handleBack();
}
