/*
 * Builds a fully configured Kryo each time newObject is called, registering nearby transport
 * messages, lobby messages, game state and setup types, each with its serializer. Kryo assigns
 * registration IDs in call order, so both peers must register the same classes in the same order.
 * Inserting or reordering a line changes the IDs on the wire. Every Kryo built here shares one
 * GameSetupSerializer, so a library set on it applies to all of them.
 */
package app.lobby;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DeflateSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerType;
import app.game.Preferences;
import java.util.UUID;
import app.nearby.ConnectionPoints;
import org.welvidex.fpack.network.nearby.EndPointType;
import app.nearby.EndPointInfo;
import app.nearby.HandShakeDoneMessage;
import app.nearby.MessagePool;
import app.nearby.PingMessage;
import app.nearby.ReliableMessage;
import app.nearby.ReliableMessageAck;
import app.nearby.ReliableMessagePos;
import app.nearby.TcpServerInfo;
import org.welvidex.fpack.network.LobbyClosed;
import org.welvidex.fpack.network.LobbyInvitation;
import org.welvidex.fpack.network.LobbyLeave;
import org.welvidex.fpack.network.LobbyPlayersRequest;
import org.welvidex.fpack.network.LobbySearch;
import org.welvidex.fpack.network.LobbyStateIdle;
import org.welvidex.fpack.network.LobbyStateRequest;
import org.welvidex.fpack.network.LobbySuspend;
import org.welvidex.fpack.network.LobbyNone;
import org.welvidex.fpack.network.OnlineAddress;
import org.objenesis.strategy.StdInstantiatorStrategy;

public final class GameKryoFactory extends MessagePool {
	/**
	 * Shared by every Kryo this factory builds. Its library must be set before any GameSetup is
	 * read, or reading throws.
	 */
	public final GameSetupSerializer serializer = new GameSetupSerializer();

	@Override
	public final Object newObject() {
		Kryo kryo = new Kryo();
		// The messages have no no-arg constructors: Kryo builds them without calling one.
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));

		kryo.register(UUID.class, new VariantSerializer(3));

		kryo.register(PingMessage.class);
		kryo.register(EndPointType.class);
		kryo.register(EndPointInfo.class);
		kryo.register(ReliableMessage.class);
		kryo.register(ReliableMessagePos.class);
		kryo.register(ReliableMessageAck.class);
		kryo.register(ConnectionPoints.class);
		kryo.register(TcpServerInfo.class);
		kryo.register(HandShakeDoneMessage.class);

		// Object[] and the primitive arrays are registered so they get registration IDs like the
		// message classes.
		kryo.register(Object[].class);
		DefaultArraySerializers.ByteArraySerializer byteArraySerializer = new DefaultArraySerializers.ByteArraySerializer();
		kryo.register(byte[].class, byteArraySerializer);

		DefaultArraySerializers.IntArraySerializer intArraySerializer = new DefaultArraySerializers.IntArraySerializer();
		kryo.register(int[].class, intArraySerializer);
		kryo.register(Array.class, new VariantSerializer(0));
		kryo.register(FloatArray.class, new VariantSerializer(1));

		kryo.register(LobbySearch.class);
		kryo.register(LobbyInvitation.class);
		kryo.register(LobbySuspend.class);
		kryo.register(PlayerListMessage.class);
		kryo.register(LobbyLeave.class);
		kryo.register(LobbyClosed.class);
		kryo.register(LobbyPlayer.class);
		kryo.register(LobbyPlayersRequest.class);
		// Array classes used inside messages need their own registrations, apart from their
		// element types.
		kryo.register(EndPointInfo[].class);
		kryo.register(EndpointConnections.class);
		kryo.register(LobbyPlayer[].class);
		kryo.register(LobbyPlayers.class);
		kryo.register(PlayerType.class);
		kryo.register(LobbyStateRequest.class);
		kryo.register(LobbyStateIdle.class);
		kryo.register(StateHolder.class);
		kryo.register(ConnectionKey.class);

		// With null markers left out, every GameState field must be non-null when written. Fixed
		// field types drop the per-field class IDs, so field values must match their declared
		// types.
		FieldSerializer.FieldSerializerConfig config = new FieldSerializer.FieldSerializerConfig();
		config.setFieldsCanBeNull(false);
		config.setFixedFieldTypes(true);
		// The field data is deflate-compressed as one block.
		kryo.register(GameState.class,
				new DeflateSerializer(new FieldSerializer<>(kryo, GameState.class, config)));
		kryo.register(ActionPlayedMessage.class, new VariantSerializer(2));
		kryo.register(SerializedLobby.class);

		kryo.register(PlayerProfile.class);
		kryo.register(NearbyAddress.class);
		kryo.register(OnlineAddress.class);
		// Uses the shared serializer, which writes a GameSetup as a game id plus profile UUIDs.
		kryo.register(GameSetup.class, serializer);
		kryo.register(Preferences.class, new MapDataSerializer());
		kryo.register(LobbyNone.class);
		return kryo;
	}
}
