/*
 * Serializable supplier that returns the value given at construction on every get. Equality and
 * hash depend only on that value, so suppliers of equal values compare equal.
 */
package util.function;

import java.util.function.Supplier;

import java.io.Serializable;
import java.util.Arrays;

/** Supplier that always returns the same instance. */
public final class FixedSupplier<T> implements Supplier<T>, Serializable {

  public final T value;

  public FixedSupplier(T value) {
    this.value = value;
  }

  @Override
  public T get() {
    return value;
  }

  @Override public boolean equals(Object obj) {
    if (obj instanceof FixedSupplier) {
      FixedSupplier<?> that = (FixedSupplier<?>) obj;
      return java.util.Objects.equals(value, that.value);
    }
    return false;
  }

  @Override public int hashCode() {
    // Hashing a one-element array gives 31 plus the value's hash, or 31 when the value is null.
    return Arrays.hashCode(new Object[]{ value });
  }

  @Override
  public String toString() {
    return "Suppliers.ofInstance(" + value + ")";
  }
}
