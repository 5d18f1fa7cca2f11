/*
 * A polyline path through added points, sampled by linear interpolation with an equal share of t
 * per segment and measured by summing segment lengths.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public final class Vector2Path implements Path
{
	public final Array points;

	public Vector2Path ()
	{
		super ();
		points = new Array ();
	}

	public Vector2Path (int capacity)
	{
		super ();
		points = new Array (capacity);
	}

	public void addPoint (Vector2 p)
	{
		points.add (p);
	}

	@Override
	public Object valueAt (Object out, float t)
	{
		Vector2 vt = (Vector2)out;

		/* t in [0..1] selects a segment of the path */
		/* Interpolate linearly between the segment's two points u and v */
		float hm = t * (points.size - 1);
		// t times the segment count gives a segment and a fraction: with three points, t of 0.75
		// gives 1.5, the midpoint of points 1 and 2; t of 1 lands on the last point, which is used
		// as both ends.
		int l = (int)hm;
		float r = hm - (l); int l2 = (l != points.size -1 ? l + 1 : l);
		Vector2 v =  ((Vector2)points.get (l2));
		Vector2 u =  ((Vector2)points.get (l));
		return vt.set (u).lerp (v, r);
	}

	@Override
	public Object derivativeAt (Object out, float t)
	{
		return null;
	}

	@Override
	public float approximate (Object v)
	{
		return 0;
	}

	@Override
	public float locate (Object v)
	{
		return 0;
	}

	@Override
	public float approxLength (int samples)
	{
		Array nodes = points;
		Vector2 u, v;
		u = (Vector2)nodes.first ();
		float l = 0;
		for (int i = 1, sz = nodes.size; i < sz; ++i) {
			v = (Vector2)nodes.get (i);
			l += Vector2.len (v.x - u.x, v.y - u.y);
			u = v;
		}
		return l;
	}
}
