package jutils.json;

import static org.junit.Assert.*;

import org.junit.Test;

public class JsonReaderTest {

    public static class Inner implements JsonBindable {
        public String name;
    }

    public static class Payload implements JsonBindable {
        public int id;
        public Long size;
        public boolean on;
        public String text;
        public int[] codes;
        public Inner inner;
        public Inner[] items;
    }

    @Test
    public void bindsFieldsNestedObjectsAndArrays() throws JsonException {
        Payload p = JsonReader.parse("{\"id\":7,\"size\":\"12\",\"on\":true,\"text\":\"hi\",\"unknown\":1,"
                + "\"codes\":[1,\"x\",3],\"inner\":{\"name\":\"a\"},\"items\":[{\"name\":\"b\"}]}", Payload.class);
        assertEquals(7, p.id);
        assertEquals(Long.valueOf(12), p.size);
        assertTrue(p.on);
        assertEquals("hi", p.text);
        assertArrayEquals(new int[] {1, 0, 3}, p.codes);
        assertEquals("a", p.inner.name);
        assertEquals("b", p.items[0].name);
    }

    @Test
    public void rejectsMalformedTextAndStrictMismatch() {
        for (String bad : new String[] {"{\"id\":", "{\"id\" 1}", "", "[1]"}) {
            try {
                JsonReader.parse(bad, Payload.class);
                fail("accepted " + bad);
            } catch (JsonException expected) {
            }
        }
        try {
            JsonReader.parse("{\"id\":\"x\"}", Payload.class, true);
            fail("strict parse accepted a non-number");
        } catch (JsonException expected) {
        }
    }
}
