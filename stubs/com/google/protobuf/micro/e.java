// Stand-in for protobuf-micro's MessageMicro (obfuscated com.google.protobuf.micro.e, from the MiPush SDK):
// the base of the generated messages; parses the protobuf wire format and skips unknown fields.
package com.google.protobuf.micro;

import java.io.IOException;

public abstract class e {
    /** Writes the fields to out. */
    public abstract void a(c out) throws IOException;

    /** The size from the last b(), computing it if there was none. */
    public abstract int a();

    /** Computes and caches the serialized size. */
    public abstract int b();

    /** Merges fields read from in until its end or an end-group tag. */
    public abstract e a(b in);

    /** Merges the message in data. */
    public final e a(byte[] data) {
        return a(new b(data, 0, data.length));
    }

    /** Skips a field this message does not know; false on an end-group tag. */
    protected boolean a(b in, int tag) {
        return in.a(tag);
    }
}
