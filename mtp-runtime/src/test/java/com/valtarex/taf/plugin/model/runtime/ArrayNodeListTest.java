/*
 * Tests the List view over a Jackson ArrayNode through its unique and identity subclasses. It
 * checks that writes reach the array and array edits show in the list, that a unique list drops
 * ObjectNodes equal by content, and that an identity list hands back one instance per node and
 * matches by instance, not by content.
 */
package com.valtarex.taf.plugin.model.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArrayNodeListTest {

    private static final JsonNodeFactory F = JsonNodeFactory.instance;

    /** A model over an ObjectNode, like the generated model classes. */
    private static final class Item implements Model {
        private final ObjectNode node;

        Item(ObjectNode node) {
            this.node = node;
        }

        @Override
        public ObjectNode toObjectNode() {
            return node;
        }
    }

    @Test
    public void writesGoToTheArrayNodeAndArrayChangesShowInTheList() {
        ArrayNode array = F.arrayNode().add("a");
        // Strings are not ObjectNodes, so matching compares the element with == against the string
        // that asText reads back from the node.
        List<String> list = new UniqueArrayNodeList<>(array, TextNode::new, JsonNode::asText);

        // Trace: ["a"] becomes ["a","b"], then set gives ["c","b"], the direct array edit gives
        // ["c","b","d"], and remove gives ["c","d"].
        list.add("b");
        list.set(0, "c");
        array.add("d");
        list.remove("b");

        assertEquals("[\"c\",\"d\"]", array.toString());
        assertEquals(Arrays.asList("c", "d"), list);
    }

    @Test
    public void uniqueListDropsEqualObjectNodes() {
        ObjectNode one = F.objectNode().put("k", 1);
        // The deep copy equals the first node by content, so the constructor's addAll keeps only
        // one of them.
        List<ObjectNode> list = new UniqueArrayNodeList<>(Arrays.asList(one, one.deepCopy()),
                n -> n, n -> (ObjectNode) n);

        // An equal-content node is refused and add returns false; the k:2 node is new, so the
        // array ends with two entries.
        assertFalse(list.add(F.objectNode().put("k", 1)));
        assertTrue(list.add(F.objectNode().put("k", 2)));
        assertEquals("[{\"k\":1},{\"k\":2}]", ((ArrayNodeList<ObjectNode>) list).toArrayNode().toString());
    }

    @Test
    public void identityListHandsOutOneInstancePerNode() {
        ArrayNode array = F.arrayNode();
        array.addObject().put("k", 1);
        List<Item> list = new UniqueIdentityArrayNodeList<>(array, Item::toObjectNode, n -> new Item((ObjectNode) n));

        // The first get registers this Item for node 0, so the next get returns the same instance.
        Item first = list.get(0);
        assertSame(first, list.get(0));
        assertFalse(list.add(first));
        // A fresh Item over the very same node is not in the identity map, so it matches nothing.
        assertFalse(list.contains(new Item((ObjectNode) array.get(0))));

        Item added = new Item(F.objectNode().put("k", 1));
        // Its node equals node 0 by content but is another object, which the identity list does
        // not count as a duplicate.
        assertTrue(list.add(added));
        assertSame(added, list.get(1));
        assertNotSame(array.get(0), array.get(1));
    }

    @Test(expected = AssertionFailedException.class)
    public void listOverNoArrayNodeFailsTheAssertion() {
        // The cast picks the constructor that takes an ArrayNode; the test expects its null check
        // to fail with AssertionFailedException.
        new IdentityArrayNodeList<Item>((ArrayNode) null, Item::toObjectNode, n -> new Item((ObjectNode) n));
    }
}
