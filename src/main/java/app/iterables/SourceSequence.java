/*
 * Turns a stored source into an iterator according to kind. Kind 0 casts it to a generator block
 * and returns a SequenceBuilder whose coroutine runs that block. Any other kind casts the source
 * itself to an iterator.
 */
package app.iterables;

import java.util.Iterator;

import app.util2.Helpers;
import callback.BinaryCallback;
import kotlin.jvm.internal.Intrinsics;

public final class SourceSequence implements Sequence {
   public final Object source;
   public final int kind;

   public SourceSequence(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Iterator iterator() {
      Iterator result;
      switch (kind) {
         case 0:
            // The source is a generator block driving a coroutine-backed builder
            BinaryCallback block = (BinaryCallback) this.source;
            Intrinsics.checkNotNullParameter(block, "block");
            SequenceBuilder builder = new SequenceBuilder();
            builder.coroutine = Helpers.createCoroutine(builder, builder, block);
            result = builder;
            break;
         // Every call returns this same iterator object, so such a sequence yields its elements
         // only once.
         default:
            result = (Iterator) this.source;
      }
      return result;
   }
}
