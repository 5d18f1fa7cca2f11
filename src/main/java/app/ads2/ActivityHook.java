package app.ads2;

/**
 * Lifecycle listener whose creation step sets up sign-in to the game services.
 */
public abstract class ActivityHook extends LifecycleAdapter {

    public void configureSignIn() {
    }

    @Override
    public void onCreate() {
        configureSignIn();
    }
}
