/*
 * Holds the fixed numbers and strings passed to QHStatSDKHelper: push types, page ids, event
 * names, and the keys and values sent with events. Page-scoped overloads join a page id and an
 * event name with an underscore, so PAGE_ID_FRAGMENT_SETTING with EVENT_CLICK_SHARE is reported as
 * page_me_click_share, while the host proxy gets the two parts separately. Several keys share one
 * string, such as Result, ID and Name. That only matters within one event, where a repeated key
 * overwrites the earlier value in the helper's map.
 */
package com.norbelix.mobile.lbs.qdas;

public class QHStatSDKConstant {
    /**
     * These go as the type argument of QHStatSDKHelper.onPushEvent, which takes a long, so the
     * ints widen without loss.
     */
    public static final int PUSH_TYPE_RECEIVE = 1;//接收push时调用
    public static final int PUSH_TYPE_CLICK = 2;//点击push时调用
    public static final int PUSH_TYPE_OPEN = 3;//用户打开应用时调用

    /**
     * Page ids go as pageId to onPageStart, onPageEnd and the page-scoped onEvent overloads.
     * Changing one changes the joined name of every event sent with it.
     */
    public static final String PAGE_ID_WELCOME_ACTIVITY="page_welcome";
    public static final String PAGE_ID_FRAGMENT_CHE_YOU_QUAN="page_che_you_quan";
    public static final String PAGE_ID_FRAGMENT_RECOMMEND="page_recommend";
    public static final String PAGE_ID_FRAGMENT_CAMERA="page_camera";
    public static final String PAGE_ID_FRAGMENT_SETTING="page_me";
    public static final String PAGE_ID_FRAGMENT_FIND="page_find";
    public static final String PAGE_ID_FRAGMENT_COMMUNITY="page_newest";
    public static final String PAGE_ID_FRAGMENT_TAB_LIBRARY="page_downloaded";
    public static final String PAGE_ID_WEBVIEW_ACTIVITY="page_webpage";
    public static final String PAGE_ID_ACCOUNT_ACTIVITY="page_account_";//连接的前缀
    public static final String PAGE_ID_FOLLOW_ACTIVITY="page_follow";
    public static final String PAGE_ID_FANS_ACTIVITY="page_fans";
    public static final String PAGE_ID_PHOTO_DETAIL_ACTIVITY="page_photo_detail_activity";
    public static final String PAGE_ID_LIKE_HOT_ACTIVITY="page_like_hot";
    public static final String PAGE_ID_MY_COMMENT_LIST_ACTIVITY="page_my_comment_list";
    public static final String PAGE_ID_MY_MSG_LIST_ACTIVITY="page_my_msg_list";
    public static final String PAGE_ID_MY_REWARD_LIST_ACTIVITY="page_my_reward_list";
    public static final String PAGE_ID_SHARE_VIDEO_ACTIVITY="page_share_video_view";
    public static final String PAGE_ID_LOCAL_VIDEO_ACTIVITY="page_local_video_activity";
    public static final String PAGE_ID_SHARE_PHOTO_VIEW_ACTIVITY="page_share_photo_view";
    public static final String PAGE_ID_LOCAL_PHOTO_VIEW_ACTIVITY="page_local_photo_view";
    public static final String PAGE_ID_SHARE_CONTENT_EDIT_ACTIVITY="page_share_content_edit";
    public static final String PAGE_ID_SHARE_VIDEO_EDIT_ACTIVITY="page_share_video_edit";
    public static final String PAGE_ID_LOCATION_OPTON_ACTIVITY="page_location_option";
    public static final String PAGE_ID_VIDEO_PLAYER_ACTIVITY="page_video_player";
    public static final String PAGE_ID_FULL_VIDEO_ACTIVITY_WAPPER="page_full_video_activity_wrapper";
    public static final String PAGE_ID_REWARD_RECORD_LIST="page_reward_record_list";
    public static final String PAGE_ID_MY_MSG_ACTIVITY="page_my_msg";
    public static final String PAGE_ID_MY_COMMENT_PHOTO_VIEW_ACTIVITY="page_my_comment_photo_view";
    public static final String PAGE_ID_CHERRY_VIDEO_VIEW_ACTIVITY="page_cherry_video_view";
    public static final String PAGE_ID_CHERRY_PHOTO_VIEW_ACTIVITY="page_cherry_photo_view";
    public static final String PAGE_ID_FOLLOW_RECOMMEND_ACTIVITY="page_follow_recommend";
    public static final String PAGE_ID_NEARBY_ACTIVITY="page_nearby";
    public static final String PAGE_ID_CHERRY_ACTIVITY="page_cherry";

    /**
     * Event ids here are passed as eventId. The PARAM constants that follow are map keys for the
     * same event, and the values sent under them go through formatValue while the keys do not.
     */
    public static final String EVENT_MEDIA_STOP_START = "Video_Stop_Start";//播放pause和stop调用
    public static final String EVENT_MEDIA_STOP_END = "Video_Stop_End";//播放pause和stop调用
    public static final String EVENT_MEDIA_STOP_TIME = "Time_Consuming";//播放pause和stop调用
    public static final String EVENT_TAKE_PHOTO="Photograph";//拍照保存事件时
    public static final String EVENT_TAKE_PHOTO_PARAM_RESULT="Result";//拍照保存事件时

    public static final String EVENT_START_DOWN_VIDEO="Start_Download";
    public static final String EVENT_FINISH_DOWN_VIDEO="Download_Result";

    public static final String EVENT_DOWN_VIDEO_PARAM_RESULT="Result";

    public static final String EVENT_CLICK_VIDEO_PLAYER_MEDIA_EDIT="Edit_Video";//底部编辑视频
    public static final String EVENT_CLICK_TAKE_VIDEO="Video_Clicks";
    public static final String EVENT_CLICK_MAN_TAB_PUBLISH_TRAFFIC="Share_Traffic";//恢复发布上传流程时
    public static final String EVENT_CLICK_MAN_TAB_PUBLISH_IREPORT="Share_Report";//恢复发布上传流程时
    public static final String EVENT_CLICK_MAN_TAB_PUBLISH_VIDEO="Share_Video";//恢复发布上传流程时
    public static final String EVENT_CLICK_SHARE="click_share";
    public static final String EVENT_CLICK_SHARE_TYPE="type";
    /**
     * These are values for the key type of click_share. None contains a space, comma, colon or
     * bracket, so formatValue leaves them unchanged.
     */
    public static final String EVENT_CLICK_SHARE_TYPE_WEIBO="WeiBo";
    public static final String EVENT_CLICK_SHARE_TYPE_QZONE="QZone";
    public static final String EVENT_CLICK_SHARE_TYPE_QQ="QQ";
    public static final String EVENT_CLICK_SHARE_TYPE_WEIXIN_SESSION="WeiXinSession";
    public static final String EVENT_CLICK_SHARE_TYPE_WEIXIN_TIMELINE="WeiXinTimeLine";
    public static final String EVENT_CLICK_SHARE_TYPE_MORE="More";
    public static final String EVENT_CLICK_SHARE_TYPE_COPY_URL="CopyURL";


    public static final String EVENT_CLICK_DOUBLECLICK_LIKE="doubleclick_like";
    /**
     * ID and Name here are the same strings as the banner and VV_Tag keys. That does not matter,
     * because each event builds its own map.
     */
    public static final String EVENT_CLICK_SERICE_ITEM="service";
    public static final String EVENT_CLICK_SERICE_ITEM_PARAM_NAME="Name";
    public static final String EVENT_CLICK_SERICE_ITEM_PARAM_ID="ID";
    public static final String EVENT_CLICK_TAB_ITEM_BLUETOOTH_PHOTO="Bluetooth_Photo";
    public static final String EVENT_SHARE_VIDEO_PLAY_SUCCESS="VV_Tag";
    public static final String EVENT_SHARE_VIDEO_PLAY_SUCCESS_PARAM_TAG_ID="ID";
    public static final String EVENT_SHARE_VIDEO_PLAY_SUCCESS_PARAM_TAG_NAME="Name";

    /**
     * This is reported under the name Video_Release_Fail. Its four keys fit the onEvent overload
     * that takes four key-value pairs, and that overload does not call the host proxy.
     */
    public static final String EVENT_SHARE_VIDEO_RESULT="Video_Release_Fail";
    public static final String EVENT_PARAM_SHARE_VIDEO_STEP="location";
    public static final String EVENT_PARAM_SHARE_VIDEO_ERROR_CODE="reason";
    public static final String EVENT_PARAM_SHARE_VIDEO_DURATION="time_consuming";
    public static final String EVENT_PARAM_SHARE_VIDEO_NETWORK="network_operator";//网络类型wifi／2g／3g／4g


    /**
     * As values, these pass through formatValue unchanged.
     */
    public static final String EVENT_PARAM_FAIL="fail";
    public static final String EVENT_PARAM_SUCCESS="success";

    public static final String EVENT_CLICK_TAB_LUKUANG="click_road_condition";//点击路况 上传点和行车记录上传路况时调用该接口
    public static final String EVENT_DAU="DAU";//活跃用户数
    /**
     * A version value goes through formatValue, so 2.1 stays 2.1 but 2.1 beta arrives as 2.1beta.
     */
    public static final String EVENT_DAU_PARAM_VERSION="version";//版本号
    public static final String EVENT_CONNECTED_CAMERA="Connection";//连接上一个前方复位的摄像头事件
    public static final String EVENT_CONNECTED_CAMERA_PARAM_SN="SN";//连接上一个前方复位的摄像头事件
    public static final String EVENT_CONNECTED_CAMERA_PARAM_MODEL="Model";//连接上一个前方复位的摄像头事件
    /**
     * A MAC address sent as this key's value loses its colons in formatValue, so AA:BB:CC:DD:EE:FF
     * arrives as AABBCCDDEEFF.
     */
    public static final String EVENT_CONNECTED_CAMERA_PARAM_MAC="Mac";//连接上一个前方复位的摄像头事件
    public static final String EVENT_CONNECTED_CAMERA_PARAM_FWVERSION="FWVersion";//连接上一个前方复位的摄像头事件
    public static final String EVENT_BANNER_CLICK="Banner_Clicks";
    /**
     * A title with spaces or commas, such as Summer Sale, 50% off, arrives as SummerSale50%off.
     */
    public static final String EVENT_BANNER_CLICK_PARAM_TITLE="Title";
    public static final String EVENT_BANNER_CLICK_PARAM_ID="ID";

    /**
     * These are event ids with no parameter keys defined here.
     */
    public static final String EVENT_SHARE_TRAFFIC_BOTTOM="Share_Traffic_Bottom";//底部发布路况
    public static final String EVENT_SHARE_TRAFFIC_RECORDER="Share_Traffic_Recorder";//边录边传

}
