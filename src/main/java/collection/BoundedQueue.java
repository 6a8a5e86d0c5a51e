package collection;

import java.util.ArrayDeque;

/**
 * FIFO queue of at most capacity items. hasItems tells the producer that the queue is full, so an
 * item has to be taken (and may be reused) before the next one is offered.
 */
public class BoundedQueue<E> {
	private final ArrayDeque<E> items = new ArrayDeque<E>();
	private final int capacity;

	public BoundedQueue(int capacity) {
		this.capacity = capacity;
	}

	/** Adds at the tail; when full the head is dropped first so the newest item is kept. */
	public boolean offer(E item) {
		if (items.size() >= capacity)
			items.poll();
		return items.offer(item);
	}

	public E poll() {
		return items.poll();
	}

	public boolean hasItems() {
		return items.size() >= capacity;
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	public E[] toArray(E[] array) {
		return items.toArray(array);
	}
}
