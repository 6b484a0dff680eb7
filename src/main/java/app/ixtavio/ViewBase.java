/*
 * Empty abstract base type with no fields or methods.
 */
package app.ixtavio;

public abstract class ViewBase {
}
