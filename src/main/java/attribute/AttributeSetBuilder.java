/*
 * Adds list elements to the set's single ItemListAttribute. The attribute is found by bits exactly
 * equal to ItemListAttribute.type, and it is created and added to the set on first use.
 */
package attribute;

import elements.ListElement;
import lists.ItemListAttribute;

public final class AttributeSetBuilder extends AttributeSet {
    public final void addChild(ListElement data) {
        long type = ItemListAttribute.type;
        Attribute found = null;
        if (type != 0L && (flags & type) == type) {
            for (int i = 0; i < attributes.size; i++) {
                if (((Attribute)attributes.get(i)).bits == type) {
                    found = (Attribute)attributes.get(i);
                    break;
                }
            }
        }
        ItemListAttribute newChild = (ItemListAttribute)found;
        if (newChild == null) {
            newChild = new ItemListAttribute();
            add(newChild);
        }
        newChild.items.add(data);
    }
}
