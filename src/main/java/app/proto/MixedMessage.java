/*
 * Defines a protobuf-lite message with a nested AesCtrParams header at field 1, an int32 count at
 * field 2 and a bytes tags field at field 3. writeTo and the memoized getSerializedSize skip each
 * field while it holds its default (null, 0 or empty). dynamicMethod answers the library's
 * requests for instances, builders, merging, stream parsing and the shared parser. The frozen
 * default instance is the template every Builder starts from.
 */
package app.proto;

import com.google.crypto.tink.proto.AesCtrParams;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class MixedMessage extends GeneratedMessageLite<MixedMessage, MixedMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Frozen by the static block before use, and used as the base for each Builder and for
     * parseFrom.
     */
    public static final MixedMessage defaultInstance = new MixedMessage();
    /**
     * Set lazily under the class lock in GET_PARSER. It is volatile so readers outside the lock
     * see a finished parser.
     */
    public static volatile Parser<MixedMessage> parser;

    /**
     * Null while unset. getHeader substitutes the default AesCtrParams, but writeTo and
     * getSerializedSize test this field directly.
     */
    public AesCtrParams header;
    public int count;
    /**
     * Starts as ByteString.EMPTY rather than null, so isEmpty() can be called on it without a
     * null check.
     */
    public ByteString tags = ByteString.EMPTY;

    static {
        defaultInstance.makeImmutable();
    }

    // 静态工厂方法
    public static MixedMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static MixedMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (MixedMessage) GeneratedMessageLite.parseFrom(defaultInstance, data);
    }

    // Returns the default instance when unset
    public AesCtrParams getHeader() {
        // header is null while unset. Callers get AesCtrParams's default instance instead.
        return header == null ? AesCtrParams.getDefaultInstance() : header;
    }

    // count accessor
    public int getCount() {
        return count;
    }

    // tags accessor
    public ByteString getTags() {
        return tags;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order. For example, a count of 3 alone serializes to two
        // bytes: tag 16, then the varint 3.
        if (header != null) {
            output.writeMessage(1, getHeader());
        }
        if (count != 0) {
            output.writeInt32(2, count);
        }
        if (!tags.isEmpty()) {
            // Written as tag 26, a varint length, then the raw bytes, so 4 bytes of tags take 1 +
            // 1 + 4 = 6 bytes.
            output.writeBytes(3, tags);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // Any cached size other than -1 is returned as it is, without recomputing.
        if (size != -1) return size;

        size = 0;
        if (header != null) {
            size += CodedOutputStream.computeMessageSize(1, getHeader());
        }
        if (count != 0) {
            size += CodedOutputStream.computeInt32Size(2, count);
        }
        if (!tags.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(3, tags);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    // Builder pattern
    public static final class Builder extends GeneratedMessageLite.Builder<MixedMessage, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            // Starts from the frozen default instance, which the base builder copies before
            // modifying.
            super(MixedMessage.getDefaultInstance());
        }
    }

    // Visitor pattern implementation
    @SuppressWarnings("unchecked")
    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case NEW_MUTABLE_INSTANCE:
                return new MixedMessage();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                MixedMessage other = (MixedMessage) arg1;
                // header counts as present when it is non-null and count when it is nonzero. tags
                // counts as present when it is not the ByteString.EMPTY instance itself, which is
                // an identity test rather than isEmpty().
                this.header = (AesCtrParams) visitor.visitMessage(this.header, other.header);
                this.count = visitor.visitInt(this.count != 0, this.count, other.count != 0, other.count);
                this.tags = visitor.visitByteString(this.tags != ByteString.EMPTY, this.tags, other.tags != ByteString.EMPTY, other.tags);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Each tag packs (field << 3) | wireType: 10 is field 1 length-delimited,
                        // 16 is field 2 varint, 26 is field 3 length-delimited, and 0 means end of
                        // input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: { // header field (field number 1)
                                AesCtrParams.Builder subBuilder = null;
                                // If the header appears again, the new occurrence is merged field
                                // by field into the one already read instead of replacing it.
                                if (header != null) {
                                    subBuilder = (AesCtrParams.Builder) header.toBuilder();
                                }
                                header = (AesCtrParams) input.readMessage(AesCtrParams.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(header);
                                    header = (AesCtrParams) subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 16: // count field (field number 2)
                                // Scalars and bytes are simply overwritten, so the last count or
                                // tags in the input wins.
                                count = input.readInt32();
                                break;
                            case 26: // tags field (field number 3)
                                tags = input.readBytes();
                                break;
                            default:
                                // Unknown fields are skipped. skipField returns false on an
                                // end-group tag, which stops reading this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors are wrapped in a RuntimeException with the partly read
                        // message attached, because dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            case GET_PARSER:
                // The null test is repeated inside the lock so that two threads racing here still
                // create only one parser.
                if (parser == null) {
                    synchronized (MixedMessage.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
