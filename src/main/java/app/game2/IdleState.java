package app.game2;

import com.badlogic.gdx.utils.I18NBundle;

/**
 * Sends the user's feedback to the developers; FeedbackMailSender opens a mail to them.
 */
public interface IdleState {
    void sendFeedbackMail(I18NBundle local, String versionName, String stateInfo);
}
