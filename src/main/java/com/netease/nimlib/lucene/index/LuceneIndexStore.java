/*
 * Owns one on-disk Lucene index of message records. It holds a single IndexWriter, a
 * TrackingIndexWriter wrapper used for adds and deletes, and a SearcherManager opened on that
 * writer for near-real-time reads. Every write path ends with commitIndex. The last synced
 * sequence id is kept in per-account SharedPreferences. Each query builds its filter with
 * buildQuery, acquires a searcher, sorts newest first, maps hits through DocumentMapper and
 * releases the searcher in finally.
 */
package com.netease.nimlib.lucene.index;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TrackingIndexWriter;
import org.apache.lucene.portmobile.file.Paths;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.ReferenceManager;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.grouping.GroupDocs;
import org.apache.lucene.search.grouping.GroupingSearch;
import org.apache.lucene.store.FSDirectory;

/**
 *
 * Lucene索引存储实现，提供Lucene索引的建立和查询
 */

public final class LuceneIndexStore {

    private final Context context;

    private final String indexPath;

    private final String logTag = "LuceneIndex";

    /**
     * SharedPreferences key holding the last synced sequence id.
     */
    private final String versionKey = "VERSION";

    private IndexWriter indexWriter;

    /**
     * Adds and deletes go through this wrapper, while commits and close go to indexWriter
     * directly.
     */
    private TrackingIndexWriter trackingWriter;

    /**
     * Every acquire must be paired with a release, which each query method does in its finally
     * block.
     */
    private ReferenceManager<IndexSearcher> searcherManager;

    private FSDirectory directory;

    /**
     * Group count used by queryAll when the caller passes a limit of 0 or less.
     */
    private final int defaultLimit = 1000;

    /**
     * Hit cap for querySession, and the page size used when a caller passes a pageSize of 0 or
     * less.
     */
    private final int maxHits = 10000;

    public LuceneIndexStore(Context context, String indexPath) {
        this.context = context;
        this.indexPath = indexPath;

        try {
            // 索引存储
            directory = FSDirectory.open(Paths.get(this.indexPath));

            // IndexWriter
            IndexWriterConfig config = new IndexWriterConfig(new WhitespaceAnalyzer());
            // The search manager built next uses applyAllDeletes set to true, so refreshed
            // searchers do not return deleted documents.
            indexWriter = new IndexWriter(directory, config);
            trackingWriter = new TrackingIndexWriter(indexWriter);

            // 搜索管理器的读
            searcherManager = new SearcherManager(indexWriter,
                    true,
                    new SearcherFactory());

            NimLog.info(logTag, "open lucene index success, path=" + this.indexPath);
        } catch (Throwable throwable) {
            // Open failures are only logged, so the writer, wrapper or search manager can be left
            // null.
            throwable.printStackTrace();
            NimLog.error(logTag, "open lucene index error, e=" + throwable.getMessage(), throwable);
        }
    }

    /**
     * Returns null when topDocs is null and an empty list when there are no hits; each record
     * keeps its ScoreDoc.
     */
    private static List<NIMIndexRecord> toRecords(TopDocs topDocs, IndexSearcher searcher) throws IOException {
        List<NIMIndexRecord> records = null;
        if (topDocs != null) {
            records = new ArrayList<>(topDocs.scoreDocs.length);
            for (ScoreDoc doc : topDocs.scoreDocs) {
                NIMIndexRecord record = DocumentMapper.toRecordFromHit(searcher.doc(doc.doc), doc);
                records.add(record);
            }
        }

        return records;
    }

    /**
     * 是否支持Lucene索引（API 14及以上）
     */
    public static boolean isSupported() {
        // ICE_CREAM_SANDWICH is API level 14.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Null or empty input returns true without touching the index. Records that are null or have
     * empty content are skipped. An IOException stops the loop partway, and the documents already
     * added are still committed by the finally block.
     */
    private boolean addRecords(Collection<NIMIndexRecord> list) {
        boolean result = true;

        if (list != null && !list.isEmpty()) {
            try {
                for (NIMIndexRecord record : list) {
                    boolean available = (record != null && !TextUtils.isEmpty(record.content));
                    if (available) {
                        trackingWriter.addDocument(DocumentMapper.toDocument(record));
                    }
                }
            } catch (IOException e) {
                result = false;
                NimLog.error(logTag, "insert index error, e=" + e.getMessage(), e);
            } finally {
                commitIndex();
            }
        }

        return result;
    }

    /**
     * apply() writes to disk asynchronously, but getVersion in this process sees the new value at
     * once.
     */
    private void saveVersion(long seqId) {
        SharedPreferences sharedPref = getPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(versionKey, seqId);
        editor.apply();
    }

    /**
     * Every clause must hold: an optional session ID filter, the TYPE filter, and one MUST clause
     * per keyword. FILTER clauses restrict matches without scoring. queryText must not be null
     * because it is trimmed.
     */
    private static BooleanQuery buildQuery(String queryText, String sessionId) throws ParseException {
        String text = queryText.trim();

        BooleanQuery.Builder builder = new BooleanQuery.Builder();

        // 1、按会话过滤
        if (sessionId != null) {
            TermQuery sessionQuery = new TermQuery(new Term(IndexFields.ID, sessionId));
            builder.add(sessionQuery, BooleanClause.Occur.FILTER);
        }

        // 2、查询type = 65536
        TermQuery typeQuery = new TermQuery(new Term(IndexFields.TYPE, Long.valueOf(65536).toString()));
        builder.add(typeQuery, BooleanClause.Occur.FILTER);

        // 3、查询关键词
        ArrayList<Pair<String, Boolean>> keyPoints = com.netease.nimlib.search.analysis.text.Segmenter.INSTANCE.parseKeywords(text);
        for (Pair<String, Boolean> pair : keyPoints) {
            // A pair flagged true becomes an exact phrase of single-character tokens with slop 0,
            // e.g. a three-character value matches only where those three tokens appear adjacent
            // and in order. Any other pair becomes a prefix match on a single token.
            if (pair.second) {
                PhraseQuery.Builder phraseBuilder = new PhraseQuery.Builder();

                String value = pair.first;
                phraseBuilder.setSlop(0);
                for (int i = 0; i < value.length(); i++) {
                    phraseBuilder.add(new Term(IndexFields.WORDS, "" + value.charAt(i)));
                }

                builder.add(phraseBuilder.build(), BooleanClause.Occur.MUST);
            } else {
                PrefixQuery query = new PrefixQuery(new Term(IndexFields.WORDS, pair.first));
                builder.add(query, BooleanClause.Occur.MUST);
            }
        }

        return builder.build();
    }

    /**
     * Commit errors of every kind are logged and swallowed, so callers' return values do not show
     * a failed commit.
     */
    private void commitIndex() {
        try {
            indexWriter.commit();
        } catch (IOException e) {
            e.printStackTrace();
            NimLog.error(logTag, "IndexWriter commit IOException, e=" + e.getMessage(), e);
        } catch (Throwable e) {
            e.printStackTrace();
            NimLog.error(logTag, "IndexWriter commit error, e=" + e.getMessage(), e);
        }
    }

    /**
     * maybeRefresh picks up writer changes made since the last refresh before the searcher is
     * acquired; on IOException this returns null.
     */
    private IndexSearcher acquireSearcher() {
        IndexSearcher searcher = null;
        try {
            searcherManager.maybeRefresh();
            searcher = searcherManager.acquire();
        } catch (IOException e) {
            NimLog.error(logTag, "getSearcher error, e=" + e.getMessage(), e);
        }

        if (searcher == null) {
            NimLog.warn(logTag, "getSearcher return null");
        }
        return searcher;
    }

    private SharedPreferences getPreferences() {
        // One preferences file per upper-cased account and type, so SdkContext.getAccount() must
        // not be null here.
        String name = "LUCENE_" + SdkContext.getAccount().toUpperCase() + "_" + 65536;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Sort createSort() {
        // reverse set to true orders hits newest TIME first.
        SortField timeSorted = new SortField(IndexFields.TIME, SortField.Type.LONG, true);
        return new Sort(timeSorted);
    }

    /**
     * Ceiling division of the match count, where pageSize 0 or less means a single page. E.g. 25
     * matches with pageSize 10: 25 % 10 is 5, so 25 / 10 + 1 gives 3 pages. Zero matches give 0
     * pages.
     */
    public final synchronized int countPages(final String keyword, String sessionId, int pageSize) {
        if (pageSize <= 0) {
            pageSize = Integer.MAX_VALUE;
        }

        int count = querySessionMatchCount(keyword, sessionId);

        return count % pageSize == 0 ? (count / pageSize) : (count / pageSize + 1);
    }

    /**
     * Groups matches by session ID, ordered by each group's newest hit, and returns at most max
     * groups. Each group yields only its newest document, with count set to the group's total
     * hits.
     */
    public final synchronized List<NIMIndexRecord> queryAll(final String keyword, final int limit) {
        List<NIMIndexRecord> records = new ArrayList<>();

        int max = limit <= 0 ? defaultLimit : limit;

        Sort sort = createSort();

        GroupingSearch groupingSearch = new GroupingSearch(IndexFields.ID);
        groupingSearch.setGroupSort(sort);
        groupingSearch.setSortWithinGroup(sort);
        groupingSearch.setGroupDocsLimit(1);
        groupingSearch.setFillSortFields(true);
        // Up to 16 MB of the first pass is cached so the second pass can replay it; true also
        // caches scores.
        groupingSearch.setCachingInMB(16.0, true);
        groupingSearch.setIncludeScores(false);
        groupingSearch.setIncludeMaxScore(false);

        IndexSearcher searcher = acquireSearcher();

        try {
            NimLog.info(logTag, "queryAll keyword=" + keyword);

            BooleanQuery query = buildQuery(keyword, null);
            GroupDocs[] groups = groupingSearch.search(searcher, query, 0, max).groups;
            for (GroupDocs docs : groups) {
                ScoreDoc[] scoreDocs = docs.scoreDocs;
                for (ScoreDoc doc : scoreDocs) {
                    NIMIndexRecord record = DocumentMapper.toRecordWithCount(searcher.doc(doc.doc), docs.totalHits);
                    records.add(record);
                }
            }
        } catch (ParseException e) {
            // On parse or IO errors, the list gathered so far is returned, possibly empty but not
            // null.
            NimLog.error(logTag, "queryAll parse error, keyword=" + keyword + ", e=" + e.getMessage(), e);
        } catch (IOException e) {
            NimLog.error(logTag, "queryAll error, keyword=" + keyword + ", e=" + e.getMessage(), e);
        } finally {
            try {
                searcherManager.release(searcher);
            } catch (IOException e) {
                NimLog.error(logTag, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * Returns up to maxHits hits, newest first, in the session, or in all sessions when sessionId
     * is null. Each record keeps its ScoreDoc. Returns null on error.
     */
    public final synchronized List<NIMIndexRecord> querySession(final String keyword, String sessionId) {
        List<NIMIndexRecord> records = null;

        IndexSearcher searcher = acquireSearcher();

        try {
            NimLog.info(logTag, "querySession keyword=" + keyword);

            BooleanQuery query = buildQuery(keyword, sessionId);
            // The two false flags skip computing document scores and the max score.
            TopDocs docs = searcher.search(query, maxHits, createSort(), false, false);

            // The initial capacity is the total match count, which can exceed the maxHits actually
            // returned.
            records = new ArrayList<>(docs.totalHits);

            ScoreDoc[] scoreDocs = docs.scoreDocs;
            for (ScoreDoc doc : scoreDocs) {
                NIMIndexRecord record = DocumentMapper.toRecordFromHit(searcher.doc(doc.doc), doc);
                records.add(record);
            }
        } catch (ParseException e1) {
            NimLog.error(logTag, "querySession parse error", e1);
        } catch (IOException e1) {
            NimLog.error(logTag, "querySession error", e1);
        } finally {
            try {
                searcherManager.release(searcher);
            } catch (IOException e) {
                NimLog.error(logTag, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * Pages start at 1. The query is first run for all hits on earlier pages, and the last of them
     * becomes the cursor. E.g. page 3 with pageSize 20 fetches 40 hits, the 40th becomes the
     * cursor, and searchAfter returns hits 41 to 60.
     */
    public final synchronized List<NIMIndexRecord> querySessionPage(final String keyword, String sessionId, int page, int pageSize) {
        List<NIMIndexRecord> records = null;

        if (page <= 0) {
            page = 1;
        }

        if (pageSize <= 0) {
            pageSize = maxHits;
        }

        Sort sort = createSort();

        IndexSearcher searcher = acquireSearcher();
        try {
            NimLog.info(logTag, "querySessionPage keyword=" + keyword + ", pageIndex=" + page + ", pageSize=" + pageSize);

            BooleanQuery query = buildQuery(keyword, sessionId);

            ScoreDoc after = null;

            // 过滤页
            if (page > 1) {
                int total = (page - 1) * pageSize;
                TopDocs topDocs = searcher.search(query, total, sort, false, false);

                // Clamping keeps total - 1 inside scoreDocs; if fewer hits exist than the skipped
                // range, the cursor is the last hit and the page comes back empty.
                if (total > topDocs.totalHits) {
                    total = topDocs.totalHits;
                }

                if (total > 0) {
                    after = topDocs.scoreDocs[total - 1];
                }
            }

            // 目标页
            TopDocs docs = searcher.searchAfter(after, query, pageSize, sort, false, false);
            records = toRecords(docs, searcher);
        } catch (ParseException e1) {
            NimLog.error(logTag, "querySessionPage parse error", e1);
        } catch (IOException e1) {
            NimLog.error(logTag, "querySessionPage error", e1);
        } finally {
            try {
                searcherManager.release(searcher);
            } catch (IOException e) {
                NimLog.error(logTag, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * Continues after lastRecord.doc, the ScoreDoc set by querySession or an earlier page. A null
     * record, or one without a ScoreDoc such as those from queryAll, starts from the first hit.
     * The cursor only makes sense with the same query and sort.
     */
    public final synchronized List<NIMIndexRecord> querySessionNextPage(final String keyword, String sessionId, NIMIndexRecord lastRecord, int pageSize) {
        List<NIMIndexRecord> records = null;

        if (pageSize <= 0) {
            pageSize = maxHits;
        }

        Sort sort = createSort();

        ScoreDoc after = null;
        if (lastRecord != null && lastRecord.doc != null) {
            after = (ScoreDoc) lastRecord.doc;
        }

        IndexSearcher searcher = acquireSearcher();
        try {
            NimLog.info(logTag, "querySessionNextPage keyword=" + keyword);

            BooleanQuery query = buildQuery(keyword, sessionId);

            TopDocs docs = searcher.searchAfter(after, query, pageSize, sort, false, false);
            records = toRecords(docs, searcher);
        } catch (ParseException e1) {
            e1.printStackTrace();
            NimLog.error(logTag, "querySessionNextPage parse error", e1);
        } catch (IOException e1) {
            e1.printStackTrace();
            NimLog.error(logTag, "querySessionNextPage error", e1);
        } finally {
            try {
                searcherManager.release(searcher);
            } catch (IOException e) {
                NimLog.error(logTag, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * Deletes every document whose DATA_ID and TYPE both match, then commits whether or not the
     * delete failed.
     */
    public final boolean deleteByTypeAndDataid(long dataid) {
        boolean result = true;

        try {
            // dataid
            TermQuery dataidQuery = new TermQuery(new Term(IndexFields.DATA_ID, Long.valueOf(dataid).toString()));

            // type
            TermQuery typeQuery = new TermQuery(new Term(IndexFields.TYPE, Long.valueOf(65536).toString()));

            // BooleanQuery
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            builder.add(dataidQuery, BooleanClause.Occur.MUST);
            builder.add(typeQuery, BooleanClause.Occur.MUST);
            BooleanQuery query = builder.build();

            trackingWriter.deleteDocuments(query);
        } catch (IOException e) {
            result = false;
            NimLog.error(logTag, "delete (type,dataid) error, e=" + e.getMessage(), e);
        } finally {
            commitIndex();
        }

        if (result) {
            NimLog.debug(logTag, "delete (type,dataid) success");
        }

        return result;
    }

    /**
     * Saves seqId as the version only after the records are added and committed without an
     * IOException. A null or empty list returns true and leaves the version unchanged.
     */
    public final boolean syncToSeqId(long seqId, List<NIMIndexRecord> records) {
        boolean result = true;

        if (records != null && !records.isEmpty()) {
            result = addRecords(records);
            if (result) {
                saveVersion(seqId);
            } else {
                NimLog.warn(logTag, "sync to seqId " + seqId + " failed");
            }
        }

        return result;
    }

    /**
     * Deletes all documents of the given session ID with the fixed TYPE, then commits.
     */
    public final boolean deleteByTypeAndId(String id) {
        boolean result = true;

        try {
            // id
            TermQuery idQuery = new TermQuery(new Term(IndexFields.ID, id));

            // type
            TermQuery typeQuery = new TermQuery(new Term(IndexFields.TYPE, Long.valueOf(65536).toString()));

            // BooleanQuery
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            builder.add(idQuery, BooleanClause.Occur.MUST);
            builder.add(typeQuery, BooleanClause.Occur.MUST);
            BooleanQuery query = builder.build();

            trackingWriter.deleteDocuments(query);
        } catch (IOException e) {
            result = false;
            NimLog.error(logTag, "delete (type,id) error, e=" + e.getMessage(), e);
        } finally {
            commitIndex();
        }

        if (result) {
            NimLog.debug(logTag, "delete (type,id) success");
        }

        return result;
    }

    /**
     * totalHits counts every match, not just the hits collected. Returns 0 on parse or IO errors.
     */
    public final synchronized int querySessionMatchCount(final String keyword, String sessionId) {
        int count = 0;

        IndexSearcher searcher = acquireSearcher();
        try {
            BooleanQuery query = buildQuery(keyword, sessionId);
            TopDocs docs = searcher.search(query, Integer.MAX_VALUE);
            count = docs.totalHits;
            Log.i(logTag, "total match count=" + docs.totalHits);
        } catch (ParseException e1) {
            e1.printStackTrace();
            NimLog.error(logTag, "querySessionMatchCount parse error", e1);
        } catch (IOException e1) {
            NimLog.error(logTag, "querySessionMatchCount error", e1);
        } finally {
            try {
                searcherManager.release(searcher);
            } catch (IOException e) {
                NimLog.error(logTag, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return count;
    }

    /**
     * Pending changes are committed before the writer closes. The directory is closed before the
     * search manager. A failure at any step skips the later ones and is only logged.
     */
    public final void close() {
        try {
            indexWriter.commit();
            indexWriter.close();
            directory.close();
            searcherManager.close();

            NimLog.info(logTag, "close lucene index success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            NimLog.error(logTag, "close lucene index error, e=" + throwable.getMessage(), throwable);
        }
    }

    /**
     * Last sequence id saved by syncToSeqId, or 0 if none has been saved or after deleteByType or
     * deleteAll.
     */
    public final long getVersion() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(versionKey, 0);
    }

    /**
     * Removes all documents with the fixed TYPE and resets the saved version to 0 before the
     * commit.
     */
    public final boolean deleteByType() {
        boolean result = true;

        try {
            // type
            Term typeTerm = new Term(IndexFields.TYPE, Long.valueOf(65536).toString());

            trackingWriter.deleteDocuments(typeTerm);

            saveVersion(0);
        } catch (IOException e) {
            result = false;
            NimLog.error(logTag, "delete (type) error, e=" + e.getMessage(), e);
        } finally {
            commitIndex();
        }

        if (result) {
            NimLog.debug(logTag, "delete (type) success");
        }

        return result;
    }

    /**
     * Clears the whole index, not just one type, and resets the saved version to 0.
     */
    public final boolean deleteAll() {
        boolean result = true;

        try {
            trackingWriter.deleteAll();
            saveVersion(0);
        } catch (IOException e) {
            result = false;
            NimLog.error(logTag, "delete all error, e=" + e.getMessage(), e);
        } finally {
            commitIndex();
        }

        if (result) {
            NimLog.debug(logTag, "delete all success");
        }

        return result;
    }
}
