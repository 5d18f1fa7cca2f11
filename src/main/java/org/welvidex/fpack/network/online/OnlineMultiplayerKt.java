/*
 * Integer codes 1 to 4, one for each participant status: joined, invited, declined and left.
 */
package org.welvidex.fpack.network.online;

public final class OnlineMultiplayerKt {
	public static final int PARTICIPANT_JOINED = 1;
	public static final int PARTICIPANT_INVITED = 2;
	public static final int PARTICIPANT_DECLINED = 3;
	public static final int PARTICIPANT_LEFT = 4;
}
