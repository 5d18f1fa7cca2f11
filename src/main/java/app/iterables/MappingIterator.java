/*
 * Takes the parent's source iterator once at construction and forwards hasNext to it. In next,
 * each pulled element passes through the parent's transform, and removal always throws, so the
 * view stays read-only.
 */
package app.iterables;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
   public final Iterator inner;
   public final MappedSequence parent;

   public MappingIterator(MappedSequence parent) {
      this.parent = parent;
      this.inner = parent.source.iterator();
   }

   @Override
   public final boolean hasNext() {
      return this.inner.hasNext();
   }

   @Override
   public final Object next() {
      return this.parent.transform.invoke(this.inner.next());
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
