/*
 * Declares the app's HTTP API as a Retrofit interface: Retrofit generates the implementation, and
 * each method only builds a Call that sends nothing until the caller executes or enqueues it.
 * Every endpoint is a POST resolved against the base URL of the Retrofit instance, and every reply
 * is parsed into a RemeetResponse wrapping that endpoint's own payload type. Requests take one of
 * three shapes: an object body written by the configured converter, URL-encoded form fields, or
 * multipart parts for uploaded files. Endpoints that need no input but still take a body are sent
 * a NullObject.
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

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface Service {
    /**
     * Passing a NullObject still makes the converter write a body, whereas getUserInfo and
     * getFriends declare no parameter and so send their POST without one.
     */
    @POST("background/queryConfig")
    fun queryConfig(@Body nullObject: NullObject): Call<RemeetResponse<Configs>>

    /**
     * Retrofit rejects a form-encoded method with no Field parameter when it parses the method,
     * and each Field value is URL-encoded under its key, giving a body such as mobile=<value>.
     */
    @FormUrlEncoded
    @POST("verifycode/send")
    fun sendCode(@Field("mobile") mobile: String): Call<RemeetResponse<SendCode>>

    /**
     * The three values go out in one form body under the keys mobile, verifyCode and verifyType,
     * with the Int written as its decimal text.
     */
    @FormUrlEncoded
    @POST("verifycode/check")
    fun checkCode(@Field("mobile") mobile: String, @Field("verifyCode") code: String, @Field("verifyType") type: Int): Call<RemeetResponse<UserInfo>>

    @POST("background/saveMemberArea")
    fun saveMemberArea(@Body area: SaveArea): Call<RemeetResponse<Void>>

    // The part name also carries the file name sent to the server
    @Multipart
    @POST("member/modifyHeadImg")
    fun uploadImage(@Part("file\"; filename=\"image.png") imgs: RequestBody): Call<RemeetResponse<Void>>

    /**
     * As in uploadImage, the escaped quote ends the name attribute of the Content-Disposition
     * header so that filename="voice.mp3" is added, while the length value goes out as a separate
     * part named length.
     */
    @Multipart
    @POST("member/modifyAudio")
    fun uploadAudio(@Part("length") length: RequestBody, @Part("file\";filename=\"voice.mp3") voice: RequestBody): Call<RemeetResponse<Void>>

    @POST("match/getStickers")
    fun getExpressions(@Body nullObject: NullObject): Call<RemeetResponse<MatchStickers>>

    /**
     * With no parameter there is no body, and the result shares the UserInfo payload type returned
     * by checkCode and qqLogin.
     */
    @POST("member/home")
    fun getUserInfo(): Call<RemeetResponse<UserInfo>>

    /**
     * This overload and the next hit the same path; here the headimg field is also sent.
     */
    @FormUrlEncoded
    @POST("member/qqlogin")
    fun qqLogin(@Field("qqCode") openId: String, @Field("headimg") headImg: String): Call<RemeetResponse<UserInfo>>

    /**
     * Without headImg the headimg key is left out of the form body altogether rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("member/qqlogin")
    fun qqLogin(@Field("qqCode") openId: String): Call<RemeetResponse<UserInfo>>

    /**
     * A Void payload means a caller learns the outcome only from the wrapper's other fields.
     */
    @FormUrlEncoded
    @POST("member/registInfoUpdate")
    fun register(@Field("age") age: Int, @Field("sex") sex: Int, @Field("nickname") nickname: String): Call<RemeetResponse<Void>>

    @POST("match/submitMatch")
    fun submitMatch(@Body submitMatch: SubmitMatch): Call<RemeetResponse<SubmitMatchRes>>

    @POST("client/checkupdate")
    fun checkUpdate(@Body data: CheckUpdate): Call<RemeetResponse<Update>>

    @POST("match/saveBad")
    fun saveBad(@Body bad: RequestBad): Call<RemeetResponse<Void>>

    /**
     * Same fields as commentIMChat, and report mirrors reportIM; only the path separates audio
     * conversations from IM ones.
     */
    @FormUrlEncoded
    @POST("conversation/audio/comm")
    fun commentChat(@Field("matchId") matchId: String, @Field("conId") conId: String, @Field("commResult") commResult: Int, @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>>

    @FormUrlEncoded
    @POST("conversation/audio/report")
    fun report(@Field("matchId") matchId: String, @Field("conId") conId: String, @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>>

    @POST("vote/saveVote")
    fun saveVote(@Body vote: RequestVote): Call<RemeetResponse<Void>>

    @POST("vote/queryVote")
    fun queryVote(@Body nullObject: NullObject): Call<RemeetResponse<Vote>>

    /**
     * Dotted keys are sent as written, so startIndex 0 and pageSize 20 give the body
     * page.startIndex=0&page.numPerPage=20.
     */
    @FormUrlEncoded
    @POST("member/getTopic")
    fun getTopics(@Field("page.startIndex") startIndex: Int, @Field("page.numPerPage") pageSize: Int): Call<RemeetResponse<TopicsData>>

    @POST("member/savePersonalLabel")
    fun uploadPersonalIntro(@Body data: PersonalIntro): Call<RemeetResponse<Void>>

    @POST("friend/directAddFriend")
    fun addFriend(@Body data: AddFriend): Call<RemeetResponse<Void>>

    @POST("agora/generateChannelName")
    fun generateChannelName(@Body data: GenerateChannelName): Call<RemeetResponse<Channel>>

    /**
     * Retrofit passes the full generic type, List of Friend inside RemeetResponse, to the
     * converter, so the payload is read as a typed list.
     */
    @POST("friend/getFriends")
    fun getFriends(): Call<RemeetResponse<List<Friend>>>

    @POST("member/queryMoment")
    fun queryMoment(@Body queryUserInfo: QueryUserInfo): Call<RemeetResponse<Moments>>

    @POST("recommend/oppsiteSex")
    fun getRecommendUsers(@Body dataNull: NullObject): Call<RemeetResponse<RecommendUserList>>

    @POST("member/saveMoment")
    fun postMoment(@Body moment: Moment): Call<RemeetResponse<Void>>

    @POST("redPacket/getUserRedPacketInfo")
    fun getUserRedPacketInfo(@Body nullObject: NullObject): Call<RemeetResponse<RedPacketInfo>>

    @POST("match/talkHistory")
    fun getTalkHistory(@Body nullObject: NullObject): Call<RemeetResponse<HistoryResponse>>

    /**
     * The payload type is nested three levels deep, and Retrofit hands that whole parameterized
     * type to the converter, so each level is deserialized with its declared type.
     */
    @POST("exam/queryExam")
    fun queryTestQuestion(@Body dataNull: NullObject): Call<RemeetResponse<ExamSubjectList<TestQuestion<TestQuestionAnswer>>>>

    @POST("exam/submitExam")
    fun submitTestQuestion(@Body testQuestionSubmit: TestQuestionSubmit): Call<RemeetResponse<TestResult>>

    /**
     * The same QuestionList of QuestionAnswer type serves as the request body here and as the
     * payload of queryAskAnswerList.
     */
    @POST("me/saveAskAnswerList")
    fun saveAskAnswerList(@Body data: QuestionList<QuestionAnswer>): Call<RemeetResponse<Void>>

    @POST("me/queryAskAnswerList")
    fun queryAskAnswerList(@Body dataNull: NullObject): Call<RemeetResponse<QuestionList<QuestionAnswer>>>

    @FormUrlEncoded
    @POST("conversation/im/report")
    fun reportIM(@Field("matchId") matchId: String, @Field("conId") conId: String, @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>>

    @FormUrlEncoded
    @POST("conversation/im/comm")
    fun commentIMChat(@Field("matchId") matchId: String, @Field("conId") conId: String, @Field("commResult") commResult: Int, @Field("commDesc") commDesc: String): Call<RemeetResponse<Void>>

    @POST("talk/queryOnlineMemberList")
    fun getOnlineUsers(@Body data: GetOnlineUser): Call<RemeetResponse<OnlineUserList>>

    @POST("redPacket/codeAction")
    fun bindInviteCode(@Body bindInviteCode: BindInviteCode): Call<RemeetResponse<Void>>

    @POST("redPacket/drawUserRedPacket")
    fun receiveRedPacket(@Body receiveRedPacket: ReceiveRedPacket): Call<RemeetResponse<Void>>

    @POST("redPacket/queryUserRedPacket")
    fun queryUserRedPacket(@Body nullObject: NullObject): Call<RemeetResponse<RedPacket>>

    /**
     * Unlike uploadImage, the MultipartBody.Part brings its own part name and file name, so the
     * caller chooses both; annotation order does not matter to Retrofit.
     */
    @POST("staticResource/upload")
    @Multipart
    fun postFile(@Part file: MultipartBody.Part): Call<RemeetResponse<Resource>>

    @POST("match/saveSticker")
    fun postExpression(@Body expressionData: ExpressionData): Call<RemeetResponse<Void>>

    /**
     * The QueryUserInfo body type is shared with queryMoment, so one value can drive both the
     * profile and the moments requests.
     */
    @POST("member/getInfo")
    fun queryUserInfo(@Body queryUserInfo: QueryUserInfo): Call<RemeetResponse<User>>

    @POST("recommend/clientAction")
    fun recommendAction(@Body recommendAction: RecommendAction): Call<RemeetResponse<Void>>

    @POST("treasureBox/doOppositeSiteTreasureBox")
    fun openTreasureBox(@Body openTreasureBox: OpenTreasureBox): Call<RemeetResponse<Treasure>>

    @POST("friend/deleteFriend")
    fun deleteFriend(@Body data: DeleteFriend): Call<RemeetResponse<Void>>

    /**
     * Like the other Void endpoints, nothing usable comes back beyond the RemeetResponse wrapper.
     */
    @POST("agora/uploadTalkTime")
    fun uploadTalkTime(@Body data: UploadTalkTime): Call<RemeetResponse<Void>>
}
