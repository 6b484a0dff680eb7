/*
 * Empty abstract class with no members, usable only as a supertype.
 */
package app.incall;

public abstract class DoorCallBase {
}
