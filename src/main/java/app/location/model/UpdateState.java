/*
 * Mutable holder for a status code, a message and a timestamp, with public fields and plain
 * getters and setters. The timestamp starts at 0.
 */
package app.location.model;

public class UpdateState {

    public int status;
    public String message;
    public long timestamp = 0;

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
