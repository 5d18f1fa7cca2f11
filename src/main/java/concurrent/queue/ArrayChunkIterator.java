/*
 * Read-only iterator over the non-null entries of an array, walking index from 0 up to lastIndex
 * inclusive and reading each slot through va.b_2. It looks one element ahead: the constructor and
 * each next() call advance() to find the following non-null entry, and hasNext() only checks that
 * look-ahead.
 */
package concurrent.queue;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayChunkIterator implements Iterator {

  public long index = 0;
  public final long lastIndex;
  public final Object[] elements;
  public Object nextElement;

  public ArrayChunkIterator(final long lastIndex, final Object[] elements) {
    this.lastIndex = lastIndex;
    this.elements = elements;
    this.nextElement = advance();
  }

  /**
   * Skips null slots, and returns null once index has passed lastIndex.
   */
  public final Object advance() {
    while (index <= lastIndex) {
      final long currentIndex = index++;
      final long offset = va.b_2.a(currentIndex, lastIndex);
      final Object element = va.b_2.b(elements, offset);
      if (element != null) {
        return element;
      }
    }
    return null;
  }

  @Override
  public final boolean hasNext() {
    return nextElement != null;
  }

  @Override
  public final Object next(){
    // Throws NoSuchElementException once advance() has found nothing more.
    final Object e = nextElement;
    if (e == null) {
      throw new NoSuchElementException();
    }
    nextElement = advance();
    return e;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("remove");
  }
}
