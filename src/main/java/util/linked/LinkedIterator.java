/*
 * Walks nodes from start to end inclusive, following next when the EntryIterator kind is 0 and
 * previous otherwise. The casts mean only EntryIterator subclasses can use it. Unlink callbacks
 * move next and end so that iteration skips removed nodes.
 */
package util.linked;

import java.util.Iterator;

/** Iterator for a {@link Node}. */
public abstract class LinkedIterator implements Iterator, NodeListener {
	public Node end;
	public Node next;

	public LinkedIterator(Node start, Node end) {
		this.end = end;
		next = start;
	}

	@Override public final void unlink (Node node) {
		// Removing the node that is both pending and last ends the iteration.
		if (end == node && node == next)
			next = end = null;
		if (end == node) {
			// The end moves against the iteration direction.
			switch (((EntryIterator) this).kind) {
				case 0:
					end = end.previous;
					break;
				default:
					end = end.next;
					break;
			}
		}
		if (next == node) {
			Node following = null;
			// If the removed node was the end, or no end remains, nothing follows it.
			if (next != end && end != null) {
				switch (((EntryIterator) this).kind) {
					case 0:
						following = next.next;
						break;
					default:
						following = next.previous;
						break;
				}
			}
			next = following;
		}
	}

	@Override public final boolean hasNext() {
		return next != null;
	}

	@Override public final Object next() {
		Node toReturn = next;
		Node following;
		// Reaching end (or having no end) clears next, so end is the last node returned.
		if (toReturn != end && end != null) {
			switch (((EntryIterator) this).kind) {
				case 0:
					following = toReturn.next;
					break;
				default:
					following = toReturn.previous;
					break;
			}
		} else {
			following = null;
		}
		next = following;
		return toReturn;
	}
}
