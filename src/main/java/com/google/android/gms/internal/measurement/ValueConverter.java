package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ValueConverter {
    /**
     * Converts an entity tree into values by its type code. A null entity maps to the shared
     * constant UNDEFINED instead of throwing.
     */
    public static ScriptValue convertEntity(ScriptEntity entity) {
        if (entity == null) {
            return ScriptValue.UNDEFINED;
        }

        // The type code is shifted down by one, so only codes 2 to 5 reach a branch. Any other
        // code, including 0, throws below.
        int i = entity.getType() - 1;
        if (i == 1) {
            // When no string is set, this returns the shared constant EMPTY_STRING rather than a new
            // wrapper.
            return entity.hasString()
                    ? new StringValue(entity.getString())
                    : ScriptValue.EMPTY_STRING;
        }
        if (i == 2) {
            // When no value is set, a new wrapper holding null is still returned.
            return entity.hasNumber()
                    ? new NumberValue(entity.getNumber())
                    : new NumberValue(null);
        }
        if (i == 3) {
            return entity.hasBoolean()
                    ? new BooleanValue(entity.getBoolean())
                    : new BooleanValue(null);
        }

        if (i == 4) {
            // Convert each entity in the list to a value.
            List<ScriptEntity> arrayValues = entity.getArgs();
            List<ScriptValue> argValues = new ArrayList<ScriptValue>();
            for (ScriptEntity it : arrayValues) {
                // Recursive, so nesting depth is limited by the stack.
                argValues.add(convertEntity(it));
            }
            String functionName = entity.getFunctionName();
            return new CallValue(functionName, argValues);
        }

        // Throw an exception if the type is unknown.
        throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
    }

    /**
     * A null object maps to NULL, which is not the constant convertEntity returns for null.
     */
    public static ScriptValue convertObject(Object obj) {
        if (obj == null) {
            return ScriptValue.NULL;
        }
        if (obj instanceof String) {
            return new StringValue((String) obj);
        }
        if (obj instanceof Double) {
            return new NumberValue((Double) obj);
        }
        if (obj instanceof Long) {
            // Widening to double loses precision above 2^53, so 9007199254740993L becomes
            // 9007199254740992.0.
            return new NumberValue(((Long) obj).doubleValue());
        }
        if (obj instanceof Integer) {
            return new NumberValue(((Integer) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new BooleanValue((Boolean) obj);
        }

        if (obj instanceof Map) {
            MapValue mapValue = new MapValue();
            Map<?, ?> map = (Map<?, ?>) obj;
            for (Object key : map.keySet()) {
                // The value is converted before the key is checked. An entry with a null key is
                // still converted, and can throw, but is then dropped.
                ScriptValue elem = convertObject(map.get(key));
                if (key != null) {
                    String keyName = key instanceof String ? (String) key : key.toString();
                    mapValue.put(keyName, elem);
                }
            }
            return mapValue;
        }

        if (obj instanceof List) {
            ArrayValue arrayValue = new ArrayValue();
            for (Object elem : (List) obj) {
                ScriptValue elemValue = convertObject(elem);
                arrayValue.set(arrayValue.length(), elemValue);
            }
            return arrayValue;
        }
        // Any other type throws, including Float, Short, Set and arrays.
        throw new IllegalArgumentException("Invalid value type");
    }
}
