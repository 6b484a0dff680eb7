package app.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import protoruntime.ByteSequence;
import protoruntime.ExtensionLookup;
import protoruntime.LiteMessage;
import protoruntime.MessageInput;
import protoruntime.MessageOrBuilder;
import protoruntime.MessageParser;

/**
 * Lite protobuf message with header (field 1, message), count (field 2, int) and tags (field 3,
 * bytes).
 */
public final class MixedMessage extends LiteMessage<MixedMessage, MixedMessage.Builder> implements MessageOrBuilder {
    public static final MixedMessage defaultInstance = new MixedMessage();
    public static volatile MessageParser<MixedMessage> parser;

    public Header header;
    public int count;
    /**
     * Starts as ByteSequence.EMPTY rather than null, so isEmpty() can be called on it without a
     * null check.
     */
    public ByteSequence tags = ByteSequence.EMPTY;

    static {
        // The shared default instance is made immutable here, once, before anything builds from
        // it.
        defaultInstance.makeImmutable();
    }

    // 静态工厂方法
    public static MixedMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static MixedMessage parseFrom(ByteSequence data) throws InvalidProtocolBufferException {
        return (MixedMessage) LiteMessage.parseFrom(defaultInstance, data);
    }

    // Returns the default instance when unset
    public Header getHeader() {
        // header is null while unset. Callers get Header's default instance instead.
        return header == null ? Header.getDefaultInstance() : header;
    }

    // count accessor
    public int getCount() {
        return count;
    }

    // tags accessor
    public ByteSequence getTags() {
        return tags;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
        // Fields are written in ascending field-number order. Each condition here must match
        // getSerializedSize, or the size won't match the bytes written.
        if (header != null) {
            output.〇80o(1, getHeader());
        }
        if (count != 0) {
            output.O8(2, count);
        }
        if (!tags.isEmpty()) {
            output.〇O〇(3, tags);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = this.cachedSize;
        // A stored value other than -1 is returned as is, so the size is only worked out on the
        // first call.
        if (size != -1) return size;

        size = 0;
        if (header != null) {
            size += CodedOutputStream.Oo(1, getHeader());
        }
        if (count != 0) {
            size += CodedOutputStream.〇O8O00oo〇(2, count);
        }
        if (!tags.isEmpty()) {
            size += CodedOutputStream.〇O(3, tags);
        }
        this.cachedSize = size;
        return size;
    }

    // Builder pattern
    public static final class Builder extends LiteMessage.BaseBuilder<MixedMessage, Builder> implements MessageOrBuilder {
        /**
         * Starts from the shared default instance.
         */
        public Builder() {
            super(MixedMessage.getDefaultInstance());
        }
    }

    // Visitor pattern implementation
    @SuppressWarnings("unchecked")
    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object arg0, Object arg1) {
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
                LiteMessage.FieldVisitor visitor = (LiteMessage.FieldVisitor) arg0;
                MixedMessage other = (MixedMessage) arg1;
                this.header = (Header) visitor.visitMessage(this.header, other.header);
                this.count = visitor.visitInt(this.count != 0, this.count, other.count != 0, other.count);
                this.tags = visitor.visitBytes(this.tags != ByteSequence.EMPTY, this.tags, other.tags != ByteSequence.EMPTY, other.tags);
                LiteMessage.MergeVisitor mergeVisitor = LiteMessage.MergeVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                MessageInput input = (MessageInput) arg0;
                ExtensionLookup extensionRegistry = (ExtensionLookup) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // 10 = 1<<3|2: field 1, length-delimited. A repeated header is merged
                            // into the value read so far rather than replacing it.
                            case 10: { // header field (field number 1)
                                Header.Builder subBuilder = null;
                                if (header != null) {
                                    subBuilder = (Header.Builder) header.toBuilder();
                                }
                                header = (Header) input.readMessage(Header.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(header);
                                    header = (Header) subBuilder.buildPartial();
                                }
                                break;
                            }
                            // 16 = 2<<3|0: field 2 as a varint. A later value overwrites an
                            // earlier one.
                            case 16: // count field (field number 2)
                                count = input.readInt();
                                break;
                            // 26 = 3<<3|2: field 3, length-delimited. The last occurrence wins.
                            case 26: // tags field (field number 3)
                                tags = input.readBytes();
                                break;
                            default:
                                // An unknown tag is skipped. A false result stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are rethrown unchecked, carrying this partly parsed message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            case GET_PARSER:
                // Double-checked locking on a volatile field. The parser is built at most once and
                // is seen fully built by other threads.
                if (parser == null) {
                    synchronized (MixedMessage.class) {
                        if (parser == null) {
                            parser = new LiteMessage.DefaultParser(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
