/*
 * Maps the app's task interfaces onto the datatransport library. createCallback gets a named
 * transport whose payload is turned into bytes by the given converter. The returned callback turns
 * each task into an event with toEvent before it schedules or sends it. A task's priority picks
 * the event kind, and a null code picks the overload that has no code.
 */
package app.task;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;

/**
 * The task API over the transport library: each callback is one of its transports, and a task is
 * sent as an event of the same code, data and priority.
 */
public final class TransportTaskFactory implements TaskFactory {
    private final TransportFactory factory;

    public TransportTaskFactory(TransportFactory factory) {
        this.factory = factory;
    }

    @Override
    public TaskCallback createCallback(String name, Class payloadType, Encoding encoding, Converter converter) {
        // The encoding is looked up by its name. The converter's result is cast to byte[], so a
        // converter that returns any other type fails with ClassCastException when the transport
        // serialises the event.
        Transport<Object> transport = factory.getTransport(name, payloadType,
                com.google.android.datatransport.Encoding.of(encoding.getName()), data -> (byte[]) converter.convert(data));
        return new TaskCallback() {
            @Override
            public void schedule(Task task, ErrorHandler errorHandler) {
                // The library passes null to this callback on success, so only a real failure
                // reaches errorHandler.
                transport.schedule(toEvent(task), e -> {
                    if (e != null) {
                        errorHandler.onError(e);
                    }
                });
            }

            @Override
            public void send(Task task) {
                transport.send(toEvent(task));
            }
        };
    }

    static Event<Object> toEvent(Task task) {
        Object data = task.getData();
        Integer code = task.getCode();
        // A null priority throws NullPointerException here. VERY_LOW becomes telemetry, HIGHEST
        // becomes urgent, and every other priority becomes a normal data event.
        switch (task.getPriority()) {
            case VERY_LOW:
                return code == null ? Event.ofTelemetry(data) : Event.ofTelemetry(code, data);
            case HIGHEST:
                return code == null ? Event.ofUrgent(data) : Event.ofUrgent(code, data);
            default:
                return code == null ? Event.ofData(data) : Event.ofData(code, data);
        }
    }
}
