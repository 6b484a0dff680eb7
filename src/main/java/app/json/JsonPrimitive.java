/*
 * Wraps one non-null Boolean, Number or String as a Gson element and converts between these types
 * on request. Numbers compare by value rather than by boxed type: integral types compare as long
 * and other numbers as double. A string is read as a number lazily and as a boolean through
 * Boolean.parseBoolean.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonElement {
    public final Object value;

    public JsonPrimitive(Boolean b) {
        this.value = Objects.requireNonNull(b);
    }

    public JsonPrimitive(Number n) {
        this.value = Objects.requireNonNull(n);
    }

    public JsonPrimitive(String s) {
        this.value = Objects.requireNonNull(s);
    }

    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count as integral. Any other Number takes the
     * double path in equals and hashCode.
     */
    public static boolean isIntegral(JsonPrimitive primitive) {
        if (primitive.value instanceof Number) {
            Number n = (Number) primitive.value;
            return n instanceof BigInteger
                    || n instanceof Long || n instanceof Integer
                    || n instanceof Short || n instanceof Byte;
        }
        return false;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean getAsBoolean() {
        if (isBoolean()) {
            return (Boolean) value;
        }
        // Any value that is not a boolean goes through its string form: "TRUE" gives true because
        // parseBoolean ignores case, while the number 1 becomes "1" and so gives false.
        return Boolean.parseBoolean(getAsString());
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public Number getAsNumber() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            // The string is only wrapped here, and parsing waits until a numeric accessor is
            // called on the returned number.
            return new LazilyParsedNumber(s);
        }
        throw new UnsupportedOperationException("Primitive is neither a number nor a string");
    }

    public boolean isString() {
        return value instanceof String;
    }

    public String getAsString() {
        if (value instanceof String) {
            return (String) value;
        } else if (isNumber()) {
            return getAsNumber().toString();
        } else if (isBoolean()) {
            return ((Boolean) value).toString();
        } else {
            throw new AssertionError("Unexpected value type: " + value.getClass());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        JsonPrimitive other = (JsonPrimitive) obj;
        if (this.value == null) {
            return other.value == null;
        }
        if (isIntegral(this) && isIntegral(other)) {
            // Integer 5 and Long 5L are equal here, since both reduce to the long 5.
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        if (value instanceof Number && other.value instanceof Number) {
            double a = getAsNumber().doubleValue();
            double b = other.getAsNumber().doubleValue();
            // NaN is made equal to NaN, which plain == never does. 1.5f and 1.5d are also equal
            // after widening to double.
            return a == b || (Double.isNaN(a) && Double.isNaN(b));
        }
        // Strings and booleans fall through to their own equals, so the string "1" never equals
        // the number 1.
        return this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }
        long temp;
        if (isIntegral(this)) {
            temp = getAsNumber().longValue();
        } else if (value instanceof Number) {
            temp = Double.doubleToLongBits(getAsNumber().doubleValue());
        } else {
            return value.hashCode();
        }
        // Folds the 64-bit value into an int by XOR-ing its high and low halves, as Long.hashCode
        // does. For example, 5 gives 5.
        return (int) (temp ^ (temp >>> 32));
    }
}
