/*
 * Base type for attributes, each identified by one bit taken from a global registry of up to 64
 * names. registerAttribute maps a name to the bit of its registry position, index holds that bit's
 * position, and toString maps the lowest set bit back to its name.
 */
package attribute;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public abstract class Attribute implements Comparable {
    public static final Array registry = new Array<>();
    public final long bits;
    public final int index;

    public Attribute(long bits) {
        this.bits = bits;
        index = Long.numberOfTrailingZeros(bits);
    }

    public abstract Attribute duplicate();

    // returns the bit of a registered name, registering it first if needed
    public static final long registerAttribute(String name) {
        long bits = 0;
        long newBits = 0;
        int i = 0;
        for (;; i++) {
            Array array = registry;
            if (i >= array.size) {
                break;
            }
            if (((String)array.get(i)).compareTo(name) == 0) {
                // With registry a, b, looking up b gives 1L << 1 = 2.
                newBits = 1L << i;
                break;
            }
        }
        if (newBits != 0) return newBits;
        // A long has only 64 bits, so at most 64 names can be registered.
        if (registry.size >= Long.SIZE) throw new GdxRuntimeException("Cannot register " + name + ", maximum registered attribute count reached.");
        registry.add(name);
        // A new name takes the next position: a third name gets 1L << 2 = 4.
        bits = 1L << registry.size - 1;
        return bits; 
    }

    @Override
    public int hashCode() {
        return index * 7489;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute)o;
        if (this.bits != other.bits) {
            return false;
        }
        return other.hashCode() == this.hashCode();
    }

    @Override
    public final String toString() {
        int n = -1;
        long bits = this.bits;
        long n2;
        do {
            n2 = bits;
            if (n2 == 0) {
                break;
            }
        } while (++n < 63 && (n2 >> n & 1L) == 0L);
        if (n >= 0 && n < registry.size) {
            return (String)registry.get(n);
        }
        return null;
    }
}
