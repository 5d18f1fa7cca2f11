/*
 * Walks a NodeList from first along next, and as a NodeListener it steps current back when that
 * node is unlinked, so the following next() still returns the node after it.
 */
package util.linked;

import java.util.Iterator;

/** Iterator for a {@link NodeList} that follows the pointers in the traversing direction. */
public final class ForwardIterator implements Iterator, NodeListener {
	public final NodeList list;
	public Node current;
	public boolean started;

	public ForwardIterator(NodeList list) {
		this.list = list;
		started = true;
	}

	/**
	 * When the removed node had no previous, started is set again and iteration restarts from
	 * list.first.
	 */
	@Override public final void unlink(Node node) {
		if (node == current) {
			current = current.previous;
			started = current == null;
		}
	}

	@Override public final boolean hasNext() {
		if (started)
			return list.first != null;
		return current != null && current.next != null;
	}

	@Override public final Object next() {
		if (started) {
			started = false;
			current = list.first;
		} else {
			// Once current is null, further calls keep returning null.
			current = (current != null) ? current.next : null;
		}
		return current;
	}
}
