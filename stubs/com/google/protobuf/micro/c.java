// Stand-in for protobuf-micro's CodedOutputStreamMicro (obfuscated com.google.protobuf.micro.c, from the MiPush
// SDK): writes the protobuf wire format (tags, varints, length-delimited strings, bytes and messages) to a
// stream, with the static size helpers the generated b() methods use.
package com.google.protobuf.micro;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class c {
    private final OutputStream out;

    /**
     * Each write goes straight to out with no buffer, so nothing needs flushing. The
     * protobuf-micro class buffers its output and needs flush() before the stream holds every
     * byte.
     */
    public c(OutputStream out) {
        this.out = out;
    }

    /** string field */
    public void a(int field, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        tag(field, 2);
        varint(bytes.length);
        out.write(bytes);
    }

    /** int32 field (negative values take ten bytes) */
    public void a(int field, int value) throws IOException {
        tag(field, 0);
        varint(value);
    }

    /** int64 field */
    public void a(int field, long value) throws IOException {
        tag(field, 0);
        varint(value);
    }

    /** bool field */
    public void a(int field, boolean value) throws IOException {
        tag(field, 0);
        out.write(value ? 1 : 0);
    }

    /** bytes field */
    public void a(int field, a value) throws IOException {
        tag(field, 2);
        varint(value.bytes.length);
        out.write(value.bytes);
    }

    /** embedded message field, using the message's cached size */
    public void a(int field, e value) throws IOException {
        tag(field, 2);
        varint(value.a());
        value.a(this);
    }

    /** uint32 field */
    public void b(int field, int value) throws IOException {
        tag(field, 0);
        varint(value & 0xFFFFFFFFL);
    }

    /** uint64 field */
    public void b(int field, long value) throws IOException {
        tag(field, 0);
        varint(value);
    }

    public static int b(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return tagSize(field) + varintSize(length) + length;
    }

    public static int b(int field, boolean value) {
        return tagSize(field) + 1;
    }

    public static int b(int field, a value) {
        return tagSize(field) + varintSize(value.bytes.length) + value.bytes.length;
    }

    public static int b(int field, e value) {
        int size = value.b();
        return tagSize(field) + varintSize(size) + size;
    }

    public static int c(int field, int value) {
        return tagSize(field) + varintSize(value);
    }

    public static int c(int field, long value) {
        return tagSize(field) + varintSize(value);
    }

    public static int d(int field, int value) {
        return tagSize(field) + varintSize(value & 0xFFFFFFFFL);
    }

    public static int d(int field, long value) {
        return tagSize(field) + varintSize(value);
    }

    private void tag(int field, int wireType) throws IOException {
        varint(field << 3 | wireType);
    }

    private void varint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static int tagSize(int field) {
        return varintSize(field << 3);
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }
}
