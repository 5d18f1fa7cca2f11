/*
 * Keeps settings in an in-memory HashMap behind the prefs.Preferences interface. Each put stores
 * the boxed value under its key. Each typed getter returns a value of its own boxed type as it is,
 * parses a stored String, and otherwise falls back to the given default. flush() does nothing, so
 * values last only as long as this object, and get() hands out the live map.
 */
package app.game;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Preferences implements prefs.Preferences
	{
	/**
	 * Raw map from String key to a boxed Long, Float, Boolean, Integer or String; putAll may add
	 * other value types, which the typed getters answer with their default.
	 */
	public final HashMap values;

	public Preferences()
		{
		this.values = new HashMap();
		}

	@Override
	public final prefs.Preferences putString( String key, String val )
		{
		values.put( key, val );
		return this;
		}

	@Override
	public final long getLong( String key, long defaultValue )
		{
		var item = values.get( key );

		if( item == null )
			{
			return defaultValue;
			}

		// Only an exact Long matches: putInteger stores an Integer, so putInteger(5, "k") followed
		// by getLong("k", 0) returns 0.
		if( item instanceof Long )
			{
			return (Long) item;
			} else if( item instanceof String )
			{
			try
				{
				return Long.parseLong( (String) item );
				} catch( Exception e )
				{
				return defaultValue;
				}
			} else
			{
			return defaultValue;
			}
		}

	@Override
	public final float getFloat( String key, float defaultValue )
		{
		var item = values.get( key );

		if( item == null )
			{
			return defaultValue;
			}

		if( item instanceof Float )
			{
			return (Float) item;
			} else if( item instanceof String )
			{
			try
				{
				return Float.parseFloat( (String) item );
				} catch( Exception e )
				{
				return defaultValue;
				}
			} else
			{
			return defaultValue;
			}
		}

	@Override
	public final prefs.Preferences putAll( Map val )
		{
		Set<Map.Entry> entries = val.entrySet();
		for( Map.Entry entry : entries )
			{
			// The cast throws ClassCastException for a non-String key, and the entries copied
			// before it stay in place.
			values.put( (String) entry.getKey(), entry.getValue() );
			}
		return this;
		}

	@Override
	public final boolean getBoolean( String key, boolean defaultValue )
		{
		var item = values.get( key );

		if( item == null )
			{
			return defaultValue;
			}

		if( item instanceof Boolean )
			{
			return (Boolean) item;
			} else if( item instanceof String )
			{
			try
				{
				// parseBoolean never throws and gives true only for "true" in any letter case, so
				// a stored "yes" reads as false, not as the default.
				return Boolean.parseBoolean( (String) item );
				} catch( Exception e )
				{
				return defaultValue;
				}
			} else
			{
			return defaultValue;
			}
		}

	@Override
	public final boolean equals( Object o )
		{
		if( this == o )
			{
			return true;
			}
		// Uses getClass() rather than instanceof, so a subclass instance never equals an instance
		// of this class, even with the same entries.
		if( o == null || getClass() != o.getClass() )
			{
			return false;
			}

		Preferences that = (Preferences) o;
		return values.equals( that.values );
		}

	/**
	 * Takes the value before the key, unlike putString, putBoolean and putFloat.
	 */
	@Override
	public final prefs.Preferences putInteger( int val, String key )
		{
		values.put( key, val );
		return this;
		}

	@Override
	public void flush()
		{
		}

	@Override
	public final boolean getBooleanOrFalse( String key )
		{
		return getBoolean( key, false );
		}

	@Override
	public final Map get()
		{
		return values;
		}

	@Override
	public final int getInteger( int defaultValue, String key )
		{
		var item = values.get( key );

		if( item == null )
			{
			return defaultValue;
			}

		if( item instanceof Integer )
			{
			return (Integer) item;
			} else if( item instanceof String )
			{
			try
				{
				return Integer.parseInt( (String) item );
				} catch( Exception e )
				{
				return defaultValue;
				}
			} else
			{
			return defaultValue;
			}
		}

	@Override
	public final int hashCode()
		{
		return values.hashCode();
		}

	@Override
	public final void remove( String key )
		{
		values.remove( key );
		}

	@Override
	public final String getString( String key, String defaultValue )
		{
		var item = values.get( key );

		// A non-String value, such as an Integer from putInteger, yields the default rather than
		// its text.
		if( item == null || !(item instanceof String) )
			{
			return defaultValue;
			}
		return (String) item;
		}

	@Override
	public final prefs.Preferences putLong( long val, String key )
		{
		values.put( key, val );
		return this;
		}

	@Override
	public final boolean contains( String key )
		{
		return values.containsKey( key );
		}

	@Override
	public final float getFloatOrZero( String key )
		{
		return getFloat( key, 0 );
		}

	@Override
	public final String getStringOrEmpty( String key )
		{
		return getString( key, "" );
		}

	@Override
	public final prefs.Preferences putBoolean( String key, boolean val )
		{
		values.put( key, val );
		return this;
		}

	@Override
	public final prefs.Preferences putFloat( String key, float val )
		{
		values.put( key, val );
		return this;
		}
	}
