package app.services;

import background.Background;

/**
 * The sign-in service the settings panel offers, over the app context's game services
 * (background): type 1 is Play Games, type 2 means none (no game services on the device).
 */
public final class GplusService {
    public final Background background;

    public GplusService(Background background) {
        this.background = background;
    }

    public int getType() {
        return background == null ? 2 : 1;
    }

    public boolean isAvailable() {
        return background != null;
    }

    public boolean isSignedIn() {
        return background != null && background.isSignedIn();
    }

    public String getServiceName() {
        return "Google Play Games";
    }
}
