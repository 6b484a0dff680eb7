package app.playservices.core;

/**
 * Appears as a parameter type that selects the second CertificatesResult constructor.
 */
public abstract class ConstructorMarker {
}
