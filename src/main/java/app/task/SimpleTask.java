package app.task;

/**
 * The value class behind Task's factories: a code (may be null), the data and a priority.
 */
public final class SimpleTask extends Task {
    private final Integer code;
    private final Object data;
    private final Priority priority;

    public SimpleTask(Integer code, Object data, Priority priority) {
        this.code = code;
        this.data = data;
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Object getData() {
        return data;
    }
}
