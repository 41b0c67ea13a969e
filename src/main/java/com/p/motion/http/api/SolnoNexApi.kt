/*
 * Declares the backend endpoints as a Retrofit service. Each method only builds a Call, which the
 * caller must execute or enqueue, and paths are resolved against the base URL configured on the
 * Retrofit instance. Most endpoints are form-encoded POSTs that take one Map, whose entries are
 * sent as form fields, so each caller decides which keys a request carries. The exceptions are
 * photo_list with no parameters, upload as a multipart POST carrying one file part, and
 * downloadFile as a GET to an arbitrary URL. Response bodies are converted into the declared bean
 * types by whatever converter the Retrofit instance was built with.
 */
package com.p.motion.http.api

import com.p.motion.bean.AboutUsBean
import com.p.motion.bean.AppVersionBean
import com.p.motion.bean.ArticleDetailBean
import com.p.motion.bean.ArticleListBean
import com.p.motion.bean.BaseBean
import com.p.motion.bean.DocumentListBean
import com.p.motion.bean.FeedbackBean
import com.p.motion.bean.GetCodeBean
import com.p.motion.bean.LoginBean
import com.p.motion.bean.TypeListBean
import com.p.motion.bean.UploadPicBean
import com.p.motion.http.model.ArticleDetailResponse
import com.p.motion.http.model.BadgeBean
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.BuyVipResponse
import com.p.motion.http.model.CardExchangeBean
import com.p.motion.http.model.ExerciseRecordsBean
import com.p.motion.http.model.GetLessonLog
import com.p.motion.http.model.HomeBannerBean
import com.p.motion.http.model.HomeLessonListBean
import com.p.motion.http.model.HomePageBean
import com.p.motion.http.model.HomeProposalsBean
import com.p.motion.http.model.InviteListBean
import com.p.motion.http.model.LessonHistoryBean
import com.p.motion.http.model.LevelRankBean
import com.p.motion.http.model.MessageBean
import com.p.motion.http.model.MyDouBean
import com.p.motion.http.model.MyInfoBean
import com.p.motion.http.model.NewsListBean
import com.p.motion.http.model.PhotoListBean
import com.p.motion.http.model.TaskListBean
import com.p.motion.http.model.TrainDetailsBean
import com.p.motion.http.model.TrainPushBean
import com.p.motion.http.model.TrainTimeRankBean
import com.p.motion.http.model.UnreadCountBean
import com.p.motion.http.model.UseCdkBean
import com.p.motion.http.model.VipListBean
import com.p.motion.http.model.VipRechargeLogBean
import com.p.motion.http.model.WXBuyData
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

@JvmSuppressWildcards
interface SolnoNexApi {
    /**
     * Takes no parameters and is not form-encoded, so no form fields are sent; its result arrives
     * as a PhotoListBean like any other call.
     */
    @POST("member/photo_list")
    fun photo_list(): Call<PhotoListBean>

    /**
     *     首页
     */
    @FormUrlEncoded
    @POST("member/homepage")
    fun homepage(@FieldMap param: Map<String, Any>): Call<HomePageBean>


    /**
     *     版本更新
     */
    @FormUrlEncoded
    @POST("member/app_version")
    fun appVersion(@FieldMap param: Map<String, Any>): Call<AppVersionBean>

    /**
     *     反馈提交
     */
    @FormUrlEncoded
    @POST("member/add_view")
    fun feedbackSubmit(@FieldMap param: Map<String, Any>): Call<FeedbackBean>

    /**
     *     修改手机号
     */
    @FormUrlEncoded
    @POST("member/update_phone")
    fun updatePhone(@FieldMap param: Map<String, Any>): Call<BaseBean>


    /**
     *     忘记密码
     */
    @FormUrlEncoded
    @POST("member/forget_password")
    fun forget(@FieldMap param: Map<String, Any>): Call<LoginBean>


    /**
     *     课程类型
     */
    @FormUrlEncoded
    @POST("lesson/type_list")
    fun lessonTypeList(@FieldMap param: Map<String, Any>): Call<HomeProposalsBean>

    /**
     *     说话列表
     */
    @FormUrlEncoded
    @POST("member/talk_list")
    fun talkList(@FieldMap param: Map<String, Any>): Call<TaskListBean>

    /**
     *     我的信息
     */
    @FormUrlEncoded
    @POST("member/my_info")
    fun myInfo(@FieldMap param: Map<String, Any>): Call<MyInfoBean>

    /**
     *     设置性别
     */
    @FormUrlEncoded
    @POST("member/set_sex")
    fun setSex(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>

    /**
     *     发送说话
     */
    @FormUrlEncoded
    @POST("member/talk")
    fun sendTalk(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>


    /**
     *     使用授权码
     */
    @FormUrlEncoded
    @POST("member/use_cdk")
    fun useCdk(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>


    /**
     *     会员购买记录
     */
    @FormUrlEncoded
    @POST("member/vip_log_list")
    fun vipRechargeLog(@FieldMap param: Map<String, Any>): Call<VipRechargeLogBean>

    /**
     *     通知
     */
    @FormUrlEncoded
    @POST("member/message_list")
    fun messageList(@FieldMap param: Map<String, Any>): Call<MessageBean>

    /**
     *     用户修改
     */
    @FormUrlEncoded
    @POST("member/update_member")
    fun updateMember(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>

    /**
     *     我的豆列表
     */
    @FormUrlEncoded
    @POST("member/my_bean")
    fun myBeanList(@FieldMap param: Map<String, Any>): Call<MyDouBean>

    /**
     *     达人榜
     */
    @FormUrlEncoded
    @POST("member/level_rank")
    fun levelRank(@FieldMap param: Map<String, Any>): Call<LevelRankBean>

    /**
     *     练时排行
     */
    @FormUrlEncoded
    @POST("member/train_time_rank")
    fun trainTimeRank(@FieldMap param: Map<String, Any>): Call<TrainTimeRankBean>

    /**
     *     米饭圈
     */
    @FormUrlEncoded
    @POST("forum/forum_list")
    fun forumList(@FieldMap param: Map<String, Any>): Call<ArticleListBean>

    /**
     *     米饭圈类型
     */
    @FormUrlEncoded
    @POST("forum/type_list")
    fun forumTypeList(@FieldMap param: Map<String, Any>): Call<TypeListBean>

    /**
     *     米饭圈发布
     */
    @FormUrlEncoded
    @POST("forum/send_forum")
    fun releaseForum(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     米饭圈详情
     */
    @FormUrlEncoded
    @POST("forum/forum_detail")
    fun forumDetail(@FieldMap param: Map<String, Any>): Call<ArticleDetailBean>

    /**
     *     米饭圈评论
     */
    @FormUrlEncoded
    @POST("forum/reply_forum")
    fun replyForum(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     点赞
     */
    @FormUrlEncoded
    @POST("forum/like_forum")
    fun like(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     收藏
     */
    @FormUrlEncoded
    @POST("forum/collect_forum")
    fun collectForum(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     收藏列表
     */
    @FormUrlEncoded
    @POST("forum/collect_list")
    fun collectList(@FieldMap param: Map<String, Any>): Call<ArticleListBean>

    /**
     *     关注
     */
    @FormUrlEncoded
    @POST("member/follow_member")
    fun followMember(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>
    /**
     *     读取通知
     */
    @FormUrlEncoded
    @POST("member/read_message")
    fun readMessage(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>

    /**
     *     关注列表
     */
    @FormUrlEncoded
    @POST("member/follow_list")
    fun followList(@FieldMap param: Map<String, Any>): Call<UseCdkBean>

    /**
     *     粉丝列表
     */
    @FormUrlEncoded
    @POST("member/fans_list")
    fun fansList(@FieldMap param: Map<String, Any>): Call<UseCdkBean>

    /**
     *     米饭圈删除
     */
    @FormUrlEncoded
    @POST("forum/del_forum")
    fun delForum(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     回复删除
     */
    @FormUrlEncoded
    @POST("forum/del_reply")
    fun delReply(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     刷题记录
     */
    @FormUrlEncoded
    @POST("lesson/lesson_history")
    fun lessonHistory(@FieldMap param: Map<String, Any>): Call<LessonHistoryBean>

    /**
     *     刷题详情
     */
    @FormUrlEncoded
    @POST("lesson/lesson_history_detail")
    fun lessonHistoryDetail(@FieldMap param: Map<String, Any>): Call<ExerciseRecordsBean>

    /**
     *     开始刷题
     */
    @FormUrlEncoded
    @POST("lesson/start_lesson")
    fun start_lesson(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     *     完成刷题
     */
    @FormUrlEncoded
    @POST("lesson/finish_lesson")
    fun finishLesson(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>

    /**
     *     观看视频
     */
    @FormUrlEncoded
    @POST("lesson/watch_movie")
    fun watchMovie(@FieldMap param: Map<String, Any>): Call<HomeProposalsBean>

    /**
     *     充值
     */
    @FormUrlEncoded
    @POST("member/buy_vip")
    fun buyVip(@FieldMap param: Map<String, Any>): Call<BuyVipResponse>

    /**
     * Follows the same form-map convention as buyVip but posts to member/buy_vip_wechat and parses
     * the reply as WXBuyData instead of BuyVipResponse, so callers must pick the method that
     * matches the response they need.
     */
    @FormUrlEncoded
    @POST("member/buy_vip_wechat")
    fun buyVip2(@FieldMap param: Map<String, Any>): Call<WXBuyData>


    /**
     *     获取授权码列表
     */
    @FormUrlEncoded
    @POST("member/cdk_list")
    fun cdkList(@FieldMap param: Map<String, Any>): Call<CardExchangeBean>

    /**
     *     vip列表
     */
    @FormUrlEncoded
    @POST("member/vip_list")
    fun vipList(@FieldMap param: Map<String, Any>): Call<VipListBean>

    /**
     *     关于我们
     */
    @FormUrlEncoded
    @POST("member/word_index")
    fun documentList(@FieldMap param: Map<String, Any>): Call<DocumentListBean>
    /**
     *     关于我们
     */
    @FormUrlEncoded
    @POST("member/version")
    fun aboutUs(@FieldMap param: Map<String, Any>): Call<AboutUsBean>

    /**
     *     获取推送设置
     */
    @FormUrlEncoded
    @POST("member/train_push_get")
    fun trainPushGet(@FieldMap param: Map<String, Any>): Call<TrainPushBean>

    /**
     *     保存推送设置
     */
    @FormUrlEncoded
    @POST("member/train_push_setting")
    fun trainPushSetting(@FieldMap param: Map<String, Any>): Call<TrainPushBean>


    /**
     *     课程列表
     */
    @FormUrlEncoded
    @POST("lesson/lesson_list")
    fun lesson_list(@FieldMap param: Map<String, Any>): Call<HomeLessonListBean>

    /**
     *     设置日程
     */
    @FormUrlEncoded
    @POST("lesson/set_lesson_time")
    fun set_lesson_time(@FieldMap param: Map<String, Any>): Call<BaseResponseBean>

    /**
     *     获取日程
     */
    @FormUrlEncoded
    @POST("lesson/get_lesson_log")
    fun get_lesson_log(@FieldMap param: Map<String, Any>): Call<GetLessonLog>

    /**
     *     课程详情
     */
    @FormUrlEncoded
    @POST("lesson/lesson_detail")
    fun lessonLessonDetail(@FieldMap param: Map<String, Any>): Call<TrainDetailsBean>

    /**
     *     首页banner
     */
    @FormUrlEncoded
    @POST("member/banner_list")
    fun bannerList(@FieldMap param: Map<String, Any>): Call<HomeBannerBean>

    /**
     * 获取新闻
     */
    @FormUrlEncoded
    @POST("member/article_index")
    fun articleIndex(@FieldMap param: Map<String, Any>): Call<NewsListBean>

    /**
     * 获取新闻详情
     */
    @FormUrlEncoded
    @POST("member/article_detail")
    fun article_detail(@FieldMap param: Map<String, Any>): Call<ArticleDetailResponse>


    /**
     * 获取用户勋章
     */
    @FormUrlEncoded
    @POST("member/memdal_info")
    fun memdalInfo(@FieldMap param: Map<String, Any>): Call<BadgeBean>


    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("member/sendsms")
    fun getCode(@FieldMap param: Map<String, Any>): Call<GetCodeBean>

    /**
     * 直接登录
     */
    @FormUrlEncoded
    @POST("member/login")
    fun login(@FieldMap param: Map<String, Any>): Call<LoginBean>

    /**
     * 注册登录
     */
    @FormUrlEncoded
    @POST("member/reg")
    fun register(@FieldMap param: Map<String, Any>): Call<LoginBean>

    /**
     * 游客登录
     */
    @FormUrlEncoded
    @POST("member/reg_guest")
    fun guestLogin(@FieldMap param: Map<String, Any>): Call<LoginBean>

    /**
     * 未读数
     */
    @FormUrlEncoded
    @POST("member/unread_count")
    fun unreadCount(@FieldMap param: Map<String, Any>): Call<UnreadCountBean>

    /**
     * 邀请列表
     */
    @FormUrlEncoded
    @POST("member/invite_list")
    fun inviteList(@FieldMap param: Map<String, Any>): Call<InviteListBean>

    /**
     * 头像上传
     */
    @FormUrlEncoded
    @POST("member/update_avatar")
    fun uploadAvatar(@FieldMap param: Map<String, Any>): Call<BaseBean>

    /**
     * 文件上传
     */
    @Multipart
    @POST("index/upload")
    fun upload(@Part file: MultipartBody.Part): Call<UploadPicBean>

    /**
     * 文件下载
     */
    @GET
    fun downloadFile(@Url fileUrl: String?): Call<ResponseBody>

}
