/*
 * Abstract class declaring no members, meant only for subclassing.
 */
package app.incall;

public abstract class ToolBase {
}
