/*
 * Exposes the app's backend HTTP calls through one singleton that implements Service. Every
 * override forwards its arguments unchanged to the instance held in `service`. The plain helpers
 * at the top pack raw arguments into request body types and then call those overrides, so control
 * always runs from helper to override to `service`. Each method returns a Retrofit Call that has
 * not been executed; the caller must execute or enqueue it, and a Call can be run only once. The
 * object keeps no state beyond that shared delegate.
 */
package com.bravevo.remeet.network

import com.bravevo.remeet.common.AddFriend
import com.bravevo.remeet.common.BindInviteCode
import com.bravevo.remeet.common.Channel
import com.bravevo.remeet.common.CheckUpdate
import com.bravevo.remeet.common.Configs
import com.bravevo.remeet.common.DeleteFriend
import com.bravevo.remeet.common.ExamSubjectList
import com.bravevo.remeet.common.Friend
import com.bravevo.remeet.common.GenerateChannelName
import com.bravevo.remeet.common.GetOnlineUser
import com.bravevo.remeet.common.HistoryResponse
import com.bravevo.remeet.common.MatchStickers
import com.bravevo.remeet.common.Moment
import com.bravevo.remeet.common.Moments
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.common.OnlineUserList
import com.bravevo.remeet.common.OpenTreasureBox
import com.bravevo.remeet.common.PersonalIntro
import com.bravevo.remeet.common.QueryUserInfo
import com.bravevo.remeet.common.QuestionAnswer
import com.bravevo.remeet.common.QuestionList
import com.bravevo.remeet.common.ReceiveRedPacket
import com.bravevo.remeet.common.RecommendAction
import com.bravevo.remeet.common.RecommendUserList
import com.bravevo.remeet.common.RedPacket
import com.bravevo.remeet.common.RedPacketInfo
import com.bravevo.remeet.common.RequestBad
import com.bravevo.remeet.common.RequestVote
import com.bravevo.remeet.common.Resource
import com.bravevo.remeet.common.SaveArea
import com.bravevo.remeet.common.SendCode
import com.bravevo.remeet.common.SubmitMatch
import com.bravevo.remeet.common.SubmitMatchRes
import com.bravevo.remeet.common.TestQuestion
import com.bravevo.remeet.common.TestQuestionAnswer
import com.bravevo.remeet.common.TestQuestionSubmit
import com.bravevo.remeet.common.TestResult
import com.bravevo.remeet.common.Treasure
import com.bravevo.remeet.common.Update
import com.bravevo.remeet.common.UploadTalkTime
import com.bravevo.remeet.common.User
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.common.Vote
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import com.bravevo.remeet.modules.main.TopicsData
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Because the object both adds helpers and implements Service, a caller can use either
 * argument-level helpers or body-level overrides through one reference, and both end at the same
 * delegate.
 */
object RemeetService : Service {

    /**
     * Read once, when the object is first accessed, and reused by every override, so how
     * RemeetServer builds it affects all calls here. A failure while obtaining it surfaces on that
     * first access.
     */
    private val service: Service = RemeetServer.service

    /**
     * Wraps the member id in GenerateChannelName and goes through the body-level overload below;
     * nothing is sent until the returned Call runs.
     */
    fun generateChannelName(memberId: String): Call<RemeetResponse<Channel>> {
        return generateChannelName(GenerateChannelName(memberId))
    }

    /**
     * The time value is sent exactly as given inside UploadTalkTime, with no unit conversion or
     * range check in this helper.
     */
    fun uploadTalkTime(channelName: String, time: Int): Call<RemeetResponse<Void>> {
        return uploadTalkTime(UploadTalkTime(channelName, time))
    }

    /**
     * The delete and add friend helpers take the same `faccid` id and differ only in the request
     * type and endpoint they reach.
     */
    fun deleteFriend(faccid: String): Call<RemeetResponse<Void>> {
        return deleteFriend(DeleteFriend(faccid))
    }

    fun uploadPersonalIntro(sign: String): Call<RemeetResponse<Void>> {
        return uploadPersonalIntro(PersonalIntro(sign))
    }

    fun addFriend(faccid: String): Call<RemeetResponse<Void>> {
        return addFriend(AddFriend(faccid))
    }

    /**
     * The id is placed in GetOnlineUser untouched; this helper adds no paging or de-duplication of
     * its own.
     */
    fun getOnlineUsers(lastMemberId: String): Call<RemeetResponse<OnlineUserList>> {
        return getOnlineUsers(GetOnlineUser(lastMemberId))
    }

    /**
     * Endpoints that take no input still receive a body, so helpers like this one pass a fresh
     * NullObject. getRecommendUsers, getQuickAnswer, queryVote, queryConfig, getUserRedPacketInfo
     * and queryRedPacket all follow this pattern.
     */
    fun getRecommendUsers(): Call<RemeetResponse<RecommendUserList>> {
        return getRecommendUsers(NullObject())
    }

    /**
     * The three recommend-action helpers differ only in the numeric code: 0 here, 1 for like, 2
     * for talk. Changing a code changes what every caller of that helper sends.
     */
    fun recommendActionDislike(memberId: String): Call<RemeetResponse<Void>> {
        return recommendAction(RecommendAction(memberId, 0))
    }

    fun recommendActionLike(memberId: String): Call<RemeetResponse<Void>> {
        return recommendAction(RecommendAction(memberId, 1))
    }

    fun recommendActionTalk(memberId: String): Call<RemeetResponse<Void>> {
        return recommendAction(RecommendAction(memberId, 2))
    }

    /**
     * Routes to saveMemberArea, not an override with the same name. The SaveArea arguments follow
     * the order city, longitude, latitude, altitude, so swapping the two coordinates is not caught
     * at compile time.
     */
    fun saveArea(city: String, longitude: Double, latitude: Double, altitude: Double): Call<RemeetResponse<Void>> {
        return saveMemberArea(SaveArea(city, longitude, latitude, altitude))
    }

    /**
     * Helper and override names differ: reads go through queryAskAnswerList, and saveQuickAnswer
     * writes through saveAskAnswerList. Both use QuestionList<QuestionAnswer>.
     */
    fun getQuickAnswer(): Call<RemeetResponse<QuestionList<QuestionAnswer>>> {
        return queryAskAnswerList(NullObject())
    }

    /**
     * The list is wrapped as is, so an empty list is still posted.
     */
    fun saveQuickAnswer(list: List<QuestionAnswer>): Call<RemeetResponse<Void>> {
        return saveAskAnswerList(QuestionList(list))
    }

    /**
     * All answers travel as one resultValues String, so any joining of several answers must happen
     * in the caller before this point.
     */
    fun submitTestQuestion(examKey: String, resultValues: String): Call<RemeetResponse<TestResult>> {
        return submitTestQuestion(TestQuestionSubmit(examKey, resultValues))
    }

    /**
     * The Boolean is turned into a string code: true sends "1" and false sends "2". This helper
     * cannot produce any other value.
     */
    fun submitMatch(channelName: String, channelKey: String, like: Boolean): Call<RemeetResponse<SubmitMatchRes>> {
        return submitMatch(SubmitMatch(channelName, channelKey, if (like) "1" else "2"))
    }

    /**
     * Builds one multipart part named "file", using the file's own name as the filename. A
     * RequestBody made from a File reads the disk when the request is written, so the file must
     * still exist when the Call runs. A missing file fails at that point, not here.
     */
    fun postFile(file: File): Call<RemeetResponse<Resource>> {
        val part = MultipartBody.Part.createFormData("file", file.name,
                RequestBody.create(MediaType.parse("multipart/form-data"), file))
        return postFile(part)
    }

    /**
     * imageUrl is nullable, so a moment can be posted with text only.
     */
    fun postMoment(imageUrl: String?, content: String): Call<RemeetResponse<Void>> {
        return postMoment(Moment(imageUrl, content))
    }

    /**
     * Reuses QueryUserInfo, the same body type that queryUserInfo sends, to name whose moments are
     * wanted.
     */
    fun queryMoment(memberId: String): Call<RemeetResponse<Moments>> {
        return queryMoment(QueryUserInfo(memberId))
    }

    fun queryVote(): Call<RemeetResponse<Vote>> {
        return queryVote(NullObject())
    }

    /**
     * A chat report goes to saveBad, carrying the channel name and key plus the report text.
     */
    fun reportChat(channelName: String, channelKey: String, content: String):
            Call<RemeetResponse<Void>> {
        return saveBad(RequestBad(channelName, channelKey, content))
    }

    fun queryConfig(): Call<RemeetResponse<Configs>> {
        return queryConfig(NullObject())
    }

    fun getUserRedPacketInfo(): Call<RemeetResponse<RedPacketInfo>> {
        return getUserRedPacketInfo(NullObject())
    }

    /**
     * The code is passed on unchanged, with no trimming or format check before the request.
     */
    fun bindInviteCode(code: String): Call<RemeetResponse<Void>> {
        return bindInviteCode(BindInviteCode(code))
    }

    fun queryRedPacket(): Call<RemeetResponse<RedPacket>> {
        return queryUserRedPacket(NullObject())
    }

    fun receiveRedPacket(redPocketMemberId: String): Call<RemeetResponse<Void>> {
        return receiveRedPacket(ReceiveRedPacket(redPocketMemberId))
    }

    /**
     * Takes the same channel name and key pair used by submitMatch and reportChat.
     */
    fun openTreasureBox(channelName: String, channelKey: String): Call<RemeetResponse<Treasure>> {
        return openTreasureBox(OpenTreasureBox(channelName, channelKey))
    }

    /**
     * Form-encoded paging: the dotted field names page.startIndex and page.numPerPage carry the
     * two integers exactly as passed.
     */
    @POST("member/getTopic")
    @FormUrlEncoded
    override fun getTopics(
        @Field(value = "page.startIndex") startIndex: Int,
        @Field(value = "page.numPerPage") pageSize: Int
    ): Call<RemeetResponse<TopicsData>> {
        // Like every override below, this body only forwards to `service`. Retrofit does not read
        // the annotations on this object's methods when calls take this path, so editing an
        // annotation here alone changes no request.
        return service.getTopics(startIndex, pageSize)
    }

    @POST("member/home")
    override fun getUserInfo(): Call<RemeetResponse<UserInfo>> {
        return service.getUserInfo()
    }

    @POST("background/queryConfig")
    override fun queryConfig(@Body nullObject: NullObject): Call<RemeetResponse<Configs>> {
        return service.queryConfig(nullObject)
    }

    @POST("client/checkupdate")
    override fun checkUpdate(@Body data: CheckUpdate): Call<RemeetResponse<Update>> {
        return service.checkUpdate(data)
    }

    @POST("match/talkHistory")
    override fun getTalkHistory(@Body nullObject: NullObject): Call<RemeetResponse<HistoryResponse>> {
        return service.getTalkHistory(nullObject)
    }

    @POST("match/getStickers")
    override fun getExpressions(@Body nullObject: NullObject): Call<RemeetResponse<MatchStickers>> {
        return service.getExpressions(nullObject)
    }

    @POST("match/saveSticker")
    override fun postExpression(@Body expressionData: ExpressionData): Call<RemeetResponse<Void>> {
        return service.postExpression(expressionData)
    }

    /**
     * The part name hides a filename. The multipart encoder writes name="<value>" into
     * Content-Disposition, so this value becomes name="file"; filename="image.png" whatever format
     * the body really holds.
     */
    @Multipart
    @POST("member/modifyHeadImg")
    override fun uploadImage(@Part("file\"; filename=\"image.png") imgs: RequestBody): Call<RemeetResponse<Void>> {
        return service.uploadImage(imgs)
    }

    @Multipart
    @POST("staticResource/upload")
    override fun postFile(@Part file: MultipartBody.Part): Call<RemeetResponse<Resource>> {
        return service.postFile(file)
    }


    /**
     * Sends two parts: `length` as a plain part, and the audio using the same filename trick,
     * always labelled voice.mp3.
     */
    @Multipart
    @POST("member/modifyAudio")
    override fun uploadAudio(
        @Part("length") length: RequestBody,
        @Part("file\";filename=\"voice.mp3") voice: RequestBody
    ): Call<RemeetResponse<Void>> {
        return service.uploadAudio(length, voice)
    }


    /**
     * Form-encoded fields; age and sex go as integers, with no range check on this side.
     */
    @FormUrlEncoded
    @POST("member/registInfoUpdate")
    override fun register(
        @Field("age") age: Int,
        @Field("sex") sex: Int,
        @Field("nickname") nickname: String
    ): Call<RemeetResponse<Void>> {
        return service.register(age, sex, nickname)
    }

    @POST("agora/generateChannelName")
    override fun generateChannelName(@Body data: GenerateChannelName): Call<RemeetResponse<Channel>> {
        return service.generateChannelName(data)
    }

    @POST("agora/uploadTalkTime")
    override fun uploadTalkTime(@Body data: UploadTalkTime): Call<RemeetResponse<Void>> {
        return service.uploadTalkTime(data)
    }

    @POST("friend/getFriends")
    override fun getFriends(): Call<RemeetResponse<List<Friend>>> {
        return service.getFriends()
    }

    @POST("friend/deleteFriend")
    override fun deleteFriend(@Body data: DeleteFriend): Call<RemeetResponse<Void>> {
        return service.deleteFriend(data)
    }

    @POST("friend/directAddFriend")
    override fun addFriend(@Body data: AddFriend): Call<RemeetResponse<Void>> {
        return service.addFriend(data)
    }

    @POST("member/savePersonalLabel")
    override fun uploadPersonalIntro(@Body data: PersonalIntro): Call<RemeetResponse<Void>> {
        return service.uploadPersonalIntro(data)
    }

    @POST("talk/queryOnlineMemberList")
    override fun getOnlineUsers(@Body data: GetOnlineUser): Call<RemeetResponse<OnlineUserList>> {
        return service.getOnlineUsers(data)
    }

    /**
     * The IM and audio comment/report pairs take identical fields and differ only in the path
     * segment, conversation/im versus conversation/audio. The right one must be chosen for the
     * kind of conversation.
     */
    @FormUrlEncoded
    @POST("conversation/im/comm")
    override fun commentIMChat(@Field("matchId") matchId: String,
                               @Field("conId") conId: String,
                               @Field("commResult") commResult: Int,
                               @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>> {
        return service.commentIMChat(matchId, conId, commResult, commDesc)
    }

    @FormUrlEncoded
    @POST("conversation/im/report")
    override fun reportIM(@Field("matchId") matchId: String,
                          @Field("conId") conId: String,
                          @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>> {
        return service.reportIM(matchId, conId, commDesc)
    }

    /**
     * Response nesting is ExamSubjectList of TestQuestion of TestQuestionAnswer; answers chosen
     * from it are later submitted as one String via submitTestQuestion.
     */
    @POST("exam/queryExam")
    override fun queryTestQuestion(@Body dataNull: NullObject): Call<RemeetResponse<ExamSubjectList<TestQuestion<TestQuestionAnswer>>>> {
        return service.queryTestQuestion(dataNull)
    }

    @POST("recommend/oppsiteSex")
    override fun getRecommendUsers(@Body dataNull: NullObject): Call<RemeetResponse<RecommendUserList>> {
        return service.getRecommendUsers(dataNull)
    }

    @POST("recommend/clientAction")
    override fun recommendAction(@Body recommendAction: RecommendAction): Call<RemeetResponse<Void>> {
        return service.recommendAction(recommendAction)
    }

    @POST("member/getInfo")
    override fun queryUserInfo(@Body queryUserInfo: QueryUserInfo): Call<RemeetResponse<User>> {
        return service.queryUserInfo(queryUserInfo)
    }

    @POST("background/saveMemberArea")
    override fun saveMemberArea(@Body area: SaveArea): Call<RemeetResponse<Void>> {
        return service.saveMemberArea(area)
    }

    /**
     * The target of saveQuickAnswer; callers usually reach it through that helper rather than
     * building QuestionList themselves.
     */
    @POST("me/saveAskAnswerList")
    override fun saveAskAnswerList(@Body data: QuestionList<QuestionAnswer>): Call<RemeetResponse<Void>> {
        return service.saveAskAnswerList(data)
    }

    @POST("me/queryAskAnswerList")
    override fun queryAskAnswerList(@Body dataNull: NullObject): Call<RemeetResponse<QuestionList<QuestionAnswer>>> {
        return service.queryAskAnswerList(dataNull)
    }

    @POST("exam/submitExam")
    override fun submitTestQuestion(@Body testQuestionSubmit: TestQuestionSubmit): Call<RemeetResponse<TestResult>> {
        return service.submitTestQuestion(testQuestionSubmit)
    }

    @POST("match/submitMatch")
    override fun submitMatch(@Body submitMatch: SubmitMatch): Call<RemeetResponse<SubmitMatchRes>> {
        return service.submitMatch(submitMatch)
    }

    @POST("member/saveMoment")
    override fun postMoment(@Body moment: Moment): Call<RemeetResponse<Void>> {
        return service.postMoment(moment)
    }

    @POST("member/queryMoment")
    override fun queryMoment(@Body queryUserInfo: QueryUserInfo): Call<RemeetResponse<Moments>> {
        return service.queryMoment(queryUserInfo)
    }

    @POST("vote/queryVote")
    override fun queryVote(@Body nullObject: NullObject): Call<RemeetResponse<Vote>> {
        return service.queryVote(nullObject)
    }

    /**
     * Posts the mobile number as the form field "mobile", the same field name that checkCode sends
     * alongside the code and verifyType.
     */
    @FormUrlEncoded
    @POST("verifycode/send")
    override fun sendCode(@Field("mobile") mobile: String): Call<RemeetResponse<SendCode>> {
        return service.sendCode(mobile)
    }

    @FormUrlEncoded
    @POST("verifycode/check")
    override fun checkCode(
        @Field("mobile") mobile: String,
        @Field("verifyCode") code: String, @Field("verifyType") type: Int
    ): Call<RemeetResponse<UserInfo>> {
        return service.checkCode(mobile, code, type)
    }

    /**
     * Two overloads share member/qqlogin. This one sends only qqCode, filled from the openId
     * parameter; the next one also sends headimg. Kotlin picks between them by argument count.
     */
    @FormUrlEncoded
    @POST("member/qqlogin")
    override fun qqLogin(@Field("qqCode") openId: String): Call<RemeetResponse<UserInfo>> {
        return service.qqLogin(openId)
    }

    @FormUrlEncoded
    @POST("member/qqlogin")
    override fun qqLogin(
        @Field("qqCode") openId: String,
        @Field(value = "headimg") headImg: String
    ): Call<RemeetResponse<UserInfo>> {
        return service.qqLogin(openId, headImg)
    }

    /**
     * The audio counterpart of commentIMChat; commResult is an Int sent as given.
     */
    @FormUrlEncoded
    @POST("conversation/audio/comm")
    override fun commentChat(@Field("matchId") matchId: String,
                             @Field("conId") conId: String,
                             @Field("commResult") commResult: Int,
                             @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>> {
        return service.commentChat(matchId, conId, commResult, commDesc)
    }

    @FormUrlEncoded
    @POST("conversation/audio/report")
    override fun report(@Field("matchId") matchId: String,
                        @Field("conId") conId: String,
                        @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>> {
        return service.report(matchId, conId, commDesc)
    }

    /**
     * The endpoint reached by the reportChat helper above.
     */
    @POST("match/saveBad")
    override fun saveBad(@Body bad: RequestBad): Call<RemeetResponse<Void>> {
        return service.saveBad(bad)
    }

    @POST("vote/saveVote")
    override fun saveVote(@Body vote: RequestVote): Call<RemeetResponse<Void>> {
        return service.saveVote(vote)
    }

    @POST("redPacket/getUserRedPacketInfo")
    override fun getUserRedPacketInfo(@Body nullObject: NullObject): Call<RemeetResponse<RedPacketInfo>> {
        return service.getUserRedPacketInfo(nullObject)
    }

    /**
     * The red packet overrides are reached through helpers whose names do not match the paths. For
     * example, bindInviteCode posts to redPacket/codeAction, queryRedPacket calls
     * queryUserRedPacket, and receiveRedPacket posts to drawUserRedPacket.
     */
    @POST("redPacket/codeAction")
    override fun bindInviteCode(@Body bindInviteCode: BindInviteCode):
            Call<RemeetResponse<Void>> {
        return service.bindInviteCode(bindInviteCode)
    }

    @POST("redPacket/queryUserRedPacket")
    override fun queryUserRedPacket(@Body nullObject: NullObject): Call<RemeetResponse<RedPacket>> {
        return service.queryUserRedPacket(nullObject)
    }

    @POST("redPacket/drawUserRedPacket")
    override fun receiveRedPacket(@Body receiveRedPacket: ReceiveRedPacket):
            Call<RemeetResponse<Void>> {
        return service.receiveRedPacket(receiveRedPacket)
    }

    /**
     * Reached through the two-argument openTreasureBox helper, which builds OpenTreasureBox from
     * the channel name and key.
     */
    @POST("treasureBox/doOppositeSiteTreasureBox")
    override fun openTreasureBox(@Body openTreasureBox: OpenTreasureBox): Call<RemeetResponse<Treasure>> {
        return service.openTreasureBox(openTreasureBox)
    }

}
