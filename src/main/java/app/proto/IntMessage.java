/*
 * Defines a protobuf-lite message with an int32 version at field 1 and a nested KmsAeadKeyFormat
 * at field 2. writeTo and a memoized getSerializedSize both skip a zero version and an unset info.
 * parseFrom hands bytes to GeneratedMessageLite, which fills a new instance through
 * dynamicMethod's MERGE_FROM_STREAM case. The Builder changes its own copy of the message through
 * copyOnWrite and the static setters. One frozen default instance and one lazily created parser
 * are shared by all callers.
 */
package app.proto;

import com.google.crypto.tink.proto.KmsAeadKeyFormat;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class IntMessage extends GeneratedMessageLite<IntMessage, IntMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared by getDefaultInstance, parseFrom, newBuilder and dynamicMethod. The static block
     * freezes it, and it must not be mutated afterwards.
     */
    public static final IntMessage defaultInstance = new IntMessage();
    public static volatile Parser<IntMessage> parser;
    public int version_;
    public KmsAeadKeyFormat info_;

    static {
        defaultInstance.makeImmutable();
    }

    // Static factory methods
    public static IntMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static IntMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (IntMessage) GeneratedMessageLite.parseFrom(defaultInstance, data);
    }

    public static Builder newBuilder() {
        return (Builder) defaultInstance.toBuilder();
    }

    /**
     * The Builder uses these to write into its copy-on-write instance, since setVersion itself is
     * private.
     */
    public static void setVersionOf(IntMessage message, int value) {
        message.setVersion(value);
    }

    public static void setInfoOf(IntMessage message, KmsAeadKeyFormat value) {
        message.setInfo(value);
    }

    // Returns the default instance when unset
    public KmsAeadKeyFormat getInfo() {
        // info_ stays null until set, because setInfo rejects null. Readers then get KmsAeadKeyFormat's
        // default instance rather than null.
        return info_ == null ? KmsAeadKeyFormat.getDefaultInstance() : info_;
    }

    public final void setInfo(KmsAeadKeyFormat value) {
        // Rejecting null keeps info_ null only while unset, which is the case writeTo,
        // getSerializedSize and getInfo test for.
        if (value == null) throw new NullPointerException();
        info_ = value;
    }

    // version accessor
    public int getVersion() {
        return version_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero is treated as unset and is not written, so a message with version 0 and no info
        // serializes to zero bytes.
        if (version_ != 0) {
            output.writeInt32(1, version_);
        }
        if (info_ != null) {
            // Field 2 goes out length-prefixed: tag 18, then the nested message's size, then its
            // bytes.
            output.writeMessage(2, getInfo());
        }
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // -1 means not yet computed. Once a size is stored, it is returned without walking the
        // fields again.
        if (size != -1) return size;

        size = 0;
        if (version_ != 0) {
            // For example, version 1 costs 2 bytes: one for tag 8 and one for the varint 1.
            size += CodedOutputStream.computeInt32Size(1, version_);
        }
        if (info_ != null) {
            size += CodedOutputStream.computeMessageSize(2, getInfo());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    private void setVersion(int value) {
        version_ = value;
    }

    // Builder pattern
    public static final class Builder extends GeneratedMessageLite.Builder<IntMessage, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(IntMessage.getDefaultInstance());
        }

        public Builder setVersion(int value) {
            // copyOnWrite runs before the change so the message the builder started from, here the
            // frozen default instance, is left untouched.
            copyOnWrite();
            IntMessage.setVersionOf((IntMessage) instance, value);
            return this;
        }

        public Builder setInfo(KmsAeadKeyFormat builderForValue) {
            copyOnWrite();
            IntMessage.setInfoOf((IntMessage) instance, builderForValue);
            return this;
        }
    }

    // Visitor pattern implementation
    @SuppressWarnings("unchecked")
    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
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
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                IntMessage other = (IntMessage) arg1;
                // A scalar counts as present only when it is nonzero, the same rule writeTo uses.
                this.version_ = visitor.visitInt(this.version_ != 0, this.version_, other.version_ != 0, other.version_);
                this.info_ = (KmsAeadKeyFormat) visitor.visitMessage(this.info_, other.info_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                            break;
                        }

                        // A tag is the field number shifted left by three, plus the wire type. 8
                        // is field 1 as a varint (1<<3|0), 18 is field 2 length-delimited
                        // (2<<3|2), and 0 marks end of input. A later version overwrites an
                        // earlier one.
                        if (tag == 8) { // version field
                            version_ = input.readInt32();
                        } else if (tag == 18) { // info field
                            KmsAeadKeyFormat.Builder subBuilder = null;
                            // If field 2 appears more than once, each later occurrence is merged
                            // into the value already read instead of replacing it.
                            if (info_ != null) {
                                subBuilder = (KmsAeadKeyFormat.Builder) info_.toBuilder();
                            }
                            info_ = (KmsAeadKeyFormat) input.readMessage(KmsAeadKeyFormat.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(info_);
                                info_ = (KmsAeadKeyFormat) subBuilder.buildPartial();
                            }
                        } else {
                            // Unknown fields are skipped. skipField returns false on an end-group
                            // tag, which ends this message.
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so the error is wrapped
                        // in a RuntimeException with the partly filled message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are first turned into InvalidProtocolBufferException,
                        // so the cause always has one exception type.
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            case GET_PARSER:
                // Double-checked locking: the second null test inside the lock stops two threads
                // from each creating a parser. The volatile field makes the finished parser
                // visible to readers outside the lock.
                if (parser == null) {
                    synchronized (IntMessage.class) {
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
