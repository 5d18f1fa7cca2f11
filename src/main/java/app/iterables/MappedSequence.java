/*
 * Maps a source sequence lazily: each iterator() call builds a new MappingIterator over the
 * source, so elements are transformed only as they are read.
 */
package app.iterables;

import java.util.Iterator;

import callback.UnaryCallback;
import mapping.ElementMapper;
import sources.InputSequence;

public final class MappedSequence implements Sequence {
   public final Sequence source;
   public final UnaryCallback transform;

   public MappedSequence(InputSequence sequence, ElementMapper transformer) {
      this.source = sequence;
      this.transform = transformer;
   }

   @Override
   public final Iterator iterator() {
      return new MappingIterator(this);
   }
}
