/*
 * Abstract class with no members; it serves only as a supertype.
 */
package app.incall;

public abstract class DoorMessageMarker {
}
