/*
 * Three levels; Task's factory methods use VERY_LOW and HIGHEST.
 */
package app.task;

public enum Priority {
	DEFAULT, VERY_LOW, HIGHEST
}
