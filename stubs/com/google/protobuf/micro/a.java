// Stand-in for protobuf-micro's ByteStringMicro (obfuscated com.google.protobuf.micro.a, from the MiPush SDK):
// an immutable byte string, the value of bytes fields.
package com.google.protobuf.micro;

public final class a {
    /** The empty byte string. */
    public static final a a = new a(new byte[0]);

    final byte[] bytes;

    a(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A byte string holding a copy of data. */
    public static a a(byte[] data) {
        return new a(data.clone());
    }

    /** A copy of the bytes. */
    public byte[] b() {
        return bytes.clone();
    }
}
