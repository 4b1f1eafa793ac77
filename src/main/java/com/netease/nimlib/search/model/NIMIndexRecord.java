package com.netease.nimlib.search.model;

/**
 * 索引记录：type/subtype 区分业务，dataid 为消息序号，id 为会话，content 为被检索的文本；
 * 查询结果中 count 为命中数，doc 为 Lucene 命中（翻页用）。
 */
public class NIMIndexRecord {
    public long type;
    public long subtype;
    public long dataid;
    public String id;
    public long time;
    public String content;
    public int count;
    public Object doc;
}
