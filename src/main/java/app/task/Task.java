package app.task;

/**
 * Task基类
 */
public abstract class Task {

    /**
     * 创建低优先级的任务
     *
     * @param object 任务对象
     * @return 任务
     */
    public static Task ofLowPriority(Object object) {
        // Factory tasks carry no code, so getCode returns null for them.
        return new SimpleTask(null, object, Priority.VERY_LOW);
    }

    /**
     * 创建高优先级的任务
     *
     * @param object 任务对象
     * @return 任务
     */
    public static Task ofHighPriority(Object object) {
        return new SimpleTask(null, object, Priority.HIGHEST);
    }

    /**
     * Integer rather than int, so a task may have no code.
     */
    abstract public Integer getCode();

    abstract public Priority getPriority();

    abstract public Object getData();
}
