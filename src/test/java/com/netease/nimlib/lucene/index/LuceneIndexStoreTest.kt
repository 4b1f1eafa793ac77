/*
 * Builds a Lucene index store in a temporary folder for account alice, syncs seven records at
 * sequence id 7, and checks searches against them. Matching is expected to ignore case, to treat
 * Chinese text as an ordered phrase, to return a session's hits newest first and to page them.
 * Records whose type is not 65536 are expected to be left out. queryAll is expected to give one
 * record per session, its latest hit, with that session's hit count, newest session first.
 */
package com.netease.nimlib.lucene.index

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.netease.nimlib.SdkContext
import com.netease.nimlib.search.model.NIMIndexRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LuceneIndexStoreTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var store: LuceneIndexStore

    /**
     * Type defaults to 65536, the only type these tests expect searches to find; record 6
     * overrides it with 1.
     */
    private fun record(dataid: Long, session: String, time: Long, content: String, type: Long = 65536) =
        NIMIndexRecord().also {
            it.type = type; it.dataid = dataid; it.id = session; it.time = time; it.content = content
        }

    @Before fun open() {
        SdkContext.setAccount("alice")
        store = LuceneIndexStore(RuntimeEnvironment.getApplication(), folder.root.path)
        store.syncToSeqId(7, listOf(
            record(1, "s1", 100, "Hello there"),
            record(2, "s1", 300, "say hello again"),
            record(3, "s1", 200, "今天天气很好"),
            record(4, "s2", 400, "hello from s2"),
            record(5, "s2", 500, "nothing here"),
            record(6, "s3", 600, "hello other type", type = 1),
            record(7, "s3", 700, "")))
    }

    @After fun close() = store.close()

    @Test fun indexedRecordsAreFoundInASessionAndCountedPerSession() {
        // version reports the sequence id that was passed to syncToSeqId.
        assertEquals(7L, store.version)
        // HEL matches both Hello and hello, and results come newest first: record 2 (time 300)
        // before record 1 (time 100).
        assertEquals(listOf(2L, 1L), store.querySession("HEL", "s1").map { it.dataid })
        assertEquals(listOf("今天天气很好"), store.querySession("天气", "s1").map { it.content })
        assertEquals(2, store.querySessionMatchCount("hello", "s1"))
        // Two hits at one per page make two pages, and the second page holds the older hit, record
        // 1.
        assertEquals(2, store.countPages("hello", "s1", 1))
        assertEquals(listOf(1L), store.querySessionPage("hello", "s1", 2, 1).map { it.dataid })
        // one record (the latest) per session, with the session's hit count
        assertEquals(listOf("s2" to 1, "s1" to 2), store.queryAll("hello", 0).map { it.id to it.count })
    }

    @Test fun phraseKeepsCharacterOrderAndOtherTypesAreNotSearched() {
        // 气天 reverses the characters of 天气 and finds nothing, so the query must match as an
        // ordered phrase, not as separate characters.
        assertTrue(store.querySession("气天", "s1").isEmpty())
        // The word other occurs only in record 6, of type 1, so a count of zero shows that type is
        // not searched.
        assertEquals(0, store.querySessionMatchCount("other", null))
        // Once s1's records are deleted, only s2 remains among the hello matches.
        assertTrue(store.deleteByTypeAndId("s1"))
        assertEquals(listOf("s2"), store.queryAll("hello", 0).map { it.id })
    }
}
