/*
 * Pool that creates a new LongArray when kind is 0 and a new IntArray for any other kind.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pool;

public final class ArrayPool2 extends Pool {
	public final int kind;

	public ArrayPool2(int i) {
		super();
		kind = i;
	}

	@Override
	public Object newObject() {
		switch (kind) {
			case 0:
				return new LongArray();
			default:
				return new IntArray();
		}
	}
}
