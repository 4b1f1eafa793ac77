// Stand-in for the Remeet server: the REST API under /remeet/api/ (every endpoint of network/Service.kt).
// Answers {code:"000000",message,data}; a refusal has another code and says why in message.
package remeet.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import remeet.server.State.Member

internal object Rest {
    private class Refused(val code: String, message: String) : Exception(message)

    private fun refuse(message: String, code: String = "100001"): Nothing = throw Refused(code, message)

    class Part(val filename: String?, val type: String?, val bytes: ByteArray)

    /** The request's parameters, from a JSON, form or multipart body. */
    private class Req(request: RecordedRequest) {
        val ticket: String? = request.getHeader("ticket")
        private val type = request.getHeader("Content-Type") ?: ""
        private val body = request.body.readByteArray()
        val json: JsonObject? = if (type.startsWith("application/json") && body.isNotEmpty())
            JsonParser().parse(String(body, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject else null
        private val form: Map<String, String> = if (!type.startsWith("application/x-www-form-urlencoded")) emptyMap()
            else String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        val parts: Map<String, Part> = if (type.startsWith("multipart/")) multipart(type, body) else emptyMap()

        fun str(name: String): String? = form[name]
            ?: json?.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: parts[name]?.let { String(it.bytes, Charsets.UTF_8) }

        fun text(name: String) = str(name)?.trim().orEmpty()

        fun int(name: String): Int = str(name)?.trim()?.toIntOrNull() ?: refuse("参数 $name 有误")

        fun file(name: String) = parts[name] ?: refuse("请选择文件")

        private fun multipart(type: String, body: ByteArray): Map<String, Part> {
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyMap()
            val text = String(body, Charsets.ISO_8859_1)
            val delim = "--$boundary"
            val parts = LinkedHashMap<String, Part>()
            var i = text.indexOf(delim)
            while (i >= 0 && !text.startsWith("--", i + delim.length)) {
                val end = text.indexOf("\r\n$delim", i)
                if (end < 0) break
                val part = text.substring(i + delim.length + 2, end)
                val head = part.substringBefore("\r\n\r\n")
                val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
                val name = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (name != null) parts[name] = Part(
                    Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    head.lines().firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim(),
                    part.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                i = end + 2
            }
            return parts
        }
    }

    fun handle(path: String, request: RecordedRequest): MockResponse {
        val (code, message, data) = try {
            Triple("000000", "请求成功", answer(path, Req(request)))
        } catch (e: Refused) {
            Triple(e.code, e.message, null)
        } catch (e: RuntimeException) {
            Triple("100001", "请求有误：$e", null)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(Server.gson.toJson(linkedMapOf("code" to code, "message" to message, "data" to data)))
    }

    private val state get() = Server.state
    private val seed get() = Server.seed

    private fun money(cents: Int) = String.format(Locale.US, "%.2f", cents / 100.0)

    private fun cents(amount: String) = Math.round(amount.toDouble() * 100).toInt()

    private fun fraction(part: Int, all: Int) = String.format(Locale.US, "%.2f", if (all == 0) 0.0 else part.toDouble() / all)

    private fun other(id: String) = state.members[id] ?: refuse("用户不存在")

    private fun channelOf(me: Member, name: String, key: String) =
        state.channels[name]?.takeIf { it.key == key && me.id in it.members } ?: refuse("会话不存在")

    private fun answer(path: String, req: Req): Any? {
        when (path) {
            "verifycode/send" -> {
                val mobile = req.text("mobile")
                if (!mobile.matches(Regex("\\d{11}|\\d{15}"))) refuse("请输入正确的手机号")
                val code = (100000 + state.random.nextInt(900000)).toString()
                val type = if (state.byTicket(req.ticket) != null) 1 else 0
                state.codes[mobile] = code to type
                return mapOf("verifyType" to type, "verifyCode" to code)
            }
            "verifycode/check" -> {
                val mobile = req.text("mobile")
                val sent = state.codes[mobile] ?: refuse("请先获取验证码")
                if (sent.first != req.text("verifyCode")) refuse("验证码错误")
                val owner = state.members.values.firstOrNull { it.mobile == mobile }
                val member = if (req.int("verifyType") == 1) {
                    val me = state.byTicket(req.ticket) ?: refuse("请先登录", "100002")
                    if (owner != null && owner !== me) refuse("该手机号已绑定其他账号")
                    me.apply { this.mobile = mobile }
                } else owner ?: state.newMember().apply { this.mobile = mobile }
                state.codes.remove(mobile)
                return state.userInfo(member)
            }
            "member/qqlogin" -> {
                val qqCode = req.text("qqCode")
                if (qqCode.isEmpty()) refuse("QQ登录失败")
                val member = state.members.values.firstOrNull { it.qqCode == qqCode }
                    ?: state.newMember().apply { this.qqCode = qqCode }
                if (member.headimg == null && req.text("headimg").isNotEmpty()) member.headimg = req.text("headimg")
                return state.userInfo(member)
            }
            "background/queryConfig" -> return mapOf("list" to seed.config.map { mapOf("key" to it.key, "value" to it.value) })
            "client/checkupdate" -> {
                val version = seed.version
                return linkedMapOf(
                    "needUpdate" to if (version.versionCode > req.int("versionId")) 1 else 0,
                    "updateUrl" to Server.fileUrl(version.apkName), "versionId" to version.versionCode, "versionName" to version.versionName,
                    "platformId" to req.text("platformId"), "md5" to state.apkMd5, "updateContent" to version.updateContent,
                    "needUpdate3G" to version.needUpdate3G
                )
            }
        }
        val me = state.byTicket(req.ticket) ?: refuse("请先登录", "100002")
        when (path) {
            "member/home" -> return state.userInfo(me)
            "member/getInfo" -> return state.card(other(req.text("memberId")))
            "member/registInfoUpdate" -> {
                val age = req.int("age")
                val sex = req.int("sex")
                val nickname = req.text("nickname")
                if (nickname.isEmpty()) refuse("请输入昵称")
                if (sex != 0 && sex != 1) refuse("性别有误")
                if (age !in 1..150) refuse("年龄有误")
                me.age = age; me.sex = sex; me.nickname = nickname
            }
            "member/modifyHeadImg" -> req.file("file").let { me.headimg = state.store("head", it.filename, it.type, it.bytes) }
            "member/modifyAudio" -> {
                val length = req.int("length")
                if (length < 0) refuse("语音时长有误")
                val file = req.file("file")
                me.audio = state.store("voice", file.filename, file.type, file.bytes)
                me.audioLength = length.toString()
            }
            "member/savePersonalLabel" -> {
                val label = req.text("personalLabel")
                if (label.isEmpty()) refuse("个性签名不能为空")
                if (label.length > 1500) refuse("最多只能输入 1500 个字")
                me.sign = label
            }
            "member/getTopic" -> {
                val start = req.int("page.startIndex").coerceAtLeast(0)
                val size = req.int("page.numPerPage").coerceAtLeast(0)
                return mapOf("list" to seed.topics.drop(start).take(size)
                    .map { mapOf("id" to it.id, "topicName" to it.content, "sysFlag" to 1) })
            }
            "member/saveMoment" -> {
                val text = req.text("momentText")
                val image = req.text("momentImage01Url")
                if (text.isEmpty() && image.isEmpty()) refuse("请填写内容")
                me.moments.add(0, linkedMapOf("memberId" to me.id, "momentText" to text,
                    "timestamp" to System.currentTimeMillis().toString(),
                    "momentImageList" to (if (image.isEmpty()) emptyList() else listOf(mapOf("url" to image)))))
            }
            "member/queryMoment" -> return mapOf("list" to other(req.text("memberId")).moments)
            "me/queryAskAnswerList" -> return mapOf("list" to seed.quickQuestions.map {
                mapOf("askAnswerId" to it.id, "askContent" to it.content, "answerContent" to (me.answers[it.id] ?: ""))
            })
            "me/saveAskAnswerList" -> {
                val list = req.json?.getAsJsonArray("list")?.map { it.asJsonObject } ?: refuse("参数 list 有误")
                val answers = list.map { item ->
                    val id = item.get("askAnswerId")?.asString
                    if (seed.quickQuestions.none { it.id == id }) refuse("问题不存在")
                    val answer = item.get("answerContent")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                    if (answer.isEmpty()) refuse("请填写所有问题的答案")
                    id!! to answer
                }
                me.answers.putAll(answers)
            }
            "exam/queryExam" -> return mapOf("examKey" to seed.exam.examKey, "examSubjectList" to seed.exam.subjects.map { subject ->
                val all = subject.options.sumOf { it.count }
                mapOf("subjectTitle" to subject.title, "subjectContent" to subject.content, "subjectOptionList" to subject.options.map {
                    mapOf("optionContent" to it.content, "optionDisplay" to it.display, "optionValue" to it.value,
                        "optionPercentageDistribution" to fraction(it.count, all))
                })
            })
            "exam/submitExam" -> {
                val exam = seed.exam
                if (req.text("examKey") != exam.examKey) refuse("测试不存在")
                val values = req.text("resultValues")
                if (values.length != exam.subjects.size) refuse("请回答所有题目")
                val chosen = exam.subjects.mapIndexed { i, subject -> subject.options.firstOrNull { it.value == values[i].toString() } ?: refuse("答案有误") }
                chosen.forEach { it.count++ }
                val result = exam.results.maxByOrNull { examResult -> values.count { it.toString() == examResult.key } }!!
                state.resultCounts[result.key] = (state.resultCounts[result.key] ?: 0) + 1
                me.examResult = result.title
                return mapOf("resultTitle" to result.title, "resultContent" to result.content,
                    "allPeoplePercentage" to fraction(state.resultCounts[result.key]!!, state.resultCounts.values.sum()))
            }
            "match/getStickers" -> return mapOf("matchStickerList" to
                (me.stickers + seed.stickers.map { Server.fileUrl("sticker-" + it.name) }).map { mapOf("url" to it) })
            "match/saveSticker" -> {
                val url = req.text("url")
                if (url.isEmpty()) refuse("表情地址为空")
                me.stickers.remove(url)
                me.stickers.add(0, url)
            }
            "match/submitMatch" -> {
                val channel = channelOf(me, req.text("channelName"), req.text("channelKey"))
                val result = req.text("matchResult")
                if (result != "1" && result != "2") refuse("评价有误")
                channel.results[me.id] = result
                val task = result == "1" && !me.shareTaskGiven
                if (task) me.shareTaskGiven = true
                return mapOf("jumpTo" to if (task) "0001" else "0000")
            }
            "match/saveBad" -> {
                val channel = channelOf(me, req.text("channelName"), req.text("channelKey"))
                if (req.text("content").isEmpty()) refuse("请填写举报内容")
                state.reports.add(mapOf("from" to me.id, "channel" to channel.name, "content" to req.text("content")))
            }
            "match/talkHistory" -> return mapOf("list" to me.history.map { other(it) }
                .map { mapOf("memberId" to it.id, "nickname" to (it.nickname ?: ""), "headimg" to (it.headimg ?: "")) })
            "vote/queryVote" -> {
                val vote = seed.votes.firstOrNull { it.voteId !in me.votes } ?: return null
                val count = state.voteCounts[vote.voteId]!!
                return linkedMapOf("voteId" to vote.voteId, "voteContent" to vote.content,
                    "voteAnswerA" to vote.answerA, "voteAnswerB" to vote.answerB,
                    "percentageA" to fraction(count[0], count.sum()), "percentageB" to fraction(count[1], count.sum()))
            }
            "vote/saveVote" -> {
                val id = req.text("voteId")
                val count = state.voteCounts[id] ?: refuse("投票不存在")
                val answer = req.text("voteAnswer")
                if (answer != "A" && answer != "B") refuse("投票选项有误")
                if (id in me.votes) refuse("已经投过票了")
                me.votes[id] = answer
                count[if (answer == "A") 0 else 1]++
            }
            "friend/directAddFriend" -> {
                val friend = other(req.text("faccid"))
                if (friend === me) refuse("不能添加自己为好友")
                val now = System.currentTimeMillis()
                me.friends.putIfAbsent(friend.id, now)
                friend.friends.putIfAbsent(me.id, now)
            }
            "friend/getFriends" -> return me.friends.map { (id, time) ->
                mapOf("createtime" to time, "bidirection" to (me.id in other(id).friends), "faccid" to id,
                    "nickname" to (other(id).nickname ?: ""), "updatetime" to time)
            }
            "friend/deleteFriend" -> {
                val friend = other(req.text("faccid"))
                me.friends.remove(friend.id)
                friend.friends.remove(me.id)
            }
            "recommend/oppsiteSex" -> return mapOf("list" to state.members.values.filter {
                it !== me && it.nickname != null && it.id !in me.actions && (me.sex == null || it.sex != me.sex)
            }.take(10).map { state.card(it) })
            "recommend/clientAction" -> {
                val target = other(req.text("recommendMemberId"))
                val type = req.int("clientActionType")
                if (type !in 0..2) refuse("操作有误")
                me.actions[target.id] = type
            }
            "talk/queryOnlineMemberList" -> {
                val after = req.text("lastMemberId").toIntOrNull() ?: 0
                val online = Online.sockets.keys.filter { it != me.id && it.toInt() > after }.sortedBy { it.toInt() }
                return mapOf("lastPageFlag" to (online.size <= 10), "list" to online.take(10).map { state.card(other(it)) })
            }
            "agora/generateChannelName" -> {
                val caller = other(req.text("memberId"))
                if (caller === me) refuse("不能和自己通话")
                val channel = state.newChannel(caller.id, me.id)
                return mapOf("channelKey" to channel.key, "channelName" to channel.name)
            }
            "agora/uploadTalkTime" -> {
                val channel = state.channels[req.text("channelName")]?.takeIf { me.id in it.members } ?: refuse("会话不存在")
                val time = req.int("time")
                if (time < 0) refuse("时长有误")
                channel.talkTime = maxOf(channel.talkTime, time)
            }
            "treasureBox/doOppositeSiteTreasureBox" -> {
                val channel = channelOf(me, req.text("channelName"), req.text("channelKey"))
                val index = Math.floorMod(channel.name.hashCode(), seed.treasureBoxes.size)
                val box = seed.treasureBoxes[index]
                return linkedMapOf("timeStamp" to channel.createdAt + 60_000, "treasureBoxKey" to "${channel.name}-${me.id}",
                    "treasureBoxName" to box.name, "treasureBoxPieceCount" to box.pieceCount,
                    "treasureBoxImageUrl" to Server.fileUrl("box-$index.png"), "treasureBoxColor" to box.color,
                    "treasureBoxStar" to box.star)
            }
            "redPacket/getUserRedPacketInfo" -> return linkedMapOf(
                "balance" to money(me.balanceCents), "withdrawCash" to seed.redPacket.withdrawCash,
                "hour48Flag" to (System.currentTimeMillis() - me.createdAt < 48 * 3600_000L), "maintenanceFlag" to false,
                "redPacketList" to seed.redPacket.tasks.map {
                    mapOf("redPacketId" to it.id, "redPacketTitle" to it.title, "redPacketContent" to it.content, "redPacketButton" to it.button)
                })
            "redPacket/queryUserRedPacket" -> return linkedMapOf(
                "redPacketMemberId" to me.pendingPacket, "redPacketBalance" to if (me.pendingPacket != null) seed.redPacket.amount else money(0),
                "redPacketContent" to if (me.pendingPacket != null) "恭喜获得 ${seed.redPacket.amount} 元红包" else "暂无红包")
            "redPacket/drawUserRedPacket" -> {
                if (me.pendingPacket == null || me.pendingPacket != req.text("redPacketMemberId")) refuse("红包不存在")
                me.pendingPacket = null
                me.balanceCents += cents(seed.redPacket.amount)
            }
            "redPacket/codeAction" -> {
                val code = req.text("code").uppercase(Locale.US)
                val inviter = state.members.values.firstOrNull { it.sharedCode == code } ?: refuse("邀请码不存在")
                if (inviter === me) refuse("不能绑定自己的邀请码")
                if (me.boundCode != null) refuse("已经绑定过邀请码")
                me.boundCode = code
                me.pendingPacket = "rp-${state.next()}"
            }
            "background/saveMemberArea" -> {
                val area = req.text("areaName")
                if (area.isEmpty()) refuse("城市为空")
                me.areaName = area
                me.location = doubleArrayOf(req.json?.get("longtitude")?.asDouble ?: 0.0,
                    req.json?.get("latitude")?.asDouble ?: 0.0, req.json?.get("altitude")?.asDouble ?: 0.0)
            }
            "staticResource/upload" -> req.file("file").let { return mapOf("url" to state.store("res", it.filename, it.type, it.bytes)) }
            "conversation/audio/comm", "conversation/audio/report", "conversation/im/comm", "conversation/im/report" ->
                state.reports.add(mapOf("from" to me.id, "kind" to path, "matchId" to req.text("matchId"), "conId" to req.text("conId"),
                    "commResult" to req.str("commResult"), "commDesc" to req.text("commDesc")))
            else -> refuse("接口不存在", "100404")
        }
        return null
    }
}
