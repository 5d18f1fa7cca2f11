package platform;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;

import app.ads2.GamesSession;
import background.Background;
import icons.GameIcon;

/**
 * The online leaderboards over the Play Games session: a local leaderboard with a boardId has an
 * online board, and its scores go there while the player is signed in.
 */
public final class ConsentWrapper implements Background {
    public static final int SHOW_BOARD_REQUEST = 9004;
    public final GamesSession session;

    public ConsentWrapper(GamesSession session) {
        this.session = session;
    }

    @Override
    public final boolean isSignedIn() {
        return session.isConnected();
    }

    /** The player chose to sign in at each start, so the scores go out at the next sign-in. */
    @Override
    public final boolean canSubmitScores() {
        return session.preferences != null && session.preferences.getBoolean("onlineLeaderboards.autoconnect", false);
    }

    @Override
    public final boolean isReady() {
        return session.isConnected();
    }

    @Override
    public final boolean isShown() {
        return session.signingIn;
    }

    @Override
    public final boolean hasBoard(GameIcon board) {
        return board.boardId != null;
    }

    @Override
    public final boolean matches(GameIcon board) {
        return hasBoard(board);
    }

    @Override
    public final String getPlayerName() {
        return session.isConnected() ? session.account.getDisplayName() : null;
    }

    @Override
    public final void submitScore(GameIcon board, int score) {
        if (session.isConnected() && hasBoard(board)) {
            PlayGames.getLeaderboardsClient(session.activity).submitScore(board.boardId, score);
        }
    }

    @Override
    public final void signIn() {
        GamesSession.connect(session, true);
    }

    @Override
    public final void signOut() {
        GamesSession.disconnect(session);
    }

    /** Signed out, the sign-in opens first; the board opens from the next tap. */
    @Override
    public final void launch(GameIcon board) {
        if (!session.isConnected()) {
            signIn();
        } else if (hasBoard(board)) {
            Task<Intent> screen = PlayGames.getLeaderboardsClient(session.activity).getLeaderboardIntent(board.boardId);
            screen.addOnSuccessListener(intent -> session.activity.startActivityForResult(intent, SHOW_BOARD_REQUEST));
        }
    }

    @Override
    public final void handleBack() {
        session.signingIn = false;
    }
}
