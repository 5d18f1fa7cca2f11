/*
 * Empty abstract base whose subclasses implement the network Address interface.
 */
package app.lobby;

import org.welvidex.fpack.network.Address;

public abstract class BaseOverlay implements Address {
}
