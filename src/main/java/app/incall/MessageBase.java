/*
 * Abstract class with no members, available only to be extended.
 */
package app.incall;

public abstract class MessageBase {
}
