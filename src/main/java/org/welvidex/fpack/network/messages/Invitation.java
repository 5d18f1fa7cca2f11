package org.welvidex.fpack.network.messages;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import java.util.UUID;

import org.welvidex.a.d.aj;
import org.welvidex.a.d.l;
import org.welvidex.a.d.r;
import org.welvidex.a.d.t;
import org.welvidex.fpack.network.c;
import org.welvidex.gsm.multiplayer.h;

public class Invitation extends GameSessionMessage {

	/**
	 * Original inviter device unique id.
	 */
	public UUID inviterDeviceId;

	/**
	 * For each player: avatar id.
	 */
	public String playerIds[];

	/**
	 * Avatar names.
	 */
	public String playerNames[];

	/**
	 * For each player: device name.
	 */
	public String playerDevices[];

	/**
	 * For each player: avatar icon path.
	 */
	public String playerIcons[];

	/**
	 * Player colors in the order the originator of the invitation sent the game
	 * setup.
	 */
	public Color playerColors[];

	/**
	 * Player starting positions.
	 */
	public float playerPositions[];

	/**
	 * Game bundle id.
	 */
	public String gameId;

	/**
	 * Game options/variant.
	 */
	public t options = new t();

	public boolean isRematch;


	public Invitation() {

	}

	/**
	 * Every per-player array has one slot per entry of gameSetup.c, and slot i describes the same
	 * player in all of them. getSetup and addNewFriends reject the invitation unless c.a and c.b
	 * give non-null results for every id.
	 */
	public Invitation(int sessionId, UUID inviterDeviceId, UUID sendingDeviceId, r<?> gameSetup, boolean isRematch) {
		this.gameSessionId = sessionId;
		this.isRematch = isRematch;
		this.inviterDeviceId = inviterDeviceId;
		this.gameId = gameSetup.a_4.j_2;
		this.playerIds = new String[gameSetup.c.size];
		this.playerNames = new String[gameSetup.c.size];
		this.playerDevices = new String[gameSetup.c.size];
		this.playerIcons = new String[gameSetup.c.size];
		this.playerColors = new Color[gameSetup.c.size];
		this.playerPositions = new float[gameSetup.c.size];

		for (int i = 0; i < gameSetup.c.size; i++) {
			// Only ids for which c() is false are passed through c.a together with
			// sendingDeviceId.
			if (gameSetup.h(i).c()) {
				this.playerIds[i] = gameSetup.h(i).a_4;
			} else {
				this.playerIds[i] = c.a(sendingDeviceId, gameSetup.h(i).a_4);
			}
			this.playerDevices[i] = gameSetup.h(i).c;
			this.playerNames[i] = gameSetup.h(i).d;
			this.playerIcons[i] = gameSetup.h(i).e;
			this.playerColors[i] = gameSetup.b(i);
			this.playerPositions[i] = gameSetup.c(i);
		}
		this.options.a(gameSetup.e.a());
	}

	/**
	 * Returns null when the id is unknown or the found game has no A.
	 */
	public l<?> getGame(org.welvidex.a.d.c session) {
		l<?> baseGame = session.c.a(this.gameId);
		if (baseGame != null && baseGame.A == null)
			baseGame = null;
		return baseGame;
	}

	/**
	 * Add new players to the friend list. <b>If some friends exists, they core
	 * attributes are not changed.</b>
	 * 
	 * @param skin Used to load icon.
	 */
	public void addNewFriends(h multiplayer, org.welvidex.a.d.c session, Skin skin) {
		for (int i = 0; i < playerIds.length; i++) {
			String avatarIdTxt = playerIds[i];
			UUID playerDeviceId = c.a(avatarIdTxt);
			String avatarId = c.b(avatarIdTxt);
			if (playerDeviceId != null && avatarId != null) {
				if (playerDeviceId.equals(multiplayer.f.a)) {
					// This is me -> skip
					continue;
				}
				// Check if the friend already exists.
				aj friendPlayer = session.b(avatarIdTxt);
				if (friendPlayer != null) {
					continue;
				}
				// Create 'virtual' avatar
				friendPlayer = new aj(avatarIdTxt);
				friendPlayer.a(aj.a.Online);
				friendPlayer.c(playerIcons[i]);
				friendPlayer.a(playerNames[i]);
				friendPlayer.b(playerDevices[i]);
				friendPlayer.f = skin;
				// Add to friend list.
				session.b.a(friendPlayer);

				g.a.a("Invitation", "New friend added: " + avatarIdTxt);
			}
		}
	}

	/**
	 * Rebuild game setup
	 */
	public r<?> getSetup(h multiplayer, org.welvidex.a.d.c session, boolean requireKnownAvatars) {
		Array<aj> players = new Array<aj>();
		float myInitalPosition = 0;
		boolean initPosRetrieved = false;

		// Populate players
		for (int i = 0; i < playerIds.length; i++) {
			String avatarIdTxt = playerIds[i];
			UUID playerDeviceId = c.a(avatarIdTxt);
			String avatarId = c.b(avatarIdTxt);
			if (playerDeviceId != null && avatarId != null) {
				if (playerDeviceId.equals(multiplayer.f.a)) {
					// This is me.
					aj myAvatar = session.b(avatarId);
					if (myAvatar == null) {
						g.a.b("Invitation", "Invalid avatar requested: " + avatarId);
						return null;
					}
					players.add(myAvatar);
					// With several local seats, only the first one sets the reference position.
					if (!initPosRetrieved) {
						initPosRetrieved = true;
						myInitalPosition = playerPositions[i];
					}
					continue;
				}

				// Check if the friend already exists.
				aj friendPlayer = session.b(avatarIdTxt);
				if (friendPlayer != null) {
					players.add(friendPlayer);
					continue;
				}

				if (requireKnownAvatars) {
					g.a.b("Invitation", "Invalid player requested: " + avatarIdTxt);
					return null;
				}
				friendPlayer = new aj(avatarIdTxt);
				friendPlayer.a(aj.a.Online);
				friendPlayer.c(playerIcons[i]);
				friendPlayer.a(playerNames[i]);
				friendPlayer.b(playerDevices[i]);
				players.add(friendPlayer);
			} else {
				return null;
			}
		}

		if (!initPosRetrieved) {
			return null;
		}

		l<?> game = getGame(session);
		if (game == null) {
			g.a.b("Invitation", "Invalid game requested: " + gameId);
			return null;
		}
		r setup = new r(game, players);
		setup.e.a(options.a());
		// Index i still matches playerIds, because every loop pass above added exactly one player
		// or returned.
		for (int i = 0; i < playerIds.length; i++) {
			setup.a(i, playerColors[i]);
			// Rotates positions so the first local seat sits at 0. Example: positions 90 and 270
			// with mine 270 give 180 and 0. Adding 360 keeps the result non-negative for inputs in
			// 0..360, since Java % takes the sign of the dividend.
			setup.a(i, (playerPositions[i] + 360 - myInitalPosition) % 360);
		}

		game.a(setup);
		return setup;
	}

}
