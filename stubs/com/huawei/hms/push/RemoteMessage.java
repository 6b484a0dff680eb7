// Stand-in for the HMS SDK's RemoteMessage (HMS is not served): a push whose data is a JSON string.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
