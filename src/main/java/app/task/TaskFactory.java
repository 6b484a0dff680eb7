/*
 * Produces a TaskCallback configured by name, payload class, encoding and converter.
 */
package app.task;

/**
 * 任务工厂
 */
public interface TaskFactory {
    TaskCallback createCallback(String name, Class payloadType, Encoding encoding, Converter converter);
}
