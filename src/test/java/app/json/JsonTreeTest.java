/*
 * Builds small JSON trees and checks that values read back as stored, and that tree equality and
 * hash codes follow the exact numeric value rather than the Number subclass holding it.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonNull;

import java.math.BigInteger;

import org.junit.Test;

public class JsonTreeTest {
    private static JsonObject tree(Number n) {
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(n));
        // A null element is expected to be kept as the shared JsonNull instance, which the test
        // checks at index 1.
        list.add(null);
        JsonObject tree = new JsonObject();
        tree.add("big", new JsonPrimitive("123456789012345678901234567890.5"));
        tree.add("list", list);
        tree.add("ok", new JsonPrimitive(true));
        return tree;
    }

    @Test
    public void buildsReadsAndComparesTreesWithExactNumbers() {
        JsonObject tree = tree(9007199254740993L);
        JsonArray list = (JsonArray) tree.members.get("list");
        assertSame(JsonNull.INSTANCE, list.elements.get(1));
        assertEquals("123456789012345678901234567890.5",
                ((JsonPrimitive) tree.members.get("big")).getAsNumber().toString());
        assertEquals("9007199254740993", ((JsonPrimitive) list.elements.get(0)).getAsString());
        assertEquals(true, ((JsonPrimitive) tree.members.get("ok")).getAsBoolean());

        // A long and a BigInteger of the same value must give equal trees and equal hash codes.
        assertEquals(tree, tree(BigInteger.valueOf(9007199254740993L)));
        assertEquals(tree.hashCode(), tree(BigInteger.valueOf(9007199254740993L)).hashCode());
        // 2^53 + 1 and 2^53 are the same double: only the exact long compare tells them apart.
        assertNotEquals(tree, tree(9007199254740992L));
        // A double and a float of 1.0 also compare equal.
        assertEquals(tree(1.0), tree(1.0f));
    }
}
