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
 * Lite protobuf message with version (field 1, int) and info (field 2, message). A field left at
 * its default is neither written nor counted in the size.
 */
public final class IntMessage extends LiteMessage<IntMessage, IntMessage.Builder> implements MessageOrBuilder {
    public static final IntMessage defaultInstance = new IntMessage();
    public static volatile MessageParser<IntMessage> parser;
    public int version_;
    public Info info_;

    static {
        // The shared default instance is made immutable here, before use. Builders and parsing
        // start from it, so it must never be changed afterwards.
        defaultInstance.makeImmutable();
    }

    // Static factory methods
    public static IntMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static IntMessage parseFrom(ByteSequence data) throws InvalidProtocolBufferException {
        return (IntMessage) LiteMessage.parseFrom(defaultInstance, data);
    }

    public static Builder newBuilder() {
        return (Builder) defaultInstance.toBuilder();
    }

    public static void setVersionOf(IntMessage message, int value) {
        message.setVersion(value);
    }

    public static void setInfoOf(IntMessage message, Info value) {
        message.setInfo(value);
    }

    // Returns the default instance when unset
    public Info getInfo() {
        // info_ stays null until set, because setInfo rejects null. Readers then get Info's
        // default instance rather than null.
        return info_ == null ? Info.getDefaultInstance() : info_;
    }

    public final void setInfo(Info value) {
        if (value == null) throw new NullPointerException();
        info_ = value;
    }

    // version accessor
    public int getVersion() {
        return version_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
        // A zero version is skipped. getSerializedSize must test exactly the same conditions, or
        // the computed size won't match the bytes written.
        if (version_ != 0) {
            output.O8(1, version_);
        }
        if (info_ != null) {
            output.〇80o(2, getInfo());
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. After the first call the stored result is
        // returned as is.
        int size = this.cachedSize;
        if (size != -1) return size;

        size = 0;
        if (version_ != 0) {
            size += CodedOutputStream.〇O8O00oo〇(1, version_);
        }
        if (info_ != null) {
            size += CodedOutputStream.Oo(2, getInfo());
        }
        this.cachedSize = size;
        return size;
    }

    private void setVersion(int value) {
        version_ = value;
    }

    // Builder pattern
    public static final class Builder extends LiteMessage.BaseBuilder<IntMessage, Builder> implements MessageOrBuilder {
        public Builder() {
            super(IntMessage.getDefaultInstance());
        }

        public Builder setVersion(int value) {
            // Runs before each change so the write lands on the builder's own copy, not on the
            // shared default instance the builder started from.
            copyOnWrite();
            IntMessage.setVersionOf((IntMessage) instance, value);
            return this;
        }

        public Builder setInfo(Info builderForValue) {
            copyOnWrite();
            IntMessage.setInfoOf((IntMessage) instance, builderForValue);
            return this;
        }
    }

    // Visitor pattern implementation
    @SuppressWarnings("unchecked")
    @Override
    public final Object dynamicMethod(LiteMessage.Operation method,
                                      Object arg0,
                                      Object arg1) {
        switch (method) {
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case NEW_MUTABLE_INSTANCE:
                return new IntMessage();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT:
                LiteMessage.FieldVisitor visitor = (LiteMessage.FieldVisitor) arg0;
                IntMessage other = (IntMessage) arg1;
                // Zero is passed as "not present" for either side.
                this.version_ = visitor.visitInt(this.version_ != 0, this.version_, other.version_ != 0, other.version_);
                this.info_ = (Info) visitor.visitMessage(this.info_, other.info_);
                LiteMessage.MergeVisitor mergeVisitor = LiteMessage.MergeVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                MessageInput input = (MessageInput) arg0;
                ExtensionLookup extensionRegistry = (ExtensionLookup) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // A tag of 0 means the input has ended.
                        if (tag == 0) {
                            done = true;
                            break;
                        }

                        // A tag is the field number shifted left 3 bits, OR'd with the wire type.
                        // 8 = 1<<3|0 is a varint; 18 = 2<<3|2 is length-delimited.
                        if (tag == 8) { // version field
                            version_ = input.readInt();
                        } else if (tag == 18) { // info field
                            // When info occurs more than once, each later occurrence is merged
                            // into the value read so far rather than replacing it.
                            Info.Builder subBuilder = null;
                            if (info_ != null) {
                                subBuilder = (Info.Builder) info_.toBuilder();
                            }
                            info_ = (Info) input.readMessage(Info.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(info_);
                                info_ = (Info) subBuilder.buildPartial();
                            }
                        } else {
                            // An unknown field is skipped. A false result ends the loop.
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // A parse error leaves as a RuntimeException that carries this partly
                        // filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            case GET_PARSER:
                // Double-checked locking. Because parser is volatile, other threads see the fully
                // built parser, and at most one is stored.
                if (parser == null) {
                    synchronized (IntMessage.class) {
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
