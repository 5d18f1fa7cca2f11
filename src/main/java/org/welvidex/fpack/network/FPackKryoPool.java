/*
 * Builds the Kryo instances used for network messages, adding the game's message, array and model
 * classes on top of the base pool's registrations. Kryo numbers classes in registration order when
 * no id is given, so both ends of a connection must register the same classes in this same order
 * for messages to decode. One GameSetupSerializer is created per pool and shared by every Kryo the
 * pool creates, so configuring it through getSetupSerializer affects all of them.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DeflateSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

import org.welvidex.bgl.model.GameSetup;
import org.welvidex.bgl.model.InMemoryPreferences;
import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.fpack.network.nearby.EndPointInfo;
import org.welvidex.fpack.network.nearby.KryoPool;

public final class FPackKryoPool extends KryoPool
{
	private final GameSetupSerializer setupSerializer;

	public FPackKryoPool ()
	{
		setupSerializer = new GameSetupSerializer();
	}

	public GameSetupSerializer getSetupSerializer ()
	{
		return setupSerializer;
	}

	@Override
	public Kryo newObject ()
	{
		// Base registrations come first, so the ids assigned below follow on from them.
		Kryo k = super.newObject();

		k.register(byte[].class, new DefaultArraySerializers.ByteArraySerializer());
		k.register(int[].class, new DefaultArraySerializers.IntArraySerializer());
		k.register(Array.class, new ArraySerializer());
		k.register(FloatArray.class, new FloatArraySerializer());

		k.register(LobbySearch.class);
		k.register(LobbyInvitation.class);
		k.register(LobbySuspend.class);
		k.register(LobbyJoin.class);
		k.register(LobbyLeave.class);
		k.register(LobbyClosed.class);
		k.register(LobbyPlayer.class);
		k.register(LobbyPlayersRequest.class);
		k.register(EndPointInfo[].class);
		k.register(NearbyEndpoints.class);
		k.register(LobbyPlayer[].class);
		k.register(LobbyPlayers.class);
		k.register(PlayerProfile.Type.class);

		k.register(LobbyStateRequest.class);

		k.register(LobbyStateIdle.class);
		k.register(LobbyGamePreparing.class);
		k.register(LobbyGamePlayingPrivate.class);
		// Game state is written with every field assumed non-null and of its declared type, which
		// drops the per-field null and class markers, and the result is deflate-compressed.
		FieldSerializer.FieldSerializerConfig config = new FieldSerializer.FieldSerializerConfig();
		config.setFieldsCanBeNull(false);
		config.setFixedFieldTypes(true);
		k.register(LobbyGameState.class, new DeflateSerializer(new FieldSerializer<>(k, LobbyGameState.class, config)));
		k.register(LobbyGameActionPlayed.class, new LobbyGameActionPlayedSerializer());
		k.register(LobbyRollStarted.class);

		k.register(PlayerProfile.class);
		k.register(NearbyAddress.class);
		k.register(OnlineAddress.class);
		k.register(GameSetup.class, setupSerializer);
		k.register(InMemoryPreferences.class, new InMemoryPreferencesSerializer());
		k.register(LobbyNone.class);

		return k;
	}
}
