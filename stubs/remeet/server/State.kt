// Stand-in for the Remeet server: the state it keeps in memory (members, channels, files, votes).
package remeet.server

import java.security.MessageDigest
import java.security.SecureRandom

class State(val seed: Seed) {
    class StoredFile(val bytes: ByteArray, val type: String)

    class Member(val id: String, val ticket: String, val sharedCode: String) {
        val createdAt = System.currentTimeMillis()
        var mobile: String? = null
        var qqCode: String? = null
        var nickname: String? = null
        var headimg: String? = null
        var sex: Int? = null
        var age: Int? = null
        var audio: String? = null
        var audioLength: String? = null
        var sign: String? = null
        var areaName: String? = null
        var location: DoubleArray? = null
        var examResult: String? = null
        val answers = LinkedHashMap<String, String>()
        val stickers = ArrayList<String>()
        val history = ArrayList<String>()
        val friends = LinkedHashMap<String, Long>()
        val moments = ArrayList<Map<String, Any?>>()
        val actions = HashMap<String, Int>()
        val votes = HashMap<String, String>()
        var balanceCents = 0
        var pendingPacket: String? = null
        var boundCode: String? = null
        var shareTaskGiven = false
    }

    /** A voice channel: a match made over the online WebSocket or a call (agora/generateChannelName). */
    class ChannelRec(val name: String, val key: String, val members: List<String>) {
        val createdAt = System.currentTimeMillis()
        val results = HashMap<String, String>()
        var talkTime = 0
    }

    val random = SecureRandom()
    val members = LinkedHashMap<String, Member>()
    val channels = HashMap<String, ChannelRec>()
    val files = HashMap<String, StoredFile>()
    val codes = HashMap<String, Pair<String, Int>>()
    val voteCounts = HashMap<String, IntArray>()
    val resultCounts = HashMap<String, Int>()
    val reports = ArrayList<Map<String, Any?>>()
    val apkMd5: String
    private var counter = 0

    init {
        seed.votes.forEach { voteCounts[it.voteId] = intArrayOf(it.countA, it.countB) }
        seed.stickers.forEach { files["sticker-" + it.name] = StoredFile(Seed.png(it.color), "image/png") }
        seed.treasureBoxes.forEachIndexed { i, box -> files["box-$i.png"] = StoredFile(Seed.png(box.color), "image/png") }
        val apk = Seed.apk(seed.version)
        files[seed.version.apkName] = StoredFile(apk, "application/vnd.android.package-archive")
        apkMd5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
    }

    fun next() = ++counter

    fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun byTicket(ticket: String?) = members.values.firstOrNull { it.ticket == ticket }

    fun newMember(): Member {
        var code: String
        do code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
        while (members.values.any { it.sharedCode == code })
        val member = Member((10001 + members.size).toString(), hex(16), code)
        members[member.id] = member
        return member
    }

    /** Stores bytes under a new name (keeping the extension) and returns the URL that serves them. */
    fun store(prefix: String, filename: String?, type: String?, bytes: ByteArray): String {
        val ext = filename?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() } ?: "bin"
        val name = "$prefix-${next()}-${hex(4)}.$ext"
        files[name] = StoredFile(bytes, type ?: "application/octet-stream")
        return Server.fileUrl(name)
    }

    fun newChannel(a: String, b: String): ChannelRec {
        val channel = ChannelRec("remeet_${a}_${b}_${next()}", hex(8), listOf(a, b))
        channels[channel.name] = channel
        return channel
    }

    fun userInfo(m: Member) = linkedMapOf(
        "id" to m.id, "ticket" to m.ticket, "newMember" to (m.nickname == null),
        "nickname" to m.nickname, "headimg" to m.headimg, "sex" to m.sex, "age" to m.age,
        "audio" to m.audio, "audioLength" to m.audioLength, "sign" to m.sign,
        "sharedCode" to m.sharedCode, "mobile" to m.mobile
    )

    /** The member as `common.User` JSON (a card seen by others). */
    fun card(m: Member) = linkedMapOf<String, Any?>(
        "memberId" to m.id, "age" to (m.age ?: 0), "nickname" to (m.nickname ?: ""), "headimg" to (m.headimg ?: ""),
        "areaName" to m.areaName, "sign" to m.sign, "audio" to m.audio, "audioLength" to m.audioLength,
        "sex" to (m.sex ?: 0).toString(), "examResult" to m.examResult, "sharedCode" to m.sharedCode,
        "askAnswerList" to seed.quickQuestions.filter { m.answers[it.id] != null }
            .map { mapOf("askContent" to it.content, "answerContent" to m.answers[it.id]) }
    )
}
