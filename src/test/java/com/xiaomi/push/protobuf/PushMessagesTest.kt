/*
 * Checks the generated MiPush messages against the protobuf wire format through the protobuf-micro
 * classes. A message written and parsed back must keep every set field: negative ints, UTF-8 text,
 * an empty string, a nested message and a bytes payload. Known inputs must give exact bytes and
 * sizes. Unknown fields of several wire types must be skipped. A truncated string must make
 * parsing throw IllegalArgumentException.
 */
package com.xiaomi.push.protobuf

import com.google.protobuf.micro.a
import com.google.protobuf.micro.c
import com.google.protobuf.micro.e
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.ByteArrayOutputStream

class PushMessagesTest {
    /**
     * Serializes message and checks that the size from b() equals the bytes written, so every
     * round trip also tests the size helpers.
     */
    private fun bytes(message: e): ByteArray {
        val size = message.b()
        val out = ByteArrayOutputStream()
        message.a(c(out))
        assertEquals(size, out.size())
        return out.toByteArray()
    }

    /**
     * Turns hex into bytes, two digits per byte; for example 96 is 150, which becomes the signed
     * byte -106.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test fun messageWrittenAndParsedBackIsEqual() {
        val written = PushMessages.MultiFieldRecord().setInt1(-5).setStr1("你好, push").setInt2(-1)
            .setStr6("").setNested(PushMessages.FlagIntRecord().setFlag(true).setInt3(300)).setInt3(Int.MAX_VALUE)
        val read = PushMessages.MultiFieldRecord().a(bytes(written)) as PushMessages.MultiFieldRecord
        assertEquals(-5, read.int1)
        assertEquals("你好, push", read.str1)
        assertEquals(-1, read.int2)
        assertEquals("", read.str6)
        // str2 was never set, so it must stay absent after parsing rather than read back as empty.
        assertFalse(read.hasStr2())
        assertEquals(true, read.nested.flag)
        assertEquals(300, read.nested.int3)
        assertEquals(Int.MAX_VALUE, read.int3)
        val payload = PushMessages.BytesPayload().setPayload(a.a(byteArrayOf(0, -1, 7)))
        assertArrayEquals(byteArrayOf(0, -1, 7), PushMessages.BytesPayload.parseFrom(bytes(payload)).payload.b())
    }

    @Test fun wireFormatFollowsTheProtobufEncoding() {
        // the protobuf documentation's examples: 150 as a varint, "testing" as a string
        val record = PushMessages.CodeNameRecord().setCode(150).setName("testing")
        // 08 is field 1 with wire type 0; 96 01 is 22 + 1×128 = 150; 12 is field 2 with wire type
        // 2; 07 is the string's length.
        assertArrayEquals(hex("089601120774657374696e67"), bytes(record))
        // int32 -1 takes ten bytes; a long is a 64-bit varint
        assertEquals(11, PushMessages.CodeNameRecord().setCode(-1).b())
        val longs = PushMessages.TextNumberRecord().setFirstNumber(Long.MIN_VALUE).setEnabled(true)
        // Long.MIN_VALUE uses all ten varint bytes and must survive the round trip unchanged.
        assertEquals(Long.MIN_VALUE, PushMessages.TextNumberRecord.parseFrom(bytes(longs)).firstNumber)
    }

    @Test fun unknownFieldsAreSkippedAndTruncationFails() {
        // field 7 varint, field 9 fixed64, field 15 string, then the known field 2
        val read = PushMessages.CodeNameRecord.parseFrom(hex("3801" + "490102030405060708" + "7a026869" + "12026f6b"))
        assertEquals("ok", read.name)
        assertFalse(read.hasCode())
        try {
            // Tag 0x12 announces a five-byte string, but only three bytes follow, so reading runs
            // past the end.
            PushMessages.CodeNameRecord.parseFrom(hex("1205616263"))
            throw AssertionError("truncated string parsed")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
