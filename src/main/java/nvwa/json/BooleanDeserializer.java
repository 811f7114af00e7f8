/*
 * Gson deserializer that reads booleans leniently from booleans, numbers or strings, and falls
 * back to false.
 */
package nvwa.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
  @Override
  public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    if(json.isJsonPrimitive()) {
      JsonPrimitive primitive = json.getAsJsonPrimitive();
      if(primitive.isBoolean()){
        return primitive.getAsBoolean();
      } else if(primitive.isNumber()){
        // getAsInt truncates, so 2 gives true but 0.5 becomes 0 and gives false; negatives give
        // false.
        return primitive.getAsInt() > 0;
      } else if(primitive.isString()) {
        // Only "true" in any case counts; the strings "1" or "yes" give false.
        return "true".equalsIgnoreCase(primitive.getAsString());
      }
    }
    return false;
  }
}
