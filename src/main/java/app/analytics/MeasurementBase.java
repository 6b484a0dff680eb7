/*
 * Empty abstract base type with no fields or methods of its own.
 */
package app.analytics;

public abstract class MeasurementBase {

}
