/*
 * Empty abstract base class that declares no fields or methods.
 */
package app.play.common;

public abstract class ParcelHolderBase {}
