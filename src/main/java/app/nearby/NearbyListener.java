/*
 * Callbacks for advertising, scanning and serving state changes, plus access to peers.
 */
package app.nearby;

public interface NearbyListener {
	void onAdvertisingChanged(boolean advertising);

	void onScanningChanged(boolean scanning);

	void onServingChanged(boolean serving);

	Iterable getPeers();
}
