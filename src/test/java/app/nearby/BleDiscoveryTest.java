package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.welvidex.fpack.RunProgramTest;

import app.carousel.MenuScreen;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.BaseGame;
import app.game2.GameScreen;
import app.lobby.LobbySession;
import app.lobby.NearbySearchHandler;
import channel.DispatchTask;

/**
 * Bluetooth LE discovery as the program starts it on a device with BLE and Bluetooth on: the lobby's
 * join (search) serves a GATT server and advertises it; the lobby's host scans, and a device the scan
 * reports is dialled with a GATT client channel. The test plays the radio: it hands the scan result in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDiscoveryTest {
    @Test
    public void searchAdvertisesTheGattServerAndHostDialsAScannedDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        RunProgramTest p = new RunProgramTest();
        p.startProgram();
        p.step("wait:MenuScreen");
        p.step("tap:Privacy accept");
        GameScreen game = ((BaseGame) Gdx.app.getApplicationListener()).game;
        NearbyManager nearby = game.nearbyManager;
        PlayerProfile ann = new PlayerProfile();
        ann.name = "Ann";
        game.gameState.players.addProfile(ann);
        ((MenuScreen) p.currentScreen()).openGame("tictactoe");
        p.frames(30);
        p.step("tap:Select nearby");
        p.frames(30);

        // Searching: the GATT server is bound with its service, and the service is advertised.
        p.step("tap:Nearby join");
        p.frames(10);
        assertTrue(game.networkManager.state instanceof NearbySearchHandler);
        BleManager searching = (BleManager) ((BleInterface) nearby.bluetooth).listeners.get(0);
        assertTrue(searching.isAdvertising);
        BleServerChannel server = (BleServerChannel) searching.server.serverChannel;
        assertTrue(server.isActive());
        assertNotNull(server.gattServer.getService(BleUuids.gattServiceUuid));
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        assertEquals(new ParcelUuid(nearby.serviceUuid), advertiser.getLastAdvertisingData().getServiceUuids().get(0));

        // Hosting (after the search is cancelled): the advertising stops and a scan starts.
        p.step("tap:Cancel");
        p.frames(30);
        p.step("tap:Select nearby");
        p.frames(30);
        p.step("tap:Nearby host");
        p.frames(10);
        assertTrue(game.networkManager.state instanceof LobbySession);
        assertFalse(searching.isAdvertising);
        BleManager hosting = (BleManager) ((BleInterface) nearby.bluetooth).listeners.get(0);
        assertTrue(hosting.isScanning);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().contains(hosting.scanCallback));

        // A scanned device: an outgoing connection over a GATT client channel (DispatchTask 26) dials it.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        hosting.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, null, -40, SystemClock.elapsedRealtimeNanos()));
        OutgoingNearbyConnection client = hosting.gatts.get(device);
        assertNotNull(client);
        assertEquals(26, ((DispatchTask) client.channelFactory).kind);
        assertEquals(new BleDeviceAddress(device), client.remoteAddress);
        for (long until = System.currentTimeMillis() + 120_000; shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < until; ) p.frames(1);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertEquals(1, client.getState());
    }
}
