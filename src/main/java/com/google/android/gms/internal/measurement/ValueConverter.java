package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ValueConverter {
    /**
     * Converts an entity tree into values by its type code. A null entity maps to the shared
     * constant O8〇oO8〇88 instead of throwing.
     */
    public static u30078u30070_2 convertEntity(u30078u3007O08u3007u30070_2 entity) {
        if (entity == null) {
            return u30078u30070_2.O8〇oO8〇88;
        }

        // The type code is shifted down by one, so only codes 2 to 5 reach a branch. Any other
        // code, including 0, throws below.
        int i = entity.〇0oo0〇o() - 1;
        if (i == 1) {
            // When no string is set, this returns the shared constant 〇o〇0O〇0O rather than a new
            // wrapper.
            return entity.〇OO〇〇〇0()
                    ? new ou30070u30078ou3007_2(entity.〇80o())
                    : u30078u30070_2.〇o〇0O〇0O;
        }
        if (i == 2) {
            // When no value is set, a new wrapper holding null is still returned.
            return entity.O〇oO()
                    ? new u300700oOOo_2(entity.〇O〇())
                    : new u300700oOOo_2(null);
        }
        if (i == 3) {
            return entity.〇8〇〇00()
                    ? new u3007O_2(entity.O8())
                    : new u3007O_2(null);
        }

        if (i == 4) {
            // Convert each entity in the list to a value.
            List<u30078u3007O08u3007u30070_2> arrayValues = entity.O〇();
            List<u30078u30070_2> spUtilsValues = new ArrayList<u30078u30070_2>();
            for (u30078u3007O08u3007u30070_2 it : arrayValues) {
                // Recursive, so nesting depth is limited by the stack.
                spUtilsValues.add(convertEntity(it));
            }
            String functionName = entity.〇o8OOoO0();
            return new u3007O8O00oou3007_2(functionName, spUtilsValues);
        }

        // Throw an exception if the type is unknown.
        throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
    }

    /**
     * A null object maps to 〇Ooo, which is not the constant convertEntity returns for null.
     */
    public static u30078u30070_2 convertObject(Object obj) {
        if (obj == null) {
            return u30078u30070_2.〇Ooo;
        }
        if (obj instanceof String) {
            return new ou30070u30078ou3007_2((String) obj);
        }
        if (obj instanceof Double) {
            return new u300700oOOo_2((Double) obj);
        }
        if (obj instanceof Long) {
            // Widening to double loses precision above 2^53, so 9007199254740993L becomes
            // 9007199254740992.0.
            return new u300700oOOo_2(((Long) obj).doubleValue());
        }
        if (obj instanceof Integer) {
            return new u300700oOOo_2(((Integer) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new u3007O_2((Boolean) obj);
        }

        if (obj instanceof Map) {
            o0o8u3007_2 mapValue = new o0o8u3007_2();
            Map<?, ?> map = (Map<?, ?>) obj;
            for (Object key : map.keySet()) {
                // The value is converted before the key is checked. An entry with a null key is
                // still converted, and can throw, but is then dropped.
                u30078u30070_2 elem = convertObject(map.get(key));
                if (key != null) {
                    String keyName = key instanceof String ? (String) key : key.toString();
                    mapValue.O〇80Oo0O(keyName,  elem);
                }
            }
            return mapValue;
        }

        if (obj instanceof List) {
            Oo0_2 arrayValue = new Oo0_2();
            for (Object elem : (List) obj) {
                u30078u30070_2 spUtilsElem = convertObject(elem);
                arrayValue.〇o8OOoO0(arrayValue.O〇o8ooOo〇(), spUtilsElem);
            }
            return arrayValue;
        }
        // Any other type throws, including Float, Short, Set and arrays.
        throw new IllegalArgumentException("Invalid value type");
    }
}
