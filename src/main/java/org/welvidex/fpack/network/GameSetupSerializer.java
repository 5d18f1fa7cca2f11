/*
 * Serializes a GameSetup as the game id and a one-byte player count, then for each player the
 * profile UUID, position and color, followed by the options. Reading looks up the game and the
 * profiles through a GameLibrary, which must first be set with setLibrary. When the library is
 * missing or the game is unknown, read logs an error and returns null. An unknown player also
 * makes it return null, while an out-of-range player count throws.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Objects;
import java.util.UUID;

import org.welvidex.bgl.model.GameSetup;
import org.welvidex.bgl.model.InMemoryPreferences;
import org.welvidex.bgl.model.PlayerProfile;

import unnamed.Errors;
import unnamed.GameDefinition;
import unnamed.GameLibrary;
import unnamed.Log;
import unnamed.Strings;

public final class GameSetupSerializer extends Serializer<GameSetup<?>>
{
	private GameLibrary library;

	public GameSetupSerializer ()
	{
	}

	public void setLibrary (GameLibrary library)
	{
		this.library = Objects.requireNonNull(library);
	}

	@Override
	public GameSetup<?> read (Kryo kryo, Input in, Class<? extends GameSetup<?>> type)
	{
		Objects.requireNonNull(kryo);
		Objects.requireNonNull(in);
		Objects.requireNonNull(type);
		if (library == null) {
			Log.error("Deserializing a GameSetup without a game library");
			return null;
		}
		String id = in.readString();
		GameDefinition def = library.games.findGame(id);
		if (def == null) {
			Log.error(Strings.concat("Deserializing a GameSetup for unknown game '", id, "'"));
			return null;
		}
		// The count is written with out.write, so it takes a single byte.
		int nPlayers = in.read();
		int maxPlayers = 0;
		if (nPlayers >= 1) {
			/* highest player count supported by the game */
			int[] counts = def.playerCounts;
			if (counts.length == 0) {
				Errors.throwEmpty();
				return null;
			}
			// The upper bound is the largest supported count: for playerCounts {2, 4, 3} it is 4,
			// so a count of 5 throws below, and so does 0.
			maxPlayers = counts[0];
			for (int i = 1; i < counts.length; ++i) {
				if (maxPlayers < counts[i]) {
					maxPlayers = counts[i];
				}
			}
		}
		if (nPlayers < 1 || nPlayers > maxPlayers) {
			throw new GdxRuntimeException("Deserializing a GameSetup with invalid player count " + nPlayers + " for '" + id + "'");
		}
		Array<PlayerProfile> profiles = new Array<>(nPlayers);
		FloatArray positions = new FloatArray(nPlayers);
		IntArray colors = new IntArray(nPlayers);
		boolean allPlayers = true;
		for (int i = 0; i < nPlayers; ++i) {
			UUID uuid = kryo.readObject(in, UUID.class);
			PlayerProfile player = library.profiles.find(uuid);
			if (player == null) {
				allPlayers = false;
			}
			profiles.add(player);
			positions.add(in.readVarInt(true) / 1000F);
			colors.add(in.readVarInt(true));
		}
		// The options are read even when a profile is missing, so the whole setup is consumed from
		// the input before null is returned.
		InMemoryPreferences optionsPref = kryo.readObject(in, InMemoryPreferences.class);
		if (!allPlayers) {
			return null;
		}
		GameSetup<?> setup = GameSetup.newSetup(def, profiles);
		for (int i = 0; i < nPlayers; ++i) {
			Color c = new Color();
			Color.a(colors.get(i), c);
			setup.setColor(i, c);
			setup.setPosition(i, positions.get(i));
		}
		setup.getOptions().put(optionsPref.getOptions());
		return setup;
	}

	@Override
	public void write (Kryo kryo, Output out, GameSetup<?> setup)
	{
		Objects.requireNonNull(kryo);
		Objects.requireNonNull(out);
		Objects.requireNonNull(setup);

		out.writeString(setup.game.id);
		out.write(setup.getNPlayers());
		for (int i = 0, l = setup.getNPlayers(); i < l; ++i) {
			kryo.writeObject(out, setup.getPlayer(i).getId());
			// Positions are stored as thousandths truncated to an int: 0.25 becomes 250 and reads
			// back as 0.25, while finer fractions are lost.
			out.writeVarInt((int)(1000 * setup.getPosition(i)), true);
			out.writeVarInt(setup.getColor(i).l(), true);
		}
		kryo.writeObject(out, setup.getOptions());
	}
}
