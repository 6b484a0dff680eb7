/*
 * Value type naming a text encoding; two instances are equal when their non-null names are equal.
 */
package app.task;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
        // The check runs after the assignment, but it still keeps a null-named instance from
        // leaving the constructor.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
    }

    public static Encoding ofName(String name) {
        return new Encoding(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Encoding)) {
            return false;
        }
        Encoding otherEncoding = (Encoding) other;
        return name.equals(otherEncoding.name);
    }

    @Override
    public int hashCode() {
        // XORing a fixed constant with the name's hash keeps hashCode consistent with equals, so
        // equal names hash alike.
        int result = 0;
        result ^= 1000003;
        result ^= name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
