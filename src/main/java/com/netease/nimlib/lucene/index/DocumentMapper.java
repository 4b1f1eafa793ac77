package com.netease.nimlib.lucene.index;

import com.netease.nimlib.search.model.NIMIndexRecord;

import java.util.ArrayList;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.util.BytesRef;

/**
 * Document映射帮助类
 */

public final class DocumentMapper {

    /**
     * Field type for exact-match keys: it indexes document ids only (no frequencies or positions),
     * is not tokenized, and is stored so the value can be read back.
     */
    private static final FieldType keyFieldType = new FieldType();

    static {
        keyFieldType.setIndexOptions(IndexOptions.DOCS); // only docs
        keyFieldType.setTokenized(false); // not token
        keyFieldType.setStored(true); // stored
    }

    /**
     * Group variant: count carries the group's total hits and no ScoreDoc is kept, so such a
     * record cannot serve as a searchAfter cursor.
     */
    public static final NIMIndexRecord toRecordWithCount(Document document, int count) {
        return buildRecord(document, count, null);
    }

    /**
     * Long.parseLong throws NumberFormatException when a stored field is missing, so every
     * document read here must carry TYPE, SUBTYPE, DATA_ID and TIME.
     */
    private static final NIMIndexRecord buildRecord(Document document, int count, ScoreDoc doc) {
        NIMIndexRecord record = new NIMIndexRecord();
        record.type = Long.parseLong(document.get(IndexFields.TYPE));
        record.subtype = Long.parseLong(document.get(IndexFields.SUBTYPE));
        record.dataid = Long.parseLong(document.get(IndexFields.DATA_ID));
        record.id = document.get(IndexFields.ID);
        record.time = Long.parseLong(document.get(IndexFields.TIME));
        record.content = document.get(IndexFields.CONTENT);
        record.count = count;
        record.doc = doc;

        return record;
    }

    /**
     * Hit variant: count is fixed at 1 and the ScoreDoc is kept, so LuceneIndexStore can pass it
     * back as the cursor for the next page.
     */
    public static final NIMIndexRecord toRecordFromHit(Document document, ScoreDoc doc) {
        return buildRecord(document, 1, doc);
    }

    public static final Document toDocument(NIMIndexRecord record) {
        Document document = new Document();

        // TYPE and DATA_ID are written as decimal strings, so TermQuery values built with
        // Long.toString match them exactly; SUBTYPE is only stored and cannot be searched.
        Field type = new Field(IndexFields.TYPE, Long.valueOf(record.type).toString(), keyFieldType);
        StoredField subtype = new StoredField(IndexFields.SUBTYPE, record.subtype);
        Field dataid = new Field(IndexFields.DATA_ID, Long.valueOf(record.dataid).toString(), keyFieldType);
        Field sessionId = new Field(IndexFields.ID, record.id, keyFieldType);
        // ID is indexed twice: as an exact key for session filters and deletes, and as sorted doc
        // values that grouping by session reads; getBytes uses the platform charset.
        SortedDocValuesField sorted = new SortedDocValuesField(IndexFields.ID, new BytesRef(record.id.getBytes()));
        StoredField time = new StoredField(IndexFields.TIME, record.time);
        // TIME is stored for read-back and also written as numeric doc values, which the
        // descending time sort uses.
        NumericDocValuesField timeDoc = new NumericDocValuesField(IndexFields.TIME, record.time);
        // WORDS is indexed but not stored, and it is the only field that keyword queries search.
        TextField words = new TextField(IndexFields.WORDS, tokenize(record), Field.Store.NO);
        StoredField content = new StoredField(IndexFields.CONTENT, record.content);

        document.add(type);
        document.add(subtype);
        document.add(dataid);
        document.add(sessionId);
        document.add(sorted);
        document.add(time);
        document.add(timeDoc);
        document.add(words);
        document.add(content);

        return document;
    }

    private static final String tokenize(NIMIndexRecord record) {
        ArrayList<String> keyPoints = com.netease.nimlib.search.analysis.text.Segmenter.INSTANCE.segment(record.content, true);

        StringBuilder builder = new StringBuilder();
        for (String s : keyPoints) {
            builder.append(s).append(" ");
        }
        
        // Each segment is followed by a space and trim drops the last one, e.g. segments [a, b]
        // give "a b", which the whitespace analyzer splits back into the same tokens.
        return builder.toString().trim();
    }
}
