/*
 * Writes a GameSetup as its mode name and a seat count, then for each seat the profile UUID,
 * position and packed color, and finally the options. Read reverses this, resolving the UUIDs and
 * the mode through the library Frame.
 */
package app.lobby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import catalog.Frame;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.Preferences;
import java.util.UUID;

public final class GameSetupSerializer extends Serializer {
	public Frame library;

	@Override
	public Object read(Kryo kryo, Input input, Class type) {
		if (library == null) {
			throw new GdxRuntimeException("Deserializing a GameSetup without a game library");
		}

		String gameId = input.readString();
		// The seat count is a single byte, matching output.write in write.
		int size = input.read();
		Array<PlayerProfile> seats = new Array<>(size);
		FloatArray positions = new FloatArray(size);
		IntArray colors = new IntArray(size);

		boolean ok = true;
		for (int i = 0; i < size; i++) {
			UUID id = kryo.readObject(input, UUID.class);

			PlayerProfile profile = library.players.findProfile(id);
			// A missing profile does not stop the loop. The remaining fields and the options are
			// still read, so the input ends up past this object, and then null is returned.
			if (profile == null) {
				ok = false;
			}

			seats.add(profile);
			// Positions travel as thousandths: 0.25 was written as 250 and reads back as 250 /
			// 1000 = 0.25.
			positions.add(input.readVarInt(true) / 1000f);
			colors.add(input.readVarInt(true));
		}

		Preferences options = kryo.readObject(input, Preferences.class);

		if (!ok) {
			return null;
		} else {
			GameSetup gameSetup = new GameSetup(library.get(gameId), seats);
			for (int p = 0; p < size; p++) {
				Color c = new Color();
				int color = colors.get(p);
				// Unpacks the ABGR int from toIntBits, with alpha in the top byte and red in the
				// lowest.
				c.a = ((color & 0xff000000) >>> 24) / 255f;
				c.b = ((color & 0x00ff0000) >>> 16) / 255f;
				c.g = ((color & 0x0000ff00) >>> 8) / 255f;
				c.r = ((color & 0x000000ff)) / 255f;
				gameSetup.colors.set(p, c);
				gameSetup.setAngle(positions.get(p), p);
			}
			gameSetup.options.putAll(options.values);
			return gameSetup;
		}
	}

	@Override
	public void write(Kryo kryo, Output output, Object object) {
		GameSetup setup = (GameSetup) object;
		output.writeString(setup.mode.name);
		Array<PlayerProfile> seats = setup.seats;
		int size = seats.size;
		output.write(size);
		for (int i = 0; i < size; i++) {
			kryo.writeObject(output, setup.getSeat(i).id);
			// Truncates to thousandths, so 0.2505 goes out as 250.
			output.writeVarInt((int) (setup.getPosition(i) * 1000), true);
			output.writeVarInt(setup.getColor(i).toIntBits(), true);
		}
		kryo.writeObject(output, setup.options);
	}
}
