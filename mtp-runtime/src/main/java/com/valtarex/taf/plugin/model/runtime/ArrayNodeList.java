package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

/**
 * A java.util.List view over an ArrayNode. The list keeps no elements of its own: a read converts
 * the node at that position with outbox, and a write stores the node that inbox makes, so every
 * change shows in the ArrayNode at once, and changes made to the ArrayNode show in the list.
 * <p>
 * contains, indexOf, remove(Object) and the duplicate check of unique lists match an element
 * against a node this way:
 * - with an identity map, only the element instance kept for that node matches;
 * - otherwise, if the element's node is an ObjectNode, ObjectNode.equals decides;
 * - for any other node, the element must be == to the element read from the node.
 */
public class ArrayNodeList<E> extends AbstractList<E> {

	protected final ArrayNode arrayNode;
	protected final Function<E, JsonNode> inbox;
	protected final Function<JsonNode, E> outbox;

	/**
	 * Null unless a subclass sets it. When set, it keeps every element instance that was added or
	 * read with its node, so get returns the same instance for the same node.
	 */
	protected Map<E, JsonNode> identity;

	public ArrayNodeList(ArrayNode arrayNode, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		Assert.isNotNull(arrayNode, "ArrayNode must not be null");
		this.arrayNode = arrayNode;
		this.inbox = inbox;
		this.outbox = outbox;
	}

	/**
	 * Copies the elements of c into a new ArrayNode.
	 */
	public ArrayNodeList(Collection<E> c, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		this(new ArrayNode(JsonNodeFactory.instance), inbox, outbox);
		this.addAll(c);
	}

	/**
	 * When true, an element that the list already holds is not added again: add returns false,
	 * add(index, element) leaves the list as it is, and set throws IllegalArgumentException.
	 */
	protected boolean isUnique() {
		return false;
	}

	/**
	 * Returns the backing node itself, not a copy.
	 */
	public ArrayNode toArrayNode() {
		return arrayNode;
	}

	@Override
	public int size() {
		return arrayNode.size();
	}

	@Override
	public E get(int index) {
		checkIndex(index, size() - 1);
		JsonNode node = arrayNode.get(index);
		if (identity == null) {
			return outbox.apply(node);
		}
		for (Map.Entry<E, JsonNode> entry : identity.entrySet()) {
			if (entry.getValue() == node) {
				return entry.getKey();
			}
		}
		E element = outbox.apply(node);
		identity.put(element, node);
		return element;
	}

	@Override
	public E set(int index, E element) {
		E previous = get(index);
		int found = indexOf(element);
		if (isUnique() && found >= 0 && found != index) {
			throw new IllegalArgumentException("The element is already in the list at index " + found);
		}
		forget(arrayNode.get(index));
		arrayNode.set(index, box(element));
		return previous;
	}

	@Override
	public boolean add(E element) {
		int size = size();
		add(size, element);
		return size() != size;
	}

	@Override
	public void add(int index, E element) {
		checkIndex(index, size());
		if (isUnique() && indexOf(element) >= 0) {
			return;
		}
		arrayNode.insert(index, box(element));
		modCount++;
	}

	@Override
	public E remove(int index) {
		E previous = get(index);
		forget(arrayNode.remove(index));
		modCount++;
		return previous;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	@Override
	public void clear() {
		arrayNode.removeAll();
		if (identity != null) {
			identity.clear();
		}
		modCount++;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < arrayNode.size(); i++) {
			if (matches(o, arrayNode.get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = arrayNode.size() - 1; i >= 0; i--) {
			if (matches(o, arrayNode.get(i))) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private boolean matches(Object o, JsonNode node) {
		if (identity != null) {
			return identity.get(o) == node;
		}
		if (o == null) {
			return node.isNull();
		}
		// An element of another type makes inbox throw ClassCastException, as List.contains allows.
		JsonNode boxed = inbox.apply((E) o);
		return (boxed instanceof ObjectNode) ? boxed.equals(node) : outbox.apply(node) == o;
	}

	private JsonNode box(E element) {
		JsonNode node = inbox.apply(element);
		if (identity != null) {
			identity.put(element, node);
		}
		return node;
	}

	private void forget(JsonNode node) {
		if (identity != null) {
			identity.values().removeIf(value -> value == node);
		}
	}

	private static void checkIndex(int index, int max) {
		if (index < 0 || index > max) {
			throw new IndexOutOfBoundsException("Index: " + index + ", max: " + max);
		}
	}
}
