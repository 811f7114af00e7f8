package app.pickle;

import java.lang.reflect.Type;

/**
 * Turns a pickled object into text and back.
 */
public interface Serializer {

    <T> String toJson(T aValue);

    <T> T deserialize(String aJson, Type aType);
}
