/*
 * Defines eleven protobuf message classes on the micro runtime, each storing optional fields as a
 * value plus a presence flag that only its setter (or clearStr4) changes. The overridden a(output)
 * writes only fields whose flag is set, in ascending field number. b() adds one size term per
 * present field and stores the total in cachedSize, which a() returns, calling b() first if
 * nothing is cached. Parsing goes from a(input) into mergeFrom, which loops over tags, routes each
 * known tag to its field's setter and hands any other tag to the inherited a(input, tag).
 * NestedPayloadRecord, TextNestedRecord and MultiFieldRecord each embed a FlagIntRecord, creating
 * a new instance for every occurrence read.
 */
package com.xiaomi.push.protobuf;

import java.io.IOException;

/**
 * The outer class holds no state; it only groups the message types as static nested classes so
 * they share one import and package.
 */
public final class PushMessages {
  /**
   * A message with a single optional bytes field, number 1. Under the protobuf tag rule, tag =
   * (field << 3) | wire type, it is read under tag 10: field 1 with the length-delimited wire type
   * 2.
   */
  public static final class BytesPayload extends com.google.protobuf.micro.e {
    // field 1: bytes
    private boolean hasPayload;
    /**
     * payload_ starts as com.google.protobuf.micro.a.a and hasPayload as false, so getPayload
     * returns that initial value until setPayload or a parse replaces it.
     */
    private com.google.protobuf.micro.a payload_ = com.google.protobuf.micro.a.a;

    /**
     * Marks the field present whatever the value, so even the initial value is written by
     * a(output) once set; returning this lets setter calls be chained.
     */
    public BytesPayload setPayload(com.google.protobuf.micro.a value) {
      hasPayload = true;
      payload_ = value;
      return this;
    }

    public boolean hasPayload() { return hasPayload; }

    public com.google.protobuf.micro.a getPayload() { return payload_; }

    /**
     * Writes field 1 only when hasPayload is true, so a BytesPayload with nothing set writes no
     * bytes at all.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasPayload()) {
        output.a(1, getPayload());
      }
    }

    /**
     * -1 means no size has been computed yet. b() is the only method that assigns this, so it
     * always holds the result of the last b() call.
     */
    private int cachedSize = -1;
    /**
     * Returns the cached size, calling b() first only while cachedSize is still negative. After
     * the first computation, setter calls do not change what this returns until b() runs again.
     */
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Recomputes from scratch on every call: starts at 0, adds the size term for field 1 when
     * present, and stores the total in cachedSize before returning it, so an empty message
     * measures 0.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasPayload()) {
        size += com.google.protobuf.micro.c
          .b(1, getPayload());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Parse entry point declared by the base type; it delegates to mergeFrom so both paths share
     * one loop and return this same instance.
     */
    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Merges into the current instance instead of clearing it: fields absent from the input keep
     * their current values, and a field that appears twice ends with the last value read, because
     * each case simply calls the setter again.
     */
    public BytesPayload mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          // Field numbers start at 1, so 0 can never be a valid tag; reaching it ends the loop and
          // returns the message as read so far.
          case 0:
            return this;
          // Any tag with no case label lands here, whatever its position in the switch. The loop
          // continues only while the inherited a(input, tag) returns true; when it returns false,
          // parsing stops and returns this.
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is (1 << 3) | 2, field 1 length-delimited; the value read goes through
          // setPayload, so hasPayload becomes true.
          case 10: {
            setPayload(input.h());
            break;
          }
        }
      }
    }

    /**
     * Starts from a new instance so no earlier values carry over, passes data to the inherited
     * a(byte[]), and casts the base-typed result back to BytesPayload.
     */
    public static BytesPayload parseFrom(byte[] data) {
      return (BytesPayload) new BytesPayload().a(data);
    }
  }

  /**
   * A message with two strings at fields 1 and 2, two longs at 3 and 4, a bool at 5 and an int at
   * 6, each paired with its own presence flag.
   */
  public static final class TextNumberRecord extends com.google.protobuf.micro.e {
    // field 1: string
    private boolean hasFirstText;
    /**
     * Unset string fields read back as the empty string, not null, since this initializer runs for
     * every new instance; only hasFirstText tells an empty string that was set apart from one that
     * was never sent.
     */
    private String firstText_ = "";

    public TextNumberRecord setFirstText(String value) {
      hasFirstText = true;
      firstText_ = value;
      return this;
    }

    public boolean hasFirstText() { return hasFirstText; }

    public String getFirstText() { return firstText_; }

    // field 2: string
    private boolean hasSecondText;
    private String secondText_ = "";

    public TextNumberRecord setSecondText(String value) {
      hasSecondText = true;
      secondText_ = value;
      return this;
    }

    public boolean hasSecondText() { return hasSecondText; }

    public String getSecondText() { return secondText_; }

    // field 3: long
    private boolean hasFirstNumber;
    /**
     * Defaults to 0, so getFirstNumber alone cannot say whether 0 was set; hasFirstNumber carries
     * that distinction, and only a set flag gets the field written.
     */
    private long firstNumber_ = 0L;

    public TextNumberRecord setFirstNumber(long value) {
      hasFirstNumber = true;
      firstNumber_ = value;
      return this;
    }

    public boolean hasFirstNumber() { return hasFirstNumber; }

    public long getFirstNumber() { return firstNumber_; }

    // field 4: long
    private boolean hasSecondNumber;
    private long secondNumber_ = 0L;

    public TextNumberRecord setSecondNumber(long value) {
      hasSecondNumber = true;
      secondNumber_ = value;
      return this;
    }

    public boolean hasSecondNumber() { return hasSecondNumber; }

    public long getSecondNumber() { return secondNumber_; }

    // field 5: bool
    private boolean hasEnabled;
    private boolean enabled_ = false;

    /**
     * Setting false still marks the field present, so a(output) writes field 5 with value false
     * instead of omitting it.
     */
    public TextNumberRecord setEnabled(boolean value) {
      hasEnabled = true;
      enabled_ = value;
      return this;
    }

    public boolean hasEnabled() { return hasEnabled; }

    public boolean isEnabled() { return enabled_; }

    // field 6: int
    private boolean hasCount;
    private int count_ = 0;

    public TextNumberRecord setCount(int value) {
      hasCount = true;
      count_ = value;
      return this;
    }

    public boolean hasCount() { return hasCount; }

    public int getCount() { return count_; }

    /**
     * Writes the six fields in ascending number order, skipping each whose flag is false. With
     * only setCount(0) called, just field 6 is written, carrying the value 0.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFirstText()) {
        output.a(1, getFirstText());
      }
      if (hasSecondText()) {
        output.a(2, getSecondText());
      }
      if (hasFirstNumber()) {
        output.a(3, getFirstNumber());
      }
      if (hasSecondNumber()) {
        output.a(4, getSecondNumber());
      }
      if (hasEnabled()) {
        output.a(5, isEnabled());
      }
      if (hasCount()) {
        output.a(6, getCount());
      }
    }

    /**
     * Used only by a() and b(); each new TextNumberRecord starts at -1, so its first a() call
     * always triggers b().
     */
    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Mirrors a(output) field by field: every present field adds exactly one term, so when a field
     * is added or removed, its size term and its write call must change together for the count to
     * match the bytes written.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasFirstText()) {
        size += com.google.protobuf.micro.c
          .b(1, getFirstText());
      }
      if (hasSecondText()) {
        size += com.google.protobuf.micro.c
          .b(2, getSecondText());
      }
      if (hasFirstNumber()) {
        size += com.google.protobuf.micro.c
          .c(3, getFirstNumber());
      }
      if (hasSecondNumber()) {
        size += com.google.protobuf.micro.c
          .c(4, getSecondNumber());
      }
      if (hasEnabled()) {
        size += com.google.protobuf.micro.c
          .b(5, isEnabled());
      }
      if (hasCount()) {
        size += com.google.protobuf.micro.c
          .c(6, getCount());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tags follow (field << 3) | wire type: 10 and 18 are fields 1 and 2 with wire type 2, while
     * 24, 32, 40 and 48 are fields 3 to 6 with wire type 0. A tag such as 56 for field 7 has no
     * case and goes to the default branch.
     */
    public TextNumberRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setFirstText(input.g());
            break;
          }
          case 18: {
            setSecondText(input.g());
            break;
          }
          case 24: {
            setFirstNumber(input.c());
            break;
          }
          case 32: {
            setSecondNumber(input.c());
            break;
          }
          case 40: {
            setEnabled(input.f());
            break;
          }
          case 48: {
            setCount(input.e());
            break;
          }
        }
      }
    }

    /**
     * Builds a fresh record from a byte array; fields not present in data keep their initial
     * values and false presence flags.
     */
    public static TextNumberRecord parseFrom(byte[] data) {
      return (TextNumberRecord) new TextNumberRecord().a(data);
    }
  }

  /**
   * A message with three optional string fields numbered 1 to 3, read under tags 10, 18 and 26.
   */
  public static final class TripleTextRecord extends com.google.protobuf.micro.e {
    // field 1: string
    private boolean hasFirst;
    private String first_ = "";

    public TripleTextRecord setFirst(String value) {
      hasFirst = true;
      first_ = value;
      return this;
    }

    public boolean hasFirst() { return hasFirst; }

    public String getFirst() { return first_; }

    // field 2: string
    private boolean hasSecond;
    private String second_ = "";

    public TripleTextRecord setSecond(String value) {
      hasSecond = true;
      second_ = value;
      return this;
    }

    public boolean hasSecond() { return hasSecond; }

    public String getSecond() { return second_; }

    // field 3: string
    private boolean hasThird;
    private String third_ = "";

    public TripleTextRecord setThird(String value) {
      hasThird = true;
      third_ = value;
      return this;
    }

    public boolean hasThird() { return hasThird; }

    public String getThird() { return third_; }

    /**
     * Writes first, second and third in that order, each only if its flag is set; a record with
     * only setThird called writes just field 3.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFirst()) {
        output.a(1, getFirst());
      }
      if (hasSecond()) {
        output.a(2, getSecond());
      }
      if (hasThird()) {
        output.a(3, getThird());
      }
    }

    /**
     * Starts at -1 for each instance and is overwritten by every b() call.
     */
    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds one string size term per present field; with no field set the result, and the cached
     * value, is 0.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasFirst()) {
        size += com.google.protobuf.micro.c
          .b(1, getFirst());
      }
      if (hasSecond()) {
        size += com.google.protobuf.micro.c
          .b(2, getSecond());
      }
      if (hasThird()) {
        size += com.google.protobuf.micro.c
          .b(3, getThird());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tag 26 is (3 << 3) | 2, field 3 length-delimited. A string tag for a higher field number,
     * such as 34, has no case here and goes to the default branch.
     */
    public TripleTextRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setFirst(input.g());
            break;
          }
          case 18: {
            setSecond(input.g());
            break;
          }
          case 26: {
            setThird(input.g());
            break;
          }
        }
      }
    }

    /**
     * Parses into a new TripleTextRecord; strings not found in data stay empty with their flags
     * false.
     */
    public static TripleTextRecord parseFrom(byte[] data) {
      return (TripleTextRecord) new TripleTextRecord().a(data);
    }
  }

  /**
   * Pairs a bytes payload at field 1 with an embedded FlagIntRecord at field 2, read under tags 10
   * and 18.
   */
  public static final class NestedPayloadRecord extends com.google.protobuf.micro.e {
    // field 1: bytes
    private boolean hasPayload;
    private com.google.protobuf.micro.a payload_ = com.google.protobuf.micro.a.a;

    public NestedPayloadRecord setPayload(com.google.protobuf.micro.a value) {
      hasPayload = true;
      payload_ = value;
      return this;
    }

    public boolean hasPayload() { return hasPayload; }

    public com.google.protobuf.micro.a getPayload() { return payload_; }

    // field 2: FlagIntRecord
    private boolean hasNested;
    /**
     * Stays null until setNested runs. Because setNested rejects null, hasNested being true
     * guarantees a non-null value, while getNested on a record that was never given one returns
     * null.
     */
    private PushMessages.FlagIntRecord nested_ = null;

    /**
     * Throws NullPointerException before touching either field, so a failed call leaves hasNested
     * and nested_ exactly as they were.
     */
    public NestedPayloadRecord setNested(PushMessages.FlagIntRecord value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNested = true;
      nested_ = value;
      return this;
    }

    public boolean hasNested() { return hasNested; }

    public PushMessages.FlagIntRecord getNested() { return nested_; }

    /**
     * Writes the payload and then the nested record, each only when its flag is set, keeping field
     * order 1 then 2.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasPayload()) {
        output.a(1, getPayload());
      }
      if (hasNested()) {
        output.a(2, getNested());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    @Override
    public int b() {
      int size = 0;
      if (hasPayload()) {
        size += com.google.protobuf.micro.c
          .b(1, getPayload());
      }
      // The nested size term is taken only when hasNested is true, so the static helper never
      // receives the null initial value of nested_.
      if (hasNested()) {
        size += com.google.protobuf.micro.c
          .b(2, getNested());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    public NestedPayloadRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setPayload(input.h());
            break;
          }
          // Each occurrence of tag 18, (2 << 3) | 2, builds a new FlagIntRecord, passes it to
          // input.a and stores it with setNested. A second occurrence therefore replaces the first
          // record instead of merging into it.
          case 18: {
            PushMessages.FlagIntRecord value = new PushMessages.FlagIntRecord();
            input.a(value);
            setNested(value);
            break;
          }
        }
      }
    }

    /**
     * Parses into a new NestedPayloadRecord, so the nested field is null unless data contains tag
     * 18.
     */
    public static NestedPayloadRecord parseFrom(byte[] data) {
      return (NestedPayloadRecord) new NestedPayloadRecord().a(data);
    }
  }

  /**
   * A message with a bool at field 1 and three strings at fields 2 to 4. Since the strings start
   * at field 2, their tags are 18, 26 and 34, not the 10, 18, 26 used by TripleTextRecord.
   */
  public static final class FlagTextRecord extends com.google.protobuf.micro.e {
    // field 1: bool
    private boolean hasFlag;
    private boolean flag_ = false;

    /**
     * Marks the flag present even for false, so a(output) writes field 1 whenever this has been
     * called.
     */
    public FlagTextRecord setFlag(boolean value) {
      hasFlag = true;
      flag_ = value;
      return this;
    }

    public boolean hasFlag() { return hasFlag; }

    public boolean getFlag() { return flag_; }

    // field 2: string
    private boolean hasFirst;
    private String first_ = "";

    public FlagTextRecord setFirst(String value) {
      hasFirst = true;
      first_ = value;
      return this;
    }

    public boolean hasFirst() { return hasFirst; }

    public String getFirst() { return first_; }

    // field 3: string
    private boolean hasSecond;
    private String second_ = "";

    public FlagTextRecord setSecond(String value) {
      hasSecond = true;
      second_ = value;
      return this;
    }

    public boolean hasSecond() { return hasSecond; }

    public String getSecond() { return second_; }

    // field 4: string
    private boolean hasThird;
    private String third_ = "";

    public FlagTextRecord setThird(String value) {
      hasThird = true;
      third_ = value;
      return this;
    }

    public boolean hasThird() { return hasThird; }

    public String getThird() { return third_; }

    /**
     * Writes the bool first, then the three strings in field order, skipping any whose presence
     * flag is false.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFlag()) {
        output.a(1, getFlag());
      }
      if (hasFirst()) {
        output.a(2, getFirst());
      }
      if (hasSecond()) {
        output.a(3, getSecond());
      }
      if (hasThird()) {
        output.a(4, getThird());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds a bool term for field 1 and a string term for each of fields 2 to 4 when present, then
     * caches the total.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasFlag()) {
        size += com.google.protobuf.micro.c
          .b(1, getFlag());
      }
      if (hasFirst()) {
        size += com.google.protobuf.micro.c
          .b(2, getFirst());
      }
      if (hasSecond()) {
        size += com.google.protobuf.micro.c
          .b(3, getSecond());
      }
      if (hasThird()) {
        size += com.google.protobuf.micro.c
          .b(4, getThird());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    public FlagTextRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is (1 << 3) | 0, field 1 with the varint wire type; the value read becomes the
          // flag.
          case 8: {
            setFlag(input.f());
            break;
          }
          case 18: {
            setFirst(input.g());
            break;
          }
          case 26: {
            setSecond(input.g());
            break;
          }
          case 34: {
            setThird(input.g());
            break;
          }
        }
      }
    }

    /**
     * Parses into a new FlagTextRecord, leaving unset strings empty and the flag false unless tag
     * 8 appears.
     */
    public static FlagTextRecord parseFrom(byte[] data) {
      return (FlagTextRecord) new FlagTextRecord().a(data);
    }
  }

  /**
   * Six optional string fields numbered 1 to 6, all length-delimited, so their tags run 10, 18,
   * 26, 34, 42 and 50 in steps of 8.
   */
  public static final class SixTextRecord extends com.google.protobuf.micro.e {
    // field 1: string
    private boolean hasFirst;
    private String first_ = "";

    public SixTextRecord setFirst(String value) {
      hasFirst = true;
      first_ = value;
      return this;
    }

    public boolean hasFirst() { return hasFirst; }

    public String getFirst() { return first_; }

    // field 2: string
    private boolean hasSecond;
    private String second_ = "";

    public SixTextRecord setSecond(String value) {
      hasSecond = true;
      second_ = value;
      return this;
    }

    public boolean hasSecond() { return hasSecond; }

    public String getSecond() { return second_; }

    // field 3: string
    private boolean hasThird;
    private String third_ = "";

    public SixTextRecord setThird(String value) {
      hasThird = true;
      third_ = value;
      return this;
    }

    public boolean hasThird() { return hasThird; }

    public String getThird() { return third_; }

    // field 4: string
    private boolean hasFourth;
    private String fourth_ = "";

    public SixTextRecord setFourth(String value) {
      hasFourth = true;
      fourth_ = value;
      return this;
    }

    public boolean hasFourth() { return hasFourth; }

    public String getFourth() { return fourth_; }

    // field 5: string
    private boolean hasFifth;
    private String fifth_ = "";

    public SixTextRecord setFifth(String value) {
      hasFifth = true;
      fifth_ = value;
      return this;
    }

    public boolean hasFifth() { return hasFifth; }

    public String getFifth() { return fifth_; }

    // field 6: string
    private boolean hasSixth;
    private String sixth_ = "";

    public SixTextRecord setSixth(String value) {
      hasSixth = true;
      sixth_ = value;
      return this;
    }

    public boolean hasSixth() { return hasSixth; }

    public String getSixth() { return sixth_; }

    /**
     * Writes up to six strings in field order; each write depends only on its own flag, so any
     * subset can be sent.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFirst()) {
        output.a(1, getFirst());
      }
      if (hasSecond()) {
        output.a(2, getSecond());
      }
      if (hasThird()) {
        output.a(3, getThird());
      }
      if (hasFourth()) {
        output.a(4, getFourth());
      }
      if (hasFifth()) {
        output.a(5, getFifth());
      }
      if (hasSixth()) {
        output.a(6, getSixth());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds one string size term per present field; with all six set the total is the sum of six
     * terms, with none it is 0.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasFirst()) {
        size += com.google.protobuf.micro.c
          .b(1, getFirst());
      }
      if (hasSecond()) {
        size += com.google.protobuf.micro.c
          .b(2, getSecond());
      }
      if (hasThird()) {
        size += com.google.protobuf.micro.c
          .b(3, getThird());
      }
      if (hasFourth()) {
        size += com.google.protobuf.micro.c
          .b(4, getFourth());
      }
      if (hasFifth()) {
        size += com.google.protobuf.micro.c
          .b(5, getFifth());
      }
      if (hasSixth()) {
        size += com.google.protobuf.micro.c
          .b(6, getSixth());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Every string case uses the same read call, so only the tag decides which setter receives the
     * text; a swapped case label would move data between fields without any error.
     */
    public SixTextRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setFirst(input.g());
            break;
          }
          case 18: {
            setSecond(input.g());
            break;
          }
          case 26: {
            setThird(input.g());
            break;
          }
          case 34: {
            setFourth(input.g());
            break;
          }
          case 42: {
            setFifth(input.g());
            break;
          }
          case 50: {
            setSixth(input.g());
            break;
          }
        }
      }
    }
  }

  /**
   * Pairs an int code at field 1, tag 8, with a string name at field 2, tag 18.
   */
  public static final class CodeNameRecord extends com.google.protobuf.micro.e {
    // field 1: int
    private boolean hasCode;
    /**
     * 0 until set; hasCode separates an explicit code of 0 from an absent one, and only the flag
     * decides whether field 1 is written.
     */
    private int code_ = 0;

    public CodeNameRecord setCode(int value) {
      hasCode = true;
      code_ = value;
      return this;
    }

    public boolean hasCode() { return hasCode; }

    public int getCode() { return code_; }

    // field 2: string
    private boolean hasName;
    private String name_ = "";

    public CodeNameRecord setName(String value) {
      hasName = true;
      name_ = value;
      return this;
    }

    public boolean hasName() { return hasName; }

    public String getName() { return name_; }

    /**
     * Writes the code before the name, each only when its flag is set.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasCode()) {
        output.a(1, getCode());
      }
      if (hasName()) {
        output.a(2, getName());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds a numeric term for the code and a string term for the name, and caches the sum in
     * cachedSize.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasCode()) {
        size += com.google.protobuf.micro.c
          .c(1, getCode());
      }
      if (hasName()) {
        size += com.google.protobuf.micro.c
          .b(2, getName());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tag 8 is (1 << 3) | 0 for the int code; tag 18 is (2 << 3) | 2 for the name. Repeats of
     * either tag overwrite the earlier value.
     */
    public CodeNameRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setCode(input.e());
            break;
          }
          case 18: {
            setName(input.g());
            break;
          }
        }
      }
    }

    /**
     * Parses into a new CodeNameRecord; an input without tag 8 leaves getCode at 0 and hasCode
     * false.
     */
    public static CodeNameRecord parseFrom(byte[] data) {
      return (CodeNameRecord) new CodeNameRecord().a(data);
    }
  }

  /**
   * Two strings at fields 1 and 2 plus an embedded FlagIntRecord at field 3, whose tag is 26 = (3
   * << 3) | 2.
   */
  public static final class TextNestedRecord extends com.google.protobuf.micro.e {
    // field 1: string
    private boolean hasFirst;
    private String first_ = "";

    public TextNestedRecord setFirst(String value) {
      hasFirst = true;
      first_ = value;
      return this;
    }

    public boolean hasFirst() { return hasFirst; }

    public String getFirst() { return first_; }

    // field 2: string
    private boolean hasSecond;
    private String second_ = "";

    public TextNestedRecord setSecond(String value) {
      hasSecond = true;
      second_ = value;
      return this;
    }

    public boolean hasSecond() { return hasSecond; }

    public String getSecond() { return second_; }

    // field 3: FlagIntRecord
    private boolean hasNested;
    private PushMessages.FlagIntRecord nested_ = null;

    /**
     * Rejects null before setting the flag, which keeps hasNested true only alongside a non-null
     * nested_.
     */
    public TextNestedRecord setNested(PushMessages.FlagIntRecord value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNested = true;
      nested_ = value;
      return this;
    }

    public boolean hasNested() { return hasNested; }

    public PushMessages.FlagIntRecord getNested() { return nested_; }

    /**
     * Writes the two strings and then the nested record, skipping each one whose flag is false.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFirst()) {
        output.a(1, getFirst());
      }
      if (hasSecond()) {
        output.a(2, getSecond());
      }
      if (hasNested()) {
        output.a(3, getNested());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    @Override
    public int b() {
      int size = 0;
      if (hasFirst()) {
        size += com.google.protobuf.micro.c
          .b(1, getFirst());
      }
      if (hasSecond()) {
        size += com.google.protobuf.micro.c
          .b(2, getSecond());
      }
      // Reached only when hasNested is true, so the size helper always receives a non-null
      // FlagIntRecord.
      if (hasNested()) {
        size += com.google.protobuf.micro.c
          .b(3, getNested());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    public TextNestedRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setFirst(input.g());
            break;
          }
          case 18: {
            setSecond(input.g());
            break;
          }
          // Creates a new FlagIntRecord for each tag 26, passes it to input.a and stores it,
          // replacing any record read earlier.
          case 26: {
            PushMessages.FlagIntRecord value = new PushMessages.FlagIntRecord();
            input.a(value);
            setNested(value);
            break;
          }
        }
      }
    }

    /**
     * Parses into a new TextNestedRecord; without tag 26 in data, getNested returns null.
     */
    public static TextNestedRecord parseFrom(byte[] data) {
      return (TextNestedRecord) new TextNestedRecord().a(data);
    }
  }

  /**
   * Ten fields mixing ints, six strings and an embedded FlagIntRecord at field 9; field numbers
   * run contiguously from 1, tag 8, to 10, tag 80.
   */
  public static final class MultiFieldRecord extends com.google.protobuf.micro.e {
    // field 1: int
    private boolean hasInt1;
    private int int1_ = 0;

    public MultiFieldRecord setInt1(int value) {
      hasInt1 = true;
      int1_ = value;
      return this;
    }

    public boolean hasInt1() { return hasInt1; }

    public int getInt1() { return int1_; }

    // field 2: string
    private boolean hasStr1;
    private String str1_ = "";

    public MultiFieldRecord setStr1(String value) {
      hasStr1 = true;
      str1_ = value;
      return this;
    }

    public boolean hasStr1() { return hasStr1; }

    public String getStr1() { return str1_; }

    // field 3: string
    private boolean hasStr2;
    private String str2_ = "";

    public MultiFieldRecord setStr2(String value) {
      hasStr2 = true;
      str2_ = value;
      return this;
    }

    public boolean hasStr2() { return hasStr2; }

    public String getStr2() { return str2_; }

    // field 4: string
    private boolean hasStr3;
    private String str3_ = "";

    public MultiFieldRecord setStr3(String value) {
      hasStr3 = true;
      str3_ = value;
      return this;
    }

    public boolean hasStr3() { return hasStr3; }

    public String getStr3() { return str3_; }

    // field 5: int
    private boolean hasInt2;
    private int int2_ = 0;

    public MultiFieldRecord setInt2(int value) {
      hasInt2 = true;
      int2_ = value;
      return this;
    }

    public boolean hasInt2() { return hasInt2; }

    public int getInt2() { return int2_; }

    // field 6: string
    private boolean hasStr4;
    private String str4_ = "";

    public MultiFieldRecord setStr4(String value) {
      hasStr4 = true;
      str4_ = value;
      return this;
    }

    public boolean hasStr4() { return hasStr4; }

    public String getStr4() { return str4_; }

    // field 7: string
    private boolean hasStr5;
    private String str5_ = "";

    public MultiFieldRecord setStr5(String value) {
      hasStr5 = true;
      str5_ = value;
      return this;
    }

    public boolean hasStr5() { return hasStr5; }

    public String getStr5() { return str5_; }

    // field 8: string
    private boolean hasStr6;
    private String str6_ = "";

    public MultiFieldRecord setStr6(String value) {
      hasStr6 = true;
      str6_ = value;
      return this;
    }

    public boolean hasStr6() { return hasStr6; }

    public String getStr6() { return str6_; }

    // field 9: FlagIntRecord
    private boolean hasNested;
    /**
     * null until setNested succeeds; because setNested throws on null, a true hasNested always
     * comes with a non-null value here.
     */
    private PushMessages.FlagIntRecord nested_ = null;

    public MultiFieldRecord setNested(PushMessages.FlagIntRecord value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNested = true;
      nested_ = value;
      return this;
    }

    public boolean hasNested() { return hasNested; }

    public PushMessages.FlagIntRecord getNested() { return nested_; }

    // field 10: int
    private boolean hasInt3;
    private int int3_ = 0;

    public MultiFieldRecord setInt3(int value) {
      hasInt3 = true;
      int3_ = value;
      return this;
    }

    public boolean hasInt3() { return hasInt3; }

    public int getInt3() { return int3_; }

    /**
     * Field 1 is written with output.b while the other int fields, 5 and 10, use output.a. b()
     * pairs field 1 with d(...) and mergeFrom with input.i(), so any change to how field 1 is
     * encoded has to touch all three places together.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasInt1()) {
        output.b(1, getInt1());
      }
      if (hasStr1()) {
        output.a(2, getStr1());
      }
      if (hasStr2()) {
        output.a(3, getStr2());
      }
      if (hasStr3()) {
        output.a(4, getStr3());
      }
      if (hasInt2()) {
        output.a(5, getInt2());
      }
      if (hasStr4()) {
        output.a(6, getStr4());
      }
      if (hasStr5()) {
        output.a(7, getStr5());
      }
      if (hasStr6()) {
        output.a(8, getStr6());
      }
      if (hasNested()) {
        output.a(9, getNested());
      }
      if (hasInt3()) {
        output.a(10, getInt3());
      }
    }

    /**
     * -1 until b() runs; a() relies on the negative value to know it must compute.
     */
    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds one term per present field in the same order as a(output); field 1 uses d(...), the
     * other ints c(...), strings and the nested record b(...).
     */
    @Override
    public int b() {
      int size = 0;
      if (hasInt1()) {
        size += com.google.protobuf.micro.c
          .d(1, getInt1());
      }
      if (hasStr1()) {
        size += com.google.protobuf.micro.c
          .b(2, getStr1());
      }
      if (hasStr2()) {
        size += com.google.protobuf.micro.c
          .b(3, getStr2());
      }
      if (hasStr3()) {
        size += com.google.protobuf.micro.c
          .b(4, getStr3());
      }
      if (hasInt2()) {
        size += com.google.protobuf.micro.c
          .c(5, getInt2());
      }
      if (hasStr4()) {
        size += com.google.protobuf.micro.c
          .b(6, getStr4());
      }
      if (hasStr5()) {
        size += com.google.protobuf.micro.c
          .b(7, getStr5());
      }
      if (hasStr6()) {
        size += com.google.protobuf.micro.c
          .b(8, getStr6());
      }
      if (hasNested()) {
        size += com.google.protobuf.micro.c
          .b(9, getNested());
      }
      if (hasInt3()) {
        size += com.google.protobuf.micro.c
          .c(10, getInt3());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tag 80 is (10 << 3) | 0 and still fits in a single varint byte because it is below 128;
     * field 9 uses tag 74 = (9 << 3) | 2.
     */
    public MultiFieldRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setInt1(input.i());
            break;
          }
          case 18: {
            setStr1(input.g());
            break;
          }
          case 26: {
            setStr2(input.g());
            break;
          }
          case 34: {
            setStr3(input.g());
            break;
          }
          case 40: {
            setInt2(input.e());
            break;
          }
          case 50: {
            setStr4(input.g());
            break;
          }
          case 58: {
            setStr5(input.g());
            break;
          }
          case 66: {
            setStr6(input.g());
            break;
          }
          // Each tag 74 yields a new FlagIntRecord passed to input.a and then stored, so only the
          // last occurrence in the input survives.
          case 74: {
            PushMessages.FlagIntRecord value = new PushMessages.FlagIntRecord();
            input.a(value);
            setNested(value);
            break;
          }
          case 80: {
            setInt3(input.e());
            break;
          }
        }
      }
    }
  }

  /**
   * Eleven fields: ints, a long, six strings, and an int at field 8 whose initial value is 1
   * rather than 0; str4 is the one field here with a clear method.
   */
  public static final class ExtendedRecord extends com.google.protobuf.micro.e {
    // field 1: int
    private boolean hasInt1;
    private int int1_ = 0;

    public ExtendedRecord setInt1(int value) {
      hasInt1 = true;
      int1_ = value;
      return this;
    }

    public boolean hasInt1() { return hasInt1; }

    public int getInt1() { return int1_; }

    // field 2: long
    private boolean hasLong1;
    /**
     * Field 2, tag 16 = (2 << 3) | 0; defaults to 0 and is written only once hasLong1 is true.
     */
    private long long1_ = 0L;

    public ExtendedRecord setLong1(long value) {
      hasLong1 = true;
      long1_ = value;
      return this;
    }

    public boolean hasLong1() { return hasLong1; }

    public long getLong1() { return long1_; }

    // field 3: string
    private boolean hasStr1;
    private String str1_ = "";

    public ExtendedRecord setStr1(String value) {
      hasStr1 = true;
      str1_ = value;
      return this;
    }

    public boolean hasStr1() { return hasStr1; }

    public String getStr1() { return str1_; }

    // field 4: string
    private boolean hasStr2;
    private String str2_ = "";

    public ExtendedRecord setStr2(String value) {
      hasStr2 = true;
      str2_ = value;
      return this;
    }

    public boolean hasStr2() { return hasStr2; }

    public String getStr2() { return str2_; }

    // field 5: string
    private boolean hasStr3;
    private String str3_ = "";

    public ExtendedRecord setStr3(String value) {
      hasStr3 = true;
      str3_ = value;
      return this;
    }

    public boolean hasStr3() { return hasStr3; }

    public String getStr3() { return str3_; }

    // field 6: string
    private boolean hasStr4;
    private String str4_ = "";

    public ExtendedRecord setStr4(String value) {
      hasStr4 = true;
      str4_ = value;
      return this;
    }

    public boolean hasStr4() { return hasStr4; }

    public String getStr4() { return str4_; }

    /**
     * Resets both the flag and the value, so afterwards a(output) skips field 6 and getStr4
     * returns the empty string, as on a new instance; returns this for chaining.
     */
    public ExtendedRecord clearStr4() {
      hasStr4 = false;
      str4_ = "";
      return this;
    }

    // field 7: string
    private boolean hasStr5;
    private String str5_ = "";

    public ExtendedRecord setStr5(String value) {
      hasStr5 = true;
      str5_ = value;
      return this;
    }

    public boolean hasStr5() { return hasStr5; }

    public String getStr5() { return str5_; }

    // field 8: int, defaults to 1
    private boolean hasEnum;
    /**
     * getEnum returns 1 even while hasEnum is false, but that 1 is not written, because a(output)
     * checks the flag, not the value.
     */
    private int enum_ = 1;

    public ExtendedRecord setEnum(int value) {
      hasEnum = true;
      enum_ = value;
      return this;
    }

    public boolean hasEnum() { return hasEnum; }

    public int getEnum() { return enum_; }

    // field 9: int
    private boolean hasInt2;
    private int int2_ = 0;

    public ExtendedRecord setInt2(int value) {
      hasInt2 = true;
      int2_ = value;
      return this;
    }

    public boolean hasInt2() { return hasInt2; }

    public int getInt2() { return int2_; }

    // field 10: int
    private boolean hasInt3;
    private int int3_ = 0;

    public ExtendedRecord setInt3(int value) {
      hasInt3 = true;
      int3_ = value;
      return this;
    }

    public boolean hasInt3() { return hasInt3; }

    public int getInt3() { return int3_; }

    // field 11: string
    private boolean hasStr6;
    private String str6_ = "";

    public ExtendedRecord setStr6(String value) {
      hasStr6 = true;
      str6_ = value;
      return this;
    }

    public boolean hasStr6() { return hasStr6; }

    public String getStr6() { return str6_; }

    /**
     * Field 2 is written with output.b while the other numeric fields use output.a; b() sizes it
     * with d(...) and mergeFrom reads it with input.d(), and these three calls must stay paired.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasInt1()) {
        output.a(1, getInt1());
      }
      if (hasLong1()) {
        output.b(2, getLong1());
      }
      if (hasStr1()) {
        output.a(3, getStr1());
      }
      if (hasStr2()) {
        output.a(4, getStr2());
      }
      if (hasStr3()) {
        output.a(5, getStr3());
      }
      if (hasStr4()) {
        output.a(6, getStr4());
      }
      if (hasStr5()) {
        output.a(7, getStr5());
      }
      if (hasEnum()) {
        output.a(8, getEnum());
      }
      if (hasInt2()) {
        output.a(9, getInt2());
      }
      if (hasInt3()) {
        output.a(10, getInt3());
      }
      if (hasStr6()) {
        output.a(11, getStr6());
      }
    }

    /**
     * Starts at -1 and holds the last total computed by b() for this record.
     */
    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Sums one term per present field across all eleven fields; field 2 uses d(...), the other
     * numeric fields c(...) and the strings b(...).
     */
    @Override
    public int b() {
      int size = 0;
      if (hasInt1()) {
        size += com.google.protobuf.micro.c
          .c(1, getInt1());
      }
      if (hasLong1()) {
        size += com.google.protobuf.micro.c
          .d(2, getLong1());
      }
      if (hasStr1()) {
        size += com.google.protobuf.micro.c
          .b(3, getStr1());
      }
      if (hasStr2()) {
        size += com.google.protobuf.micro.c
          .b(4, getStr2());
      }
      if (hasStr3()) {
        size += com.google.protobuf.micro.c
          .b(5, getStr3());
      }
      if (hasStr4()) {
        size += com.google.protobuf.micro.c
          .b(6, getStr4());
      }
      if (hasStr5()) {
        size += com.google.protobuf.micro.c
          .b(7, getStr5());
      }
      if (hasEnum()) {
        size += com.google.protobuf.micro.c
          .c(8, getEnum());
      }
      if (hasInt2()) {
        size += com.google.protobuf.micro.c
          .c(9, getInt2());
      }
      if (hasInt3()) {
        size += com.google.protobuf.micro.c
          .c(10, getInt3());
      }
      if (hasStr6()) {
        size += com.google.protobuf.micro.c
          .b(11, getStr6());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tag 16 is (2 << 3) | 0 for the long; tags 26 to 58 in steps of 8 cover the strings at fields
     * 3 to 7, tags 64 to 80 the ints at fields 8 to 10, and 90 is (11 << 3) | 2 for str6.
     */
    public ExtendedRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setInt1(input.e());
            break;
          }
          case 16: {
            setLong1(input.d());
            break;
          }
          case 26: {
            setStr1(input.g());
            break;
          }
          case 34: {
            setStr2(input.g());
            break;
          }
          case 42: {
            setStr3(input.g());
            break;
          }
          case 50: {
            setStr4(input.g());
            break;
          }
          case 58: {
            setStr5(input.g());
            break;
          }
          // A value read here replaces the initial 1 and sets hasEnum, even when the value read is
          // itself 1, so it is then written back out.
          case 64: {
            setEnum(input.e());
            break;
          }
          case 72: {
            setInt2(input.e());
            break;
          }
          case 80: {
            setInt3(input.e());
            break;
          }
          case 90: {
            setStr6(input.g());
            break;
          }
        }
      }
    }
  }

  /**
   * The record embedded by NestedPayloadRecord, TextNestedRecord and MultiFieldRecord: a bool at
   * field 1 and three ints at fields 3, 4 and 5, with no field 2 declared.
   */
  public static final class FlagIntRecord extends com.google.protobuf.micro.e {
    // field 1: bool
    private boolean hasFlag;
    private boolean flag_ = false;

    public FlagIntRecord setFlag(boolean value) {
      hasFlag = true;
      flag_ = value;
      return this;
    }

    public boolean hasFlag() { return hasFlag; }

    public boolean getFlag() { return flag_; }

    // field 3: int
    private boolean hasInt1;
    private int int1_ = 0;

    public FlagIntRecord setInt1(int value) {
      hasInt1 = true;
      int1_ = value;
      return this;
    }

    public boolean hasInt1() { return hasInt1; }

    public int getInt1() { return int1_; }

    // field 4: int
    private boolean hasInt2;
    private int int2_ = 0;

    public FlagIntRecord setInt2(int value) {
      hasInt2 = true;
      int2_ = value;
      return this;
    }

    public boolean hasInt2() { return hasInt2; }

    public int getInt2() { return int2_; }

    // field 5: int
    private boolean hasInt3;
    private int int3_ = 0;

    public FlagIntRecord setInt3(int value) {
      hasInt3 = true;
      int3_ = value;
      return this;
    }

    public boolean hasInt3() { return hasInt3; }

    public int getInt3() { return int3_; }

    /**
     * Writes the flag and then the ints at fields 3, 4 and 5, each only when its own flag is set.
     */
    @Override
    public void a(com.google.protobuf.micro.c output) throws IOException {
      if (hasFlag()) {
        output.a(1, getFlag());
      }
      if (hasInt1()) {
        output.a(3, getInt1());
      }
      if (hasInt2()) {
        output.a(4, getInt2());
      }
      if (hasInt3()) {
        output.a(5, getInt3());
      }
    }

    private int cachedSize = -1;
    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }
      return cachedSize;
    }

    /**
     * Adds a bool term for field 1 and a numeric term for each present int, then caches the total.
     */
    @Override
    public int b() {
      int size = 0;
      if (hasFlag()) {
        size += com.google.protobuf.micro.c
          .b(1, getFlag());
      }
      if (hasInt1()) {
        size += com.google.protobuf.micro.c
          .c(3, getInt1());
      }
      if (hasInt2()) {
        size += com.google.protobuf.micro.c
          .c(4, getInt2());
      }
      if (hasInt3()) {
        size += com.google.protobuf.micro.c
          .c(5, getInt3());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.google.protobuf.micro.e a(com.google.protobuf.micro.b input) {
      return mergeFrom(input);
    }

    /**
     * Tags 8, 24, 32 and 40 are fields 1, 3, 4 and 5; a tag 16 for field 2 has no case and goes to
     * the default branch.
     */
    public FlagIntRecord mergeFrom(com.google.protobuf.micro.b input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setFlag(input.f());
            break;
          }
          case 24: {
            setInt1(input.e());
            break;
          }
          case 32: {
            setInt2(input.e());
            break;
          }
          case 40: {
            setInt3(input.e());
            break;
          }
        }
      }
    }

    /**
     * Lets a FlagIntRecord be parsed on its own; when it is embedded, the outer mergeFrom creates
     * the instance itself and does not call this.
     */
    public static FlagIntRecord parseFrom(byte[] data) {
      return (FlagIntRecord) new FlagIntRecord().a(data);
    }
  }
}
