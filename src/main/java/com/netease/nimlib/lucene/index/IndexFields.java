/*
 * Key names under which each record's values are stored and looked up in the index, kept in one
 * place.
 */
package com.netease.nimlib.lucene.index;

/**
 * Lucene索引字段名
 */
final class IndexFields {
    static final String TYPE = "type";
    static final String SUBTYPE = "subtype";
    static final String DATA_ID = "dataid";
    static final String ID = "id";
    static final String TIME = "time";
    static final String CONTENT = "content";
    static final String WORDS = "words";
}
