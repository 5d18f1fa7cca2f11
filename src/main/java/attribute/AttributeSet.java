/*
 * Holds attributes kept sorted by their bits, with flags as the OR of every member's bits. add
 * replaces an entry that has identical bits, and the ordering, equality and hash methods sort
 * lazily before comparing members position by position. The set sorts its own list, acting as the
 * comparator.
 */
package attribute;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.Iterator;

public abstract class AttributeSet implements Iterable, Comparator, Comparable {
    public final Array attributes = new Array<>();
    public long flags = 0;
    public boolean sorted = true;

    // replaces an attribute with the same bits, or adds it if none is present
    public final void add(Attribute attribute) {
        long flags = attribute.bits;
        // An attribute counts as present only when all of its bits are already in flags; zero bits
        // never match, so such an attribute is always appended.
        boolean present = flags != 0 && (this.flags & flags) == flags;
        int i = -1;
        if (present) {
            for (int j = 0; j < attributes.size; j++) {
                if (((Attribute)attributes.get(j)).bits == flags) {
                    i = j;
                    break;
                }
            }
        }
        if (i < 0) {
            this.flags |= attribute.bits;
            attributes.add(attribute);
            this.sorted = false;
        } else {
            attributes.set(i, attribute);
        }
        // Sorting after each add keeps attributes in bit order before any comparison.
        ensureSorted();
    }

    public final void ensureSorted() {
        if (sorted != false) return;
        attributes.sort(this);
        sorted = true;
    }

    @Override
    public final Iterator iterator() {
        return attributes.iterator();
    }

    @Override
    public final int compare(Object object2, Object object3) {
        Attribute first = (Attribute)object2;
        Attribute second = (Attribute)object3;
        return Long.compare(first.bits, second.bits);
    }

    @Override
    public final int compareTo(Object object) {
        AttributeSet other = (AttributeSet)object;
        if (other == this) return 0;
        long l = this.flags;
        long l2 = other.flags;
        if (l != l2) {
            // Sets are ordered first by flags as signed longs, and members are compared only when
            // flags are equal.
            if (l < l2) return -1;
            return 1;
        }
        this.ensureSorted();
        other.ensureSorted();
        for (int n = 0; n < this.attributes.size; n++) {
            int n2 = ((Attribute)this.attributes.get(n)).compareTo(other.attributes.get(n));
            if (n2 != 0) {
                if (n2 < 0) return -1;
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AttributeSet)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        AttributeSet other = (AttributeSet)object;
        if (this.flags != other.flags) {
            return false;
        }
        this.ensureSorted();
        other.ensureSorted();
        for (int n = 0; n < this.attributes.size; n++) {
            Attribute first = (Attribute)this.attributes.get(n);
            Attribute second = (Attribute)other.attributes.get(n);
            // Members are matched by hash code, which by default is index * 7489.
            if (second.hashCode() != first.hashCode()) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        this.ensureSorted();
        Array array = this.attributes;
        int n = array.size;
        long l = this.flags + 71L;
        int n3 = 1;
        for (int i = 0; i < n; ++i) {
            long h = this.flags * ((Attribute)array.get(i)).hashCode();
            n3 = n3 * 7 & 65535;
            // Example: flags 3 with members of index 0 and 1 gives l = 74 + 3*0*7 + 3*7489*49 =
            // 1100957. The mask keeps the multiplier within 16 bits.
            l += h * n3;
        }
        // Folds the high word into the low word.
        return (int)(l >> 32 ^ l);
    }
}
