/*
 * Attribute set with a name: two sets are equal only when their names match and the base
 * comparison holds, and the hash adds three times the name's hash. name must be non-null for both.
 */
package attribute;

public final class NamedAttributeSet extends AttributeSet {
  public static int instanceCount = 0;
  public String name;

  public NamedAttributeSet(String n) {
      name = n;
  }

  @Override
  public final boolean equals(Object o) {
      boolean bl = o instanceof NamedAttributeSet;
      boolean bl2 = false;
      if (!bl) return false;
      if (o == this || ((NamedAttributeSet)o).name.equals(this.name) && super.equals(o)) {
          bl2 = true;
      }
      return bl2;
  }

  @Override
  public final int hashCode() {
      return super.hashCode() + this.name.hashCode() * 3;
  }
}
