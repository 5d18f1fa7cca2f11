package app.iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.collections.EmptyList;

public abstract class IterablesKt extends BaseIterable {
   /**
    * Reads the iterator once. An empty sequence gives the shared EmptyList and one element goes
    * through CollectionsKt.listOf, so only two or more elements produce a new ArrayList.
    */
   public static List toList(Sequence sequence) {
      Iterator iterator = sequence.iterator();
      if (!iterator.hasNext()) {
         return EmptyList.INSTANCE;
      } else {
         Object first = iterator.next();
         if (!iterator.hasNext()) {
            return CollectionsKt.listOf(first);
         } else {
            ArrayList list = new ArrayList();
            list.add(first);

            while (iterator.hasNext()) {
               list.add(iterator.next());
            }

            return list;
         }
      }
   }
}
