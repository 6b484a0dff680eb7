/*
 * Empty abstract type that declares no fields or methods.
 */
package app.incall;

public abstract class BaseRoomState {
}
