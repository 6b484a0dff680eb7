package app.playservices.core;

/**
 * Appears as a parameter type that selects the second Status2 constructor.
 */
public abstract class ConstructorMarker {
}
