/*
 * Checks that generated protobuf messages survive a serialize and parse round trip, including a
 * nested Tink key format and a message read from hand-written wire bytes.
 */
package app.proto;

import static org.junit.Assert.assertEquals;

import com.google.crypto.tink.proto.KmsAeadKeyFormat;
import com.google.protobuf.ByteString;

import org.junit.Test;

public class ProtoMessageTest {
    @Test
    public void messageSurvivesSerializeAndParse() throws Exception {
        IntMessage message = IntMessage.newBuilder().setVersion(3)
                .setInfo(KmsAeadKeyFormat.newBuilder().setKeyUri("kms://key").build()).build();
        IntMessage back = IntMessage.parseFrom(message.toByteString());
        assertEquals(3, back.getVersion());
        assertEquals("kms://key", back.getInfo().getKeyUri());
        // The reparsed message must serialize to exactly the size the original reported.
        assertEquals(message.getSerializedSize(), back.toByteString().size());
    }

    @Test
    public void mixedMessageReadsEachFieldAndWritesTheSameBytes() throws Exception {
        // header {iv_size: 16}, count 5, tags "ab"
        ByteString wire = ByteString.copyFrom(new byte[]{10, 2, 8, 16, 16, 5, 26, 2, 'a', 'b'});
        MixedMessage message = MixedMessage.parseFrom(wire);
        assertEquals(16, message.getHeader().getIvSize());
        assertEquals(5, message.getCount());
        assertEquals("ab", message.getTags().toStringUtf8());
        // Writing the parsed message again must reproduce the input bytes exactly, so field order
        // and encoding are kept.
        assertEquals(wire, message.toByteString());
    }
}
