package app.lobby;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DeflateSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerType;
import game.Preferences;
import java.util.UUID;
import app.nearby.ConnectionPoints;
import nearby.ConnectionRequest;
import app.nearby.EndPointInfo;
import app.nearby.HandShakeDoneMessage;
import app.nearby.MessagePool;
import app.nearby.PingMessage;
import app.nearby.ReliableMessage;
import app.nearby.ReliableMessageAck;
import app.nearby.ReliableMessagePos;
import app.nearby.TcpServerInfo;

/**
 * Each newObject() builds a fresh Kryo. Kryo numbers classes in the order they are registered.
 * Every peer must register the same classes in the same order, so reordering, inserting or
 * removing a line here breaks messages between builds.
 */
public final class GameKryoFactory extends MessagePool {
	/**
	 * One GameSetupSerializer is shared by every Kryo this pool creates. Its library must be set
	 * before any GameSetup is read.
	 */
	public final GameSetupSerializer serializer = new GameSetupSerializer();

	@Override
	public final Object newObject() {
		Kryo kryo = new Kryo();

		kryo.register(UUID.class, new VariantSerializer(3));

		kryo.register(PingMessage.class);
		kryo.register(ConnectionRequest.class);
		kryo.register(EndPointInfo.class);
		kryo.register(ReliableMessage.class);
		kryo.register(ReliableMessagePos.class);
		kryo.register(ReliableMessageAck.class);
		kryo.register(ConnectionPoints.class);
		kryo.register(TcpServerInfo.class);
		kryo.register(HandShakeDoneMessage.class);

		kryo.register(Object[].class);
		DefaultArraySerializers.ByteArraySerializer byteArraySerializer = new DefaultArraySerializers.ByteArraySerializer();
		kryo.register(byte[].class, byteArraySerializer);

		DefaultArraySerializers.IntArraySerializer intArraySerializer = new DefaultArraySerializers.IntArraySerializer();
		kryo.register(int[].class, intArraySerializer);
		kryo.register(Array.class, new VariantSerializer(0));
		kryo.register(FloatArray.class, new VariantSerializer(1));

		kryo.register(LeaveNotice.class);
		kryo.register(RetryNotice.class);
		kryo.register(Achievements.class);
		kryo.register(PlayersReplace.class);
		kryo.register(CloseMessage.class);
		kryo.register(ClosedState.class);
		kryo.register(LobbyPlayer.class);
		kryo.register(ClearPlayersMessage.class);
		kryo.register(EndPointInfo[].class);
		kryo.register(EndpointConnections.class);
		kryo.register(LobbyPlayer[].class);
		kryo.register(PlayerList2.class);
		kryo.register(PlayerType.class);
		kryo.register(BoardTouchListener.class);
		kryo.register(IdleState.class);
		kryo.register(GamePreparing.class);
		kryo.register(BoardMetrics.class);

		// GameState fields are written with no null markers and no type tags. No field may be
		// null, and each value must be exactly its declared type. The result is then deflated.
		FieldSerializer.FieldSerializerConfig config = new FieldSerializer.FieldSerializerConfig();
		config.setFieldsCanBeNull(false);
		config.setFixedFieldTypes(true);
		kryo.register(GameState.class,
				new DeflateSerializer(new FieldSerializer<>(kryo, GameState.class, config)));
		kryo.register(ColoredPolygonActor.class, new VariantSerializer(2));
		kryo.register(SerializedLobby.class);

		kryo.register(PlayerProfile.class);
		kryo.register(NearbyAddress.class);
		kryo.register(GameRegistry.class);
		kryo.register(GameSetup.class, serializer);
		kryo.register(Preferences.class, new Stateful());
		return kryo;
	}
}
