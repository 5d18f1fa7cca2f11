package app.nearby;

/**
 * Keeps a reference to the GattManager that creates it.
 */
public final class GattCallbackHelper extends no.nordicsemi.android.ble.z_2 {

    public final GattManager manager;

    public GattCallbackHelper(GattManager manager) {
        this.manager = manager;
    }
}
