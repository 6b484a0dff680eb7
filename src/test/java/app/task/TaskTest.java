/*
 * Checks two small pieces. The first is TransportTaskFactory's callback, which turns Task objects
 * into events on a transport that a TransportFactory provides for a name and an Encoding. The
 * second is SettableExecutableFuture running a listener once a value is set. The fake factory
 * records each scheduled event as name/encoding, priority, code and transformed payload. It
 * refuses payload b, so the error path reaches the caller's callback.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import app.concurrent.SettableExecutableFuture;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskTest {
    @Test
    public void eventsOfEachPriorityGoThroughTheTransport() {
        List<String> sent = new ArrayList<>();
        Exception refused = new IllegalStateException("queue full");
        // Only the overload that takes an Encoding is implemented, so the test fails if the
        // factory asks for a transport without one.
        TransportFactory library = new TransportFactory() {
            @Override
            public <T> Transport<T> getTransport(String name, Class<T> cls, Transformer<T, byte[]> t) {
                throw new UnsupportedOperationException();
            }

            @Override
            public <T> Transport<T> getTransport(String name, Class<T> cls,
                    com.google.android.datatransport.Encoding encoding, Transformer<T, byte[]> t) {
                return new Transport<T>() {
                    @Override
                    public void send(Event<T> event) {
                        // send goes through schedule with a no-op callback, so fire-and-forget
                        // events are recorded the same way.
                        schedule(event, e -> { });
                    }

                    @Override
                    public void schedule(Event<T> event, TransportScheduleCallback callback) {
                        sent.add(name + "/" + encoding.getName() + " " + event.getPriority() + " "
                                + event.getCode() + " " + new String(t.apply(event.getPayload())));
                        // the library reports null when the event was scheduled
                        callback.onSchedule("b".equals(event.getPayload()) ? refused : null);
                    }
                };
            }
        };
        // The transformer receives the payload as an Object and returns a String's bytes. The fake
        // turns them back into text with new String for the record.
        TaskCallback callback = new TransportTaskFactory(library).createCallback("log", String.class,
                Encoding.ofName("json"), data -> ((String) data).getBytes());
        List<Exception> results = new ArrayList<>();
        callback.schedule(Task.ofLowPriority("a"), results::add);
        callback.schedule(Task.ofHighPriority("b"), results::add);
        callback.send(new SimpleTask(7, "c", Priority.DEFAULT));
        // Low and high priority map to VERY_LOW and HIGHEST, and tasks built without a code carry
        // null. SimpleTask keeps its code 7 and DEFAULT priority.
        assertEquals(Arrays.asList("log/json VERY_LOW null a", "log/json HIGHEST null b",
                "log/json DEFAULT 7 c"), sent);
        // Both a and b were scheduled with results::add, yet only b's refusal arrives, so a
        // successful schedule never reports null to the caller.
        assertEquals(Arrays.asList(refused), results);
    }

    @Test
    public void futureRunsListenerWhenItCompletes() throws Exception {
        SettableExecutableFuture future = new SettableExecutableFuture();
        int[] runs = {0};
        // Runnable::run executes the listener on the calling thread, so the run count can be
        // checked right after set.
        future.execute(() -> runs[0]++, Runnable::run);
        assertEquals(0, runs[0]);
        future.set("done");
        assertEquals(1, runs[0]);
        assertEquals("done", future.get());
    }
}
