/*
 * Memberless marker type whose equality lets lobby players be grouped by network location.
 */
package org.welvidex.fpack.network;

public interface Address {
}
