/*
 * Declares the server endpoints as a Retrofit interface, which ApiClient.getService turns into a
 * proxy. Each method maps to one path and returns an Observable of BaseResponse wrapping that
 * endpoint's payload, so callers subscribe with a ResponseObserver to receive the unwrapped data.
 * Nothing is sent until subscription. Every path starts with a slash, so Retrofit resolves it from
 * the host root and drops any path part of the base URL.
 */
package cmhb.vip.network;

import cmhb.vip.base.BaseModel;
import cmhb.vip.model.AppSetting;
import cmhb.vip.model.BlackList;
import cmhb.vip.model.CheckUpdate;
import cmhb.vip.model.ListRedPacket;
import cmhb.vip.model.MapRedPacket;
import cmhb.vip.model.Msg;
import cmhb.vip.model.PacketDetail;
import cmhb.vip.model.RecordList;
import cmhb.vip.model.RedPacketBrief;
import cmhb.vip.model.RedPacketComment;
import cmhb.vip.model.RedPacketCommentBean;
import cmhb.vip.model.SendRedPacketPrepay;
import cmhb.vip.model.ShareQrCode;
import cmhb.vip.model.StockTrend;
import cmhb.vip.model.UserInfo;
import cmhb.vip.model.WalletInfo;
import cmhb.vip.network.file.FileUpload;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @POST("/user/add_black_list")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> addBlackList(@Field("black_user_id") String blackUserId);

    @POST("/packet/add_comment")
    @FormUrlEncoded
    Observable<BaseResponse<RedPacketCommentBean>> addComment(@Field("packet_id") String packetId, @Field("content") String content);

    /**
     * Typed as BaseResponse<Object>, so any data comes back as generic Gson maps, lists or numbers
     * rather than as a model.
     */
    @POST("/user/del_black_list")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> removeBlackList(@Field("black_user_id") String blackUserId);

    @GET("/app/get_update_url")
    Observable<BaseResponse<CheckUpdate>> checkUpdate(@Query("appVersion") String appVersion, @Query("channel") int channel, @Query("user_id") String userId);

    /**
     * Takes coordinates plus province, city and region strings; the reply is a bare list of
     * MapRedPacket, not a paged wrapper.
     */
    @GET("/user/available_packet")
    Observable<BaseResponse<List<MapRedPacket>>> getAvailablePackets(@Query("lat") double lat, @Query("lng") double lng, @Query("province") String province, @Query("city") String city, @Query("region") String region);

    @GET("/user/black_list")
    Observable<BaseResponse<BlackList>> getBlackList(@Query("page") int page);

    /**
     * The id fills the {id} path segment, which Retrofit URL-encodes, while page still goes in the
     * query.
     */
    @GET("/packet/comment_list/{id}")
    Observable<BaseResponse<RedPacketComment>> getCommentList(@Path("id") String id, @Query("page") int page);

    /**
     * Several histories share RecordList: this call plus getReceiveStockList,
     * getStockTrendRecords, getMoneyChangeList and getSendRecords.
     */
    @GET("/deposit/list")
    Observable<BaseResponse<RecordList>> getDepositList(@Query("page") int page);

    @GET("/packet/detail/{history_id}")
    Observable<BaseResponse<PacketDetail>> getPacketDetail(@Path("history_id") String historyId);

    @GET("/packet/get_brief/{id}")
    Observable<BaseResponse<RedPacketBrief>> getPacketBrief(@Path("id") String id);

    @GET("/user_packet/get_receive_history")
    Observable<BaseResponse<ListRedPacket>> getReceiveHistory(@Query("page") int page);

    @GET("/record/receive_stock_list")
    Observable<BaseResponse<RecordList>> getReceiveStockList(@Query("page") int page);

    @GET("/invited/qrcode")
    Observable<BaseResponse<ShareQrCode>> getShareQrCode();

    @GET("/get_user_info")
    Observable<BaseResponse<UserInfo>> getUserInfo();

    @GET("/wallet/info")
    Observable<BaseResponse<WalletInfo>> getWalletInfo();

    @POST("/sign_in2")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> signIn(@Field("code") String code);

    @POST("/user/report")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> reportPacket(@Field("packet_id") String packetId, @Field("reason") int reason);

    @GET("/user_packet/get_send_list")
    Observable<BaseResponse<ListRedPacket>> getSendList(@Query("page") int page);

    /**
     * Paged records from trend2, whereas getStockTrend below returns the whole list of StockTrend
     * points in one reply.
     */
    @GET("/stock/trend2")
    Observable<BaseResponse<RecordList>> getStockTrendRecords(@Query("page") int page);

    @GET("/stock/trend")
    Observable<BaseResponse<List<StockTrend>>> getStockTrend();

    @GET("/setting")
    Observable<BaseResponse<AppSetting>> getAppSetting();

    @GET("/record/money_change_list")
    Observable<BaseResponse<RecordList>> getMoneyChangeList(@Query("page") int page);

    @GET("/record/send_list")
    Observable<BaseResponse<RecordList>> getSendRecords(@Query("page") int page);

    @POST("/withdraw/do")
    @FormUrlEncoded
    Observable<BaseResponse<BaseModel>> withdraw(@Field("stock") String stock);

    /**
     * password goes into the URL query string, next to the {packet_id} path segment.
     */
    @GET("/packet/open/{packet_id}")
    Observable<BaseResponse<PacketDetail>> openPacket(@Path("packet_id") String packetId, @Query("password") String password);

    @GET("/self_packet/detail/{packet_id}")
    Observable<BaseResponse<PacketDetail>> getSelfPacketDetail(@Path("packet_id") String packetId);

    @GET("/message/list")
    Observable<BaseResponse<Msg>> getMessages(@Query("page") int page);

    /**
     * Each argument becomes one form field: lat and lng are sent as decimal text, ints as numbers,
     * and any null string, such as an unused link or password, is left out.
     */
    @POST("/packet/send_packet")
    @FormUrlEncoded
    Observable<BaseResponse<SendRedPacketPrepay>> sendPacket(@Field("total_money") String totalMoney, @Field("packet_text") String packetText, @Field("lat") double lat, @Field("lng") double lng, @Field("imgs") String imgs, @Field("visible_distance_type") int visibleDistanceType, @Field("amount") String amount, @Field("packet_type") int packetType, @Field("password") String password, @Field("android_link_title") String androidLinkTitle, @Field("android_link") String androidLink, @Field("ios_link_title") String iosLinkTitle, @Field("ios_link") String iosLink, @Field("gender") int gender, @Field("province") String province, @Field("city") String city, @Field("region") String region);

    @POST("/packet/like")
    @FormUrlEncoded
    Observable<BaseResponse<PacketDetail>> likePacket(@Field("packet_id") String packetId);

    @POST("/packet/unlike")
    @FormUrlEncoded
    Observable<BaseResponse<PacketDetail>> unlikePacket(@Field("packet_id") String packetId);

    /**
     * The caller builds the whole RequestBody, such as a multipart form, and Retrofit sends it
     * unchanged with that body's own content type.
     */
    @POST("/user/upload")
    Observable<BaseResponse<FileUpload>> uploadFile(@Body RequestBody body);
}
