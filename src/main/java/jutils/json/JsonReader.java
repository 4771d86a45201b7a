/*
 * Turns a JSON text into an instance of a given JsonBindable class in two passes: a Jackson
 * streaming parser is first walked into nested maps keyed by field name, where objects become
 * maps, arrays become lists and scalars become their text form. Reflection then creates the target
 * with its no-argument constructor and fills each declared field whose name is a key in the map.
 * Text is converted through a static table of per-type converters, nested maps bind recursively to
 * the field's type, and lists become arrays of the component type. A strict flag, held by a
 * private instance created for each parse call, decides whether an unconvertible value throws or
 * is skipped.
 */
package jutils.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Deserializes json responses into a given object.
 * 
 * Currently only supports objects where each field is a primitive type, string, array, or is another object
 * that fits the previously specified requirements.
 * 
 */
public class JsonReader {

    private static final Logger LOG = LogManager.getLogger(JsonReader.class);
    /**
     * When true, bindObject throws JsonException for a field whose value cannot be converted; when
     * false such a field keeps whatever the constructor gave it.
     */
    private final boolean strict;

    /**
     * Static holder shared by every caller; only getState and setState touch it.
     */
    private static StringUtils[] state;

    public static StringUtils[] getState() {
        return state;
    }

    public static void setState(StringUtils[] value) {
        state = value;
    }

    /**
     * Boxed and primitive class objects map to the same parser so convertValue can look up
     * field.getType() directly, e.g. both int.class and Integer.class reach Integer.parseInt; char
     * and Character have no entry, so their values are dropped.
     */
    private static final HashMap<Class<?>, StringConverter> converters;
    static {
        converters = new HashMap<>();
        converters.put(Byte.class, JsonReader::parseByte);
        converters.put(Byte.TYPE, JsonReader::parsePrimitiveByte);
        converters.put(Short.class, JsonReader::parseShort);
        converters.put(Short.TYPE, JsonReader::parsePrimitiveShort);
        converters.put(Integer.class, JsonReader::parseInteger);
        converters.put(Integer.TYPE, JsonReader::parsePrimitiveInt);
        converters.put(Long.class, JsonReader::parseLong);
        converters.put(Long.TYPE, JsonReader::parsePrimitiveLong);
        converters.put(Float.class, JsonReader::parseFloat);
        converters.put(Float.TYPE, JsonReader::parsePrimitiveFloat);
        converters.put(Double.class, JsonReader::parseDouble);
        converters.put(Double.TYPE, JsonReader::parsePrimitiveDouble);
        converters.put(Boolean.class, JsonReader::parseBoolean);
        converters.put(Boolean.TYPE, JsonReader::parsePrimitiveBoolean);
    }

    /**
     * Non-strict: unconvertible fields are left as constructed instead of failing.
     */
    public static <T extends JsonBindable> T parse(String jsonString, Class<T> clazz) throws JsonException{
        return parse(jsonString, clazz, false);
    }

    /**
     * Every failure, whether malformed text, a missing constructor or a strict mismatch, is
     * wrapped in one JsonException with the cause attached.
     */
    public static <T extends JsonBindable> T parse(String jsonString, Class<T> clazz, boolean strict) throws JsonException{
        try {
            JsonParser parser = new JsonFactory().createParser(jsonString);
            Map<String, Object> linkedHashMap = parseObject(parser);
            JsonReader jsonReader = new JsonReader(strict);
            Object result = jsonReader.bindObject(linkedHashMap, clazz);
            return clazz.cast(result);
        } catch (Exception e) {
            throw new JsonException("Unable to parse JSON", e);
        }
    }

    private JsonReader(boolean strict) {
        this.strict = strict;
    }

    private static Map<String, Object> parseObject(JsonParser jsonParser) throws IOException {
        Map<String, Object> linkedHashMap = new HashMap<>();
        String fieldName = null;
        // At top level this first token is the opening START_OBJECT; it falls through because
        // fieldName is still null, while nested calls start just after their START_OBJECT.
        JsonToken token = jsonParser.nextToken();
        while (!JsonToken.END_OBJECT.equals(token)) {
            // A null token means the input ended before the closing brace.
            if (token == null) throw new IOException("Unexpected end of JSON text");
            if (JsonToken.FIELD_NAME.equals(token)) {
                fieldName = jsonParser.getCurrentName();
            } else if (fieldName != null) {
                if (JsonToken.START_OBJECT.equals(token)) {
                    linkedHashMap.put(fieldName, parseObject(jsonParser));
                } else if (JsonToken.START_ARRAY.equals(token)) {
                    linkedHashMap.put(fieldName, parseArray(jsonParser));
                } else {
                    // Jackson returns text for numbers and booleans (42 becomes "42") and null for
                    // a JSON null, which bindObject treats separately.
                    linkedHashMap.put(fieldName, jsonParser.getValueAsString());
                }
            }
            token = jsonParser.nextToken();
        }
        return linkedHashMap;
    }

    private static List<Object> parseArray(JsonParser jsonParser) throws IOException {
        List<Object> list = new ArrayList<>();
        JsonToken token = jsonParser.nextToken();
        while (!JsonToken.END_ARRAY.equals(token)) {
            if (JsonToken.START_OBJECT.equals(token)) {
                list.add(parseObject(jsonParser));
            } else if (JsonToken.START_ARRAY.equals(token)) {
                list.add(parseArray(jsonParser));
            } else {
                list.add(jsonParser.getValueAsString());
            }
            token = jsonParser.nextToken();
        }
        return list;
    }

    /**
     * 
     * @param linkedHashMap Map representing the parsed JSON
     * @param clazz Class representing the object that we want to bind to
     * @return Object of type clazz that maps fields to values in linkedHashMap
     * @throws ReflectiveOperationException |  IllegalArgumentException | SecurityException | JsonException 
     */
    private Object bindObject(Map<?, ?> linkedHashMap, Class<?> clazz)
            throws ReflectiveOperationException, IllegalArgumentException, SecurityException, JsonException {
            
        LOG.debug("JSON: receiving json " + linkedHashMap.toString());
        // Needs a no-argument constructor reachable from here; otherwise the
        // ReflectiveOperationException reaches parse and is wrapped.
        Object obj = clazz.getDeclaredConstructor().newInstance();
        // Only fields declared on clazz itself are visited, not inherited ones; map keys with no
        // matching field are ignored.
        for (Field field : clazz.getDeclaredFields()) {
            String fieldName = field.getName();
            if (!linkedHashMap.containsKey(fieldName)) {
                LOG.debug("JSON: obj doesn't have " + fieldName);
                continue;
            }
            // Lets private fields be written by field.set below.
            if (!field.isAccessible())
                field.setAccessible(true);

            // bind object or convert value to the field type
            Class<?> fieldType = field.getType();
            Object value = linkedHashMap.get(fieldName);
            if (value instanceof Map) {
                // A nested JSON object is bound to the field's declared type by recursion, so that
                // type needs a no-argument constructor too.
                value = bindObject((Map<?, ?>) linkedHashMap.get(fieldName), fieldType);
            } else if (value != null) {
                value = convertValue(fieldType, value);
            }
            // if we formatted it, set field
            if (value != null) {
                field.set(obj, value);
                LOG.debug("JSON: set " + value + " to " + fieldName);
            } else {
                // Conversion gave null, so the raw value decides: a JSON null on a reference field
                // clears it; anything else is unconvertible. Example: "abc" for an int field makes
                // parseInt throw, convertValue returns null, and strict mode throws "Cannot set
                // int field ... to abc".
                value = linkedHashMap.get(fieldName);
                if (value == null && !field.getType().isPrimitive()) {
                    field.set(obj, null);
                    LOG.debug("JSON: set " + "null" + " to " + fieldName);
                } else if (strict) {
                    throw new JsonException(fieldErrorMessage(field, clazz, value));
                }
            }
        }
        return obj;
    }

    /**
     *
     * @param fieldType Type to cast the value to
     * @param value Object to convert to fieldType; only supports List or String
     * @return the converted value, or null if it cannot be converted
     * @throws IllegalArgumentException | SecurityException | ReflectiveOperationException | JsonException
     */
    private Object convertValue(Class<?> fieldType, Object value)
            throws IllegalArgumentException, SecurityException, ReflectiveOperationException, JsonException {
        // if the value is a string
        if (value instanceof String) {
            // Strings pass through, so a String field given a JSON number receives its text.
            if (fieldType == String.class)
                return value;
            try {
                // convert it to a number or boolean if a converter exists for the type
                if (Number.class.isAssignableFrom(fieldType) || fieldType == Boolean.class || fieldType.isPrimitive()) {
                    // Types with no entry, such as char or a non-numeric class, give null here and
                    // the value is dropped.
                    StringConverter parser = converters.get(fieldType);
                    if (parser != null)
                        return parser.apply((String) value);
                }
            } catch (NumberFormatException nfe) {
                // A malformed or out-of-range number makes the value unconvertible instead of
                // aborting; bindObject then applies the strict rule.
                LOG.debug("JSON: NumberFormatException for " + value);
                return null;
            }
            return null;
        } else if (!(value instanceof List)) {
            return null;
        }
        // if the value is a list
        Class<?> arrayType = fieldType.isArray() ? fieldType.getComponentType() : null;

        // A list for a non-array field, such as a List-typed field, returns null and is treated as
        // unconvertible.
        if (arrayType != null) {
            List<?> list = (List<?>) value;
            // The array length equals the list size; slots whose item fails keep the type default,
            // e.g. [1,"x",3] into int[] gives {1,0,3}, and strict mode is not applied to elements.
            Object arr = java.lang.reflect.Array.newInstance(arrayType, list.size());
            int i = 0;
            for (Object item : list) {
                // A list item that is neither a Map nor a String gives null from convertValue and
                // leaves its slot at the default; a nested array converts only to an array element type.
                Object converted = item instanceof Map ? bindObject((Map<?, ?>) item, arrayType)
                        : convertValue(arrayType, item);
                if (converted != null) {
                    // Array.set unwraps boxed values when the component type is primitive.
                    java.lang.reflect.Array.set(arr, i, converted);
                }
                i++;
            }
            return arr;
        }
        return null;
    }

    /**
     * Includes the raw value so the strict-mode error shows what could not be set.
     */
    private static String fieldErrorMessage(Field field, Class<?> clazz, Object value) {
        return String.format("Cannot set %s field %s in class %s to %s", field.getType(), field.getName(),
                clazz.getName(), value);
    }

    /**
     * Only the exact texts "true" and "1" give true; every other text, including "TRUE", gives
     * false, so a boolean value never fails conversion.
     */
    private static Object parsePrimitiveBoolean(String value) {return "true".equals(value) || "1".equals(value);}
    /**
     * Boxed types reuse the primitive parser and rely on autoboxing.
     */
    private static Object parseBoolean(String value) {return parsePrimitiveBoolean(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveDouble(String value) {return Double.parseDouble(value);}
    @SuppressWarnings("unused")
    private static Object parseDouble(String value) {return parsePrimitiveDouble(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveFloat(String value) {return Float.parseFloat(value);}
    @SuppressWarnings("unused")
    private static Object parseFloat(String value) {return parsePrimitiveFloat(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveLong(String value) {return Long.parseLong(value);}
    @SuppressWarnings("unused")
    private static Object parseLong(String value) {return parsePrimitiveLong(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveInt(String value) {return Integer.parseInt(value);}
    @SuppressWarnings("unused")
    private static Object parseInteger(String value) {return parsePrimitiveInt(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveShort(String value) {return Short.parseShort(value);}
    @SuppressWarnings("unused")
    private static Object parseShort(String value) {return parsePrimitiveShort(value);}
    
    @SuppressWarnings("unused")
    private static Object parsePrimitiveByte(String value) {return Byte.parseByte(value);}
    @SuppressWarnings("unused")
    private static Object parseByte(String value) {return parsePrimitiveByte(value);}

}
