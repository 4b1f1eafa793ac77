// Stand-in for protobuf-micro's CodedInputStreamMicro (obfuscated com.google.protobuf.micro.b, from the MiPush
// SDK): reads the protobuf wire format from a byte array. Malformed input throws IllegalArgumentException.
package com.google.protobuf.micro;

import java.nio.charset.StandardCharsets;

public final class b {
    private final byte[] buffer;
    private int pos;
    private int limit;

    b(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    /** Reads a field tag; 0 at the end of the input. */
    public int a() {
        if (pos == limit) {
            return 0;
        }
        int tag = i();
        if (tag >>> 3 == 0) {
            throw new IllegalArgumentException("invalid tag " + tag);
        }
        return tag;
    }

    /** Reads a length-delimited embedded message into message. */
    public void a(e message) {
        int length = length();
        if (length > limit - pos) {
            throw new IllegalArgumentException("truncated message");
        }
        int oldLimit = limit;
        limit = pos + length;
        message.a(this);
        if (pos != limit) {
            throw new IllegalArgumentException("embedded message misreported its length");
        }
        limit = oldLimit;
    }

    /** Skips the field with this tag; false if it is an end-group tag. */
    boolean a(int tag) {
        switch (tag & 7) {
            case 0: c(); return true;
            case 1: skip(8); return true;
            case 2: skip(length()); return true;
            case 3:
                for (int t = a(); t != 0 && a(t); t = a()) {
                }
                return true;
            case 4: return false;
            case 5: skip(4); return true;
            default: throw new IllegalArgumentException("invalid wire type in tag " + tag);
        }
    }

    /** Reads an int64 varint. */
    public long c() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("malformed varint");
    }

    /** Reads a uint64 varint. */
    public long d() {
        return c();
    }

    /** Reads an int32 varint (written sign-extended to 64 bits). */
    public int e() {
        return (int) c();
    }

    /** Reads a bool varint. */
    public boolean f() {
        return c() != 0;
    }

    /** Reads a UTF-8 string. */
    public String g() {
        int length = length();
        skip(length);
        return new String(buffer, pos - length, length, StandardCharsets.UTF_8);
    }

    /** Reads a bytes field. */
    public a h() {
        int length = length();
        if (length == 0) {
            return a.a;
        }
        skip(length);
        byte[] data = new byte[length];
        System.arraycopy(buffer, pos - length, data, 0, length);
        return new a(data);
    }

    /** Reads a uint32 varint. */
    public int i() {
        return (int) c();
    }

    private int length() {
        int length = i();
        if (length < 0) {
            throw new IllegalArgumentException("negative length");
        }
        return length;
    }

    private void skip(int n) {
        if (n > limit - pos) {
            throw new IllegalArgumentException("truncated message");
        }
        pos += n;
    }

    private byte readByte() {
        if (pos == limit) {
            throw new IllegalArgumentException("truncated message");
        }
        return buffer[pos++];
    }
}
