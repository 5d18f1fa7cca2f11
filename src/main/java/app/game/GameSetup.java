/*
 * Holds one match's seating: each seat's player profile, colour and position angle around a square
 * table, plus the game definition, options and a locked flag. The constructor gives each seat a
 * colour, places all seats on the south side and spreads them evenly with recalculatePositions.
 * The position helpers turn an angle into a side (South, East, North, West), a rank on that side
 * and a point on the unit square. toJson writes the seats, angles, colours and options, and
 * fromJson reads them back through a PlayerRegistry and the game's createState and
 * applyConstraints. seats, positions and colors are parallel by seat index, and rotate keeps them
 * aligned.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GameSetup
	{
	/**
	 * Indexed by the side number that sideOf returns, so angles 0 to 90 are South and 90 to 180
	 * are East.
	 */
	public static final String[] directionNames =
		{ "South", "East", "North", "West" };
	/**
	 * Sixteen colours, used by seat index modulo 16 when no fixed colour applies.
	 */
	public static final Color[] playerColors = new Color[]
		{ Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.WHITE, Color.SKY, Color.ORANGE, Color.BLACK, Color.ROYAL, Color.SALMON, Color.FIREBRICK, Color.TEAL, Color.BROWN, Color.PINK, Color.FOREST };
	/**
	 * Used for every seat when the game's values array is exactly {1}.
	 */
	public static final Color goldColor = new Color( 0.9098039f, 0.74509805f, 0.1254902f, 1.0f );

	public final Array<PlayerProfile> seats;
	/**
	 * The seats with each profile listed once, compared by reference and kept in first-seen order;
	 * dedupeSeats rebuilds it from seats.
	 */
	public final Array<PlayerProfile> distinctSeats;
	/**
	 * One colour per seat, in the same order as seats.
	 */
	public final Array<Color> colors;
	/**
	 * One angle in degrees from 0 to 360 per seat, measured along the table border; sideOf and
	 * rankOnSide read seat placement from it.
	 */
	public final FloatArray positions;
	public final Preferences options;
	public final boolean locked;
	public final Game mode;
	/** The same list as seats and the same definition as mode, under the names game logic reads. */
	public final Array<PlayerProfile> players;
	public final Game game;

	/**
	 * Copies every list into a new container so the copy can be reordered or edited without
	 * touching the source; players and game are aliased again for the copy.
	 */
	public GameSetup( GameSetup other )
		{
		mode = other.mode;
		seats = new Array<>( other.seats );
		game = mode;
		players = seats;
		distinctSeats = new Array<>( other.distinctSeats );
		colors = new Array<>( other.colors );
		positions = new FloatArray( other.positions );
		locked = other.locked;
		// A fresh Preferences filled from the source's map, so option changes on one setup do not
		// reach the other.
		this.options = new Preferences();
		this.options.putAll( other.options.get() );
		}

	public GameSetup( Game game, Array<PlayerProfile> participants )
		{
		mode = game;
		locked = false;
		seats = new Array<>( participants );
		this.game = game;
		players = seats;

		// Variant 1 fixes seat 0 to black and seat 1 to white, and variant 2 reverses them; any
		// other seat falls through to the rules below.
		colors = new Array<>( participants.size );
		for( int i = 0; i < participants.size; i++ )
			{
			// Variants 1 and 2 use fixed colors for the first two seats
			if( game.variant == 1 )
				{
				if( i == 0 )
					{
					colors.add( Color.BLACK );
					continue;
					} else if( i == 1 )
					{
					colors.add( Color.WHITE );
					continue;
					}
				} else if( game.variant == 2 )
				{
				if( i == 0 )
					{
					colors.add( Color.WHITE );
					continue;
					} else if( i == 1 )
					{
					colors.add( Color.BLACK );
					continue;
					}
				}

			if( game.values.length == 1 && game.values[0] == 1 )
				{
				colors.add( goldColor );
				} else
				{
				// Seat 17 wraps to the first colour, because 17 % 16 == 1 gives the second entry
				// only after seat 16 takes the first.
				colors.add( playerColors[i % playerColors.length] );
				}
			}

		distinctSeats = new Array<>( participants );
		dedupeSeats();

		// Starting angles 0, 1, 2 and so on all fall below 90, so every seat begins on side 0 in
		// seat order.
		positions = new FloatArray( participants.size );
		for( int i = 0; i < participants.size; i++ )
			{
			positions.add( i );
			}
		// For three seats, the fractions 1/4, 2/4 and 3/4 map to angles 22.5, 45 and 67.5.
		recalculatePositions();
		options = new Preferences();
		}

	/**
	 * Maps a point on the border of the unit square centred on the origin to an angle
	 * from 0 to 360 measured along the perimeter.
	 */
	public static float perimeterAngle( float x, float y )
		{
		// Distances run from the left and bottom edges, with x and y shifted from the range -0.5
		// to 0.5 into 0 to 1. The nearest edge picks the quarter, and the distance along it, taken
		// anticlockwise, picks the angle within it.
		float distLeft = x + 0.5f;
		float distRight = 1.0f - distLeft;
		float distBottom = y + 0.5f;
		float distTop = 1.0f - distBottom;

		// Bottom edge runs left to right over 0 to 90, the right edge bottom to top over 90 to
		// 180, and the top edge right to left over 180 to 270. The midpoint of the right edge,
		// (0.5, 0), gives 90 + 0.5 * 90 = 135.
		if( distBottom < distTop && distBottom < distRight && distBottom < distLeft )
			{
			return (distLeft / 1.0f) * 90.0f;
			} else if( distRight < distBottom && distRight < distTop && distRight < distLeft )
			{
			return 90.0f + (distBottom / 1.0f) * 90.0f;
			} else if( distTop < distBottom && distTop < distRight && distTop < distLeft )
			{
			return 180.0f + (distRight / 1.0f) * 90.0f;
			} else
			{
			// Every tie, including corners, falls here. The corner (-0.5, -0.5) returns 270 + 1 *
			// 90 = 360.
			return 270.0f + (distTop / 1.0f) * 90.0f;
			}
		}

	/**
	 * Returns null when the game name differs, when a profile is not found, or when reading any
	 * player pair throws.
	 */
	public static GameSetup fromJson( String jsonString, Game targetGame, PlayerRegistry registry )
		{
		Json json = new Json();
		JsonValue root = new JsonReader().parse( jsonString );

		String gameName = root.getString( "game" );
		if( !gameName.equals( targetGame.name ) )
			{
			Gdx.app.error( "GameSetup", "Invalid asked to load '" + gameName + "' in a '" + targetGame.name + "'" );
			return null;
			}

		JsonValue playersVal = root.get( "players" );
		Array<PlayerProfile> loadedProfiles = new Array<PlayerProfile>( playersVal.size );
		// Players are stored in pairs: the first id becomes the seat's id and the second names the
		// profile to load. Each string is first looked up as a key in registry.playerIds and is
		// otherwise parsed as a UUID.
		for( JsonValue player = playersVal.child; player != null; )
			{
			try
				{

				UUID rootId;
				if( registry.playerIds.containsKey( player.asString() ) )
					{
					rootId = registry.playerIds.get( player.asString() );
					} else
					{
					rootId = UUID.fromString( player.asString() );
					}

				// The loop advances itself twice per pair here and below; a missing second entry
				// leaves player null, so asString throws and the method returns null.
				player = player.next;

				UUID id;
				if( registry.playerIds.containsKey( player.asString() ) )
					{
					id = registry.playerIds.get( player.asString() );
					} else
					{
					id = UUID.fromString( player.asString() );
					}

				player = player.next;
				PlayerProfile actual = registry.findProfile( id );
				if( actual == null )
					return null;
				// When the two ids differ, the loaded profile is wrapped under the first id,
				// matching toJson, which writes id before getLinkedOrId.
				if( !rootId.equals( id ) )
					{
					actual = new PlayerProfile( rootId, actual );
					}
				loadedProfiles.add( actual );
				} catch( Exception e )
				{
				e.printStackTrace();
				return null;
				}
			}

		// createState builds the default setup, and the stored options, angles and colours then
		// overwrite it, each in saved order.
		GameSetup setup = targetGame.createState( loadedProfiles );

		JsonValue optionsVal = root.get( "options" );
		if( optionsVal != null )
			{
			for( JsonValue entry = optionsVal.child; entry != null; entry = entry.next )
				{
				setup.options.values.put( entry.name, json.readValue( null, entry ) );
				}
			}

		JsonValue positionsVal = root.get( "positions" );
		if( positionsVal != null )
			{
			int idx = 0;
			for( JsonValue pos = positionsVal.child; pos != null; pos = pos.next, idx++ )
				{
				// Writes straight into the backing array by index. When positions were absent from
				// the JSON, the angles createState made are kept.
				setup.positions.items[idx] = pos.asFloat();
				}
			}

		JsonValue colorsVal = root.get( "colors" );
		if( colorsVal != null )
			{
			int idx = 0;
			for( JsonValue col = colorsVal.child; col != null; col = col.next, idx++ )
				{
				// Colours are read back from the hex strings that toJson writes with
				// Color.toString.
				setup.colors.set( idx, Color.valueOf( col.asString() ) );
				}
			}

		// Runs after every stored value is applied, so the game's constraints have the final say.
		targetGame.applyConstraints( setup );
		return setup;
		}

	public final Color getColor( int index )
		{
		return colors.get( index );
		}

	/** openSeatMask() under the name the game factories call. */
	public final int getMask()
	{
		return openSeatMask();
	}

	/**
	 * Bit i is set when seat i is neither AI nor dirty. For seats human, AI, human the mask is
	 * 0b101 = 5.
	 */
	public final int openSeatMask()
		{
		int mask = 0;
		for( int i = 0, n = this.seats.size; i < n; i++ )
			{
			PlayerProfile p = this.seats.get( i );
			if( !p.isAi() && !p.dirty )
				{
				mask |= (1 << i);
				}
			}
		return mask;
		}

	/**
	 * Counts seats that are human and whose angle falls on the given side.
	 */
	public final int countSeatsOnSide( int sideTarget )
		{
		int count = 0;
		for( int i = 0, n = seats.size; i < n; i++ )
			{
			int side = sideOf( i );
			if( side == sideTarget && seats.get( i ).isHuman() )
				{
				count++;
				}
			}
		return count;
		}

	@Override
	public final Object clone()
		{
		return new GameSetup( this );
		}

	/**
	 * Counts non-AI profiles in distinctSeats, so a profile seated twice counts once;
	 * countDistinctActive also leaves out dirty profiles.
	 */
	public final int countActiveSeats()
		{
		int count = 0;
		for( int i = 0, n = distinctSeats.size; i < n; i++ )
			{
			if( !distinctSeats.get( i ).isAi() )
				{
				count++;
				}
			}
		return count;
		}

	public final int countDistinctActive()
		{
		int count = 0;
		for( int i = 0, n = distinctSeats.size; i < n; i++ )
			{
			PlayerProfile p = distinctSeats.get( i );
			if( !p.isAi() && !p.dirty )
				count++;
			}
		return count;
		}

	/**
	 * distinctSeats is left out because it follows from seats, and hashCode uses the same fields.
	 */
	@Override
	public final boolean equals( Object o )
		{
		if( this == o )
			return true;
		if( o == null || getClass() != o.getClass() )
			return false;

		GameSetup that = (GameSetup) o;
		if( locked != that.locked )
			return false;
		if( !mode.equals( that.mode ) )
			return false;
		if( !colors.equals( that.colors ) )
			return false;
		if( !seats.equals( that.seats ) )
			return false;
		if( !options.equals( that.options ) )
			return false;
		return positions.equals( that.positions );
		}

	/**
	 * Counts every seat, human or not, whose angle falls on the given side; slotFraction divides
	 * by it.
	 */
	public final int countPositionsOnSide( int sideTarget )
		{
		int count = 0;
		for( int i = 0, n = positions.size; i < n; i++ )
			{
			int side = sideOf( i );
			if( side == sideTarget )
				{
				count++;
				}
			}
		return count;
		}

	/**
	 * True when a seat is held by a player of another device (a lobby player, marked dirty).
	 */
	public final boolean hasOnlinePlayers()
		{
		for( int i = 0; i < seats.size; i++ )
			{
			if( seats.get( i ).dirty )
				{
				return true;
				}
			}
		return false;
		}

	/** Seats held by a human of this device (not an AI, not a lobby player of another device). */
	public final int getNLocalHumanPlayers()
		{
		int n = 0;
		for( int i = 0; i < seats.size; i++ )
			{
			if( seats.get( i ).isHuman() )
				{
				n++;
				}
			}
		return n;
		}

	/** Same as getSeat. */
	public final PlayerProfile getPlayer( int index )
		{
		return getSeat( index );
		}

	public final PlayerProfile getSeat( int index )
		{
		return seats.get( index );
		}

	/** Same as getSeat. */
	public final PlayerProfile player( int index )
		{
		return getSeat( index );
		}

	@Override
	public final int hashCode()
		{
		int result = mode.hashCode();
		result = 31 * result + colors.hashCode();
		result = 31 * result + seats.hashCode();
		result = 31 * result + options.hashCode();
		result = 31 * result + positions.hashCode();
		result = 31 * result + (locked ? 1 : 0);
		return result;
		}

	public final float getPosition( int index )
		{
		return positions.items[index];
		}

	/**
	 * Counts seats on the same side with a strictly smaller angle. Seats with equal angles would
	 * share a rank, which setAngle's nudge avoids.
	 */
	public final int rankOnSide( int index )
		{
		int side = sideOf( index );
		float angle = positions.items[index];
		int rank = 0;
		for( int i = 0, n = positions.size; i < n; i++ )
			{
			float otherAngle = positions.items[i];
			int otherSide = sideOf( i );
			if( otherSide == side && otherAngle < angle )
				{
				rank++;
				}
			}
		return rank;
		}

	public final int sideOf( int index )
		{
		// Checks against the backing array's capacity, not positions.size, and gives side 0 for
		// any index outside it.
		if( index < 0 || index >= positions.items.length )
			return 0;
		float angle = positions.items[index];
		if( angle < 90.0f )
			return 0;
		if( angle < 180.0f )
			return 1;
		if( angle < 270.0f )
			return 2;
		return 3;
		}

	/**
	 * Spreads seats evenly along a side while keeping corners free. Two seats on a side get 1/3
	 * and 2/3.
	 */
	public final float slotFraction( int index )
		{
		int rank = rankOnSide( index );
		int sideCount = countPositionsOnSide( sideOf( index ) );
		return (float) (rank + 1) / (float) (sideCount + 1);
		}

	/**
	 * Places the point on a unit square from 0 to 1, walking each side in the same anticlockwise
	 * direction as perimeterAngle, so converting back keeps each side's order.
	 */
	public final void computeSlotPosition( int index, Vector2 target )
		{
		final int side = sideOf( index );
		switch( side )
			{
		case 0:
			target.set( slotFraction( index ), 0.0f );
			return;
		case 1:
			target.set( 1.0f, slotFraction( index ) );
			return;
		case 2:
			target.set( 1.0f - slotFraction( index ), 1.0f );
			return;
		case 3:
			target.set( 0.0f, 1.0f - slotFraction( index ) );
			return;
			}
		}

	/**
	 * Builds a mask with one bit per seat. For three seats, (1 << 3) - 1 = 0b111.
	 */
	public final boolean hasPlayableSeat()
		{
		int bitmask = (1 << seats.size) - 1;
		return hasPlayableSeatIn( bitmask );
		}

	/**
	 * Visits set bits from the lowest, clearing each one after checking it, so the loop ends after
	 * at most one pass per set bit.
	 */
	public final boolean hasPlayableSeatIn( int bitmask )
		{
		while( bitmask != 0 )
			{
			int index = Long.numberOfTrailingZeros( bitmask );
			PlayerProfile profile = getSeat( index );
			// A seat that is neither AI nor flagged is playable
			if( !profile.isAi() && !profile.dirty )
				{
				return true;
				}
			bitmask &= ~(1L << index); // Clear the current seat bit and continue crawling
			}
		return false;
		}

	public final boolean hasFlaggedSeat()
		{
		for( int i = 0, n = seats.size; i < n; i++ )
			{
			if( seats.get( i ).dirty )
				{
				return true;
				}
			}
		return false;
		}

	public final void recalculatePositions()
		{
		Vector2 coordinatePoint = new Vector2();
		int numSeats = positions.size;
		// All new angles go into a separate array first because computeSlotPosition reads the
		// current angles of every seat; writing in place would change the ranks used for later
		// seats.
		float[] contiguousArray = new float[numSeats];
		for( int i = 0; i < contiguousArray.length; i++ )
			{
			computeSlotPosition( i, coordinatePoint );
			coordinatePoint.sub( 0.5f, 0.5f );
			contiguousArray[i] = perimeterAngle( coordinatePoint.x, coordinatePoint.y );
			}
		positions.clear();
		positions.addAll( contiguousArray, 0, numSeats );
		}

	/**
	 * Removes later repeats of the same profile reference, keeping the first one. [A, B, A, C]
	 * becomes [A, B, C].
	 */
	public final void dedupeSeats()
		{
		distinctSeats.clear();
		distinctSeats.addAll( seats );
		for( int i = 1; i < distinctSeats.size; i++ )
			{
			PlayerProfile current = distinctSeats.get( i );
			for( int x = 0; x < i; x++ )
				{
				PlayerProfile previous = distinctSeats.get( x );
				if( current == previous )
					{
					distinctSeats.removeIndex( i );
					// Steps back because removeIndex shifts the next profile into position i,
					// which must still be checked.
					i--;
					break;
					}
				}
			}
		}

	public final String toJson()
		{
		final StringWriter writer = new StringWriter();
		Json json = new Json();
		json.setWriter( writer );
		json.writeObjectStart();
		json.writeValue( "game", mode.name );

		// Players array
		json.writeArrayStart( "players" );
		for( int i = 0; i < seats.size; i++ )
			{
			// Writes two ids per seat, seat id then linked id, the pair order that fromJson reads.
			json.writeValue( seats.get( i ).id.toString() );
			json.writeValue( seats.get( i ).getLinkedOrId().toString() );
			}
		json.writeArrayEnd();

		// Positions are written only when some seat's angle is non-zero. When they are all zero
		// the key is omitted, and fromJson keeps createState's angles.
		boolean anyPositionDiffers = false;
		for( int i = 0; i < seats.size; i++ )
			{
			anyPositionDiffers |= positions.items[i] != 0;
			}

		// Positions array
		if( anyPositionDiffers )
			{
			json.writeArrayStart( "positions" );
			for( int i = 0; i < seats.size; i++ )
				{
				json.writeValue( positions.items[i] );
				}
			json.writeArrayEnd();
			}

		// Colors array
		json.writeArrayStart( "colors" );
		for( int i = 0; i < colors.size; i++ )
			{

			json.writeValue( colors.get( i ).toString() );
			}
		json.writeArrayEnd();

		Preferences o = options;

		// The options object is written only when it has entries; fromJson treats a missing key as
		// no options.
		if( !o.get().isEmpty() )
			{
			json.writeValue( "options", o.get() );
			}

		json.writeObjectEnd();
		return writer.toString();
		}

	@Override
	public final String toString()
		{
		// Produces text like [name : Ann(South:22.5), Bob(South:45.0) {key=value}], with braces
		// only when options exist.
		StringBuilder sb = new StringBuilder();
		sb.append( "[" ).append( mode.name ).append( " : " );
		for( int i = 0; i < seats.size; i++ )
			{
			if( i != 0 )
				{
				sb.append( ", " );
				}
			sb.append( seats.get( i ).name ).append( "(" ).append( directionNames[sideOf( i )] ).append( ":" ).append( positions.items[i] ).append( ")" );
			}

		// Append the option key-value pairs
		HashMap accessor = options.values;
		if( accessor.size() > 0 )
			{
			sb.append( " {" );
			Set<Map.Entry<String, Object>> entries = accessor.entrySet();
			boolean firstEntry = true;
			for( Map.Entry<String, Object> entry : entries )
				{
				if( !firstEntry )
					{
					sb.append( ", " );
					}
				sb.append( entry.getKey() ).append( "=" ).append( entry.getValue() );
				firstEntry = false;
				}
			sb.append( "}" );
			}

		sb.append( "]" );
		return sb.toString();
		}

	/**
	 * Each step moves the first seat, angle and colour to the end together, so [A, B, C] rotated
	 * by 1 is [B, C, A]. Zero or negative counts change nothing, and distinctSeats is not touched.
	 */
	public final void rotate( int positionIncrement )
		{
		while( positionIncrement > 0 )
			{
			seats.add( seats.removeIndex( 0 ) );
			positions.add( positions.removeIndex( 0 ) );
			colors.add( colors.removeIndex( 0 ) );
			positionIncrement--;
			}
		}

	public final void setAngle( float angle, int index )
		{
		// Folds the angle into the range 0 to 360, so 450 becomes 90 and -30 becomes 330.
		while( angle >= 360.0f )
			angle -= 360.0f;
		while( angle < 0.0f )
			angle += 360.0f;
		// Any seat already at exactly this angle counts, including the seat being set.
		boolean overlap = false;
		for( int i = 0, n = positions.size; i < n; i++ )
			{
			overlap |= positions.items[i] == angle;
			}
		// Retries 0.001 degrees further on until the angle is unique; 90 taken becomes 90.001.
		if( overlap )
			setAngle( angle + 0.001f, index );
		else
			positions.items[index] = angle;
		}
	}
