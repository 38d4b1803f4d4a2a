package com.qihoo.livecloud.interact.api;

public class QHVCInteractiveConstant {

    public static final String TAG = "LiveCloudInteract";

    /**
     * Each filter is a distinct single bit, so several can be OR-ed together and each stays
     * testable. For example, LOG_FILTER_WARNING | LOG_FILTER_ERROR = 0x0006. A new filter needs a
     * bit that is not already used.
     */
    public static final int LOG_FILTER_INFO = 0x0001;
    public static final int LOG_FILTER_WARNING = 0x0002;
    public static final int LOG_FILTER_ERROR = 0x0004;
    public static final int LOG_FILTER_DEBUG = 0x0800;
    public static final int LOG_FILTER_CONSOLE = 0x8000;
    public static final int QUALITY_REPORT_FORMAT_JSON = 0;
    public static final int QUALITY_REPORT_FORMAT_HTML = 1;

    /**
     * These use the same numbers as RtcNetwork, from 0 for unknown through 6 for down. Change both
     * sets together or they stop matching.
     */
    public static final int QUALITY_UNKNOWN = 0;
    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
    public static final int QUALITY_VBAD = 5;
    public static final int QUALITY_DOWN = 6;

    /**
     * The numbers do not follow stream size: LOW is 1 and MEDIUM is 2. Compare by name, not by
     * numeric order.
     */
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;
    public static final int VIDEO_STREAM_MEDIUM = 2;

    public static final String ISP_360LIVECLOUD = "Qlive";
    public static final String ISP_JUPHOON = "juphoon";
    public static final String ISP_ZEGO = "zego";
    public static final String ISP_AGORA = "agora";

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /**
     * Hardware is 0, so an int left at Java's default value matches HARDWARE_ENCODER.
     */
    public static final int SOFEWARE_ENCODER = 1;
    public static final int HARDWARE_ENCODER = 0;
    /**
     * <p> 分离下行流相关信息，1：分离下行流</p>
     */
    public static final int STREAM_MODE_SEPARATE = 1;

    /**
     * <p> 合并下行流相关信息，2:合并下行流 </p>
     */
    public static final int STREAM_MODE_COMBINE = 2;

    /**
     * These two share their values with ErrorCode.ERR_NO_USE_EXTERNAL_RENDER (-101) and
     * ErrorCode.ERR_NO_SET_EXTERNAL_RENDER_CALLBACK (-102), so a bare -101 or -102 does not say
     * which set it came from.
     */
    public static final int ERR_PARAM_TYPE_TRANSFORM_ERROR = -101;
    public static final int ERR_VIEW_NULL = -102;


    public static final int ERR_SCHEDULE_ERROR = -1;
    public static final int ERR_SCHEDULE_OK = 0;
    /**
     * Unlike ERR_SCHEDULE_ERROR, this result is positive, so a check for values below zero does
     * not catch it.
     */
    public static final int ERR_SCHEDULE_NEED_UPDATEVERSION = 417;

    /**
     * These strings and CLIENT_ROLE_* are separate encodings of role. ROLE_GUEST has no int
     * counterpart.
     */
    public static final String ROLE_BROADCASTER = "anchor";
    public static final String ROLE_AUDIENCE = "audience";
    public static final String ROLE_GUEST = "guest";

    public static final String DEVICE_PHONE = "phone";
    public static final String DEVICE_WATCH = "watch";


    public static final int WARN_PENDING = 20;
    public static final int WARN_NO_AVAILABLE_CHANNEL = 103;
    public static final int WARN_LOOKUP_CHANNEL_TIMEOUT = 104;
    public static final int WARN_LOOKUP_CHANNEL_REJECTED = 105;
    public static final int WARN_OPEN_CHANNEL_TIMEOUT = 106;
    public static final int WARN_OPEN_CHANNEL_REJECTED = 107;

    /**
     * Warning codes interleave with ErrorCode numbers. Warnings 1014, 1016 and 1019 to 1021 sit
     * between errors 1015, 1017 and 1018, so a value in this range does not by itself tell a
     * warning from an error.
     */
    public static final int WARN_ADM_RUNTIME_PLAYOUT_WARNING = 1014;
    public static final int WARN_ADM_RUNTIME_RECORDING_WARNING = 1016;
    public static final int WARN_ADM_RECORD_AUDIO_SILENCE = 1019;
    public static final int WARN_ADM_PLAYOUT_MALFUNCTION = 1020;
    public static final int WARN_ADM_RECORD_MALFUNCTION = 1021;

    public static final int WARN_AUDIO_MIXING_OPEN_ERROR = 701;

    public static final int WARN_APM_HOWLING = 1051;

    /**
     * 111 is also ErrorCode.ERR_CONNECTION_INTERRUPTED, and 118 and 119 fall between ErrorCode 116
     * and 120. Renumbering either set can create a new clash.
     */
    public static final int WARN_SWITCH_LIVE_VIDEO_TIMEOUT = 111;
    public static final int WARN_SET_CLIENT_ROLE_TIMEOUT = 118;
    public static final int WARN_SET_CLIENT_ROLE_NOT_AUTHORIZED = 119;

    /**
     * Values start at 1, so 0 is not one of these formats.
     */
    public interface VideoFormat {
        int I420 = 1;
        int ARGB = 2;
        int NV21 = 3;
        int RGBA = 4;
    }

    /**
     * These values are sparse identifiers, not indices or sizes. 240P_3 and 240P_4 carry the same
     * documented size and bitrate and differ only by value.
     */
    public interface VideoProfile {
        /**
         * <p>RESOLUTION_240P 分辨率：320 × 240 </p>
         * <p> 码率：200 kbps </p>
         */
        int VIDEO_PROFILE_240P_3 = 22;

        /**
         * <p>RESOLUTION_240P 分辨率：320 × 240 </p>
         * <p> 码率：200 kbps </p>
         */
        int VIDEO_PROFILE_240P_4 = 23;
        /**
         * <p>RESOLUTION_360P 分辨率：640 × 360 </p>
         * 码率：900 kbps
         */
        int VIDEO_PROFILE_360P = 30;
        /**
         * <p>RESOLUTION_360P 分辨率：640 × 360 </p>
         * <p> 码率：500 kbps </p>
         */
        int VIDEO_PROFILE_360P_3 = 32;
        /**
         * <p>RESOLUTION_360P 分辨率：640 × 360 </p>
         * <p>码率：750 kbps </p>
         */
        int VIDEO_PROFILE_360P_4 = 33;
        /**
         * <p> RESOLUTION_360P </p>
         * <p> 码率：500 kbps </p>
         */
        int VIDEO_PROFILE_360P_6 = 35;
        /**
         * <p> RESOLUTION_360P 分辨率：640 × 360 </p>
         * <p> 码率：600 kbps </p>
         */
        int VIDEO_PROFILE_360P_9 = 38;
        /**
         * <p>RESOLUTION_480P 分辨率：640 × 480 </p>
         * <p>码率：500 kbps </p>
         */
        int VIDEO_PROFILE_480P_3 = 42;
        /**
         * <p> RESOLUTION_480P 分辨率：640 × 480 </p>
         * <p> 码率：1000 kbps </p>
         */
        int VIDEO_PROFILE_480P_6 = 45;
        /**
         * <p> RESOLUTION_480P 分辨率：848 × 480 </p>
         * <p> 码率：930 kbps </p>
         */
        int VIDEO_PROFILE_480P_8 = 47;
        /**
         * <p>RESOLUTION_480P 分辨率：640 × 480 </p>
         * <p>码率：650 kbps </p>
         */
        int VIDEO_PROFILE_480P_9 = 48;
        /**
         * <p>RESOLUTION_720P 分辨率：1280 × 720 </p>
         * <p>码率：1130 kbps </p>
         */
        int VIDEO_PROFILE_720P = 50;
        /**
         * <p>RESOLUTION_720P 分辨率：1280 × 720 </p>
         * <p>码率：750 kbps </p>
         */
        int VIDEO_PROFILE_720P_3 = 52;
    }

    public interface AudioProfile {
        /**
         * 采样率： 32 Khz, 音乐，单声道，
         * 编码码率：18.25 Kbps
         */
        int AUDIO_PROFILE_DEFAULT = 0;
        /**
         * 采样率： 16 Khz, 语音，单声道，
         * 编码码率：18.25 Kbps
         */
        int AUDIO_PROFILE_SPEECH_STANDARD = 1;
        /**
         * 采样率： 48 Khz, 音乐，单声道，
         * 编码码率：50 Kbps
         */
        int AUDIO_PROFILE_MUSIC_STANDARD = 2;
        /**
         * 采样率： 48 Khz, 音乐，双声道，
         * 编码码率：50 Kbps
         */
        int AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 3;
        /**
         * 采样率： 48 Khz, 音乐，单声道，
         * 编码码率：128 Kbps
         */
        int AUDIO_PROFILE_MUSIC_HIGH_QUALITY = 4;
        /**
         * 采样率： 48 Khz, 音乐，双声道，
         * 编码码率：128 Kbps
         */
        int AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 5;

    }

    /**
     * The hex values are just 0 to 5 in sequence, not bit flags like LOG_FILTER_*, so OR-ing two
     * scenarios yields another scenario or a value outside the set.
     */
    public interface AudioScenario {
        int AUDIO_SCENARIO_DEFAULT = 0x00;
        int AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT = 0x01;
        int AUDIO_SCENARIO_EDUCATION = 0x02;
        int AUDIO_SCENARIO_GAME_STREAMING = 0x03;
        int AUDIO_SCENARIO_SHOWROOM = 0x04;
        int AUDIO_SCENARIO_CHATROOM_GAMING = 0x05;
    }

    public interface UserOfflineReason {
        /**
         * 对方用户正常离开频道及伪离线
         */
        int USER_OFFLINE_QUIT = 0x0000;
        /**
         * 对方用户丢失，判定真离线
         */
        int USER_OFFLINE_DROPPED = 0x0001;

    }

    /**
     * Values start at 1, so 0 is not a render mode.
     */
    public interface RenderMode {
        /**
         * 1: 优先保证视窗被填满. 视频尺寸等比缩放，直至整个视窗被视频填满. 如果视频长宽与显示窗口不同，多出的视频将被截掉。
         */
        int RENDER_MODE_HIDDEN = 1;
        /**
         * 2: 优先保证视频内容全部显示. 视频尺寸等比缩放. 优先窗口高度被填满. 如果视频长宽与显示窗口不同，视频帧的其余区域将被填以背景颜色。
         */
        int RENDER_MODE_FIT = 2;

        /**
         * 3: 直接拉伸填充，不保持等比，可能造成视频画面变形
         */
        int RENDER_MODE_ADAPTIVE = 3;
    }

    /**
     * Only ERR_OK (0) means success. Errors use both positive and negative numbers, so the sign
     * alone does not separate success from failure. Negative codes come in blocks, such as -150 to
     * -157 for stream mixing and -700 to -703 for a missing engine or id.
     */
    public interface ErrorCode {


        /**
         * Error Code
         (0) ERR_OK
         No error.
         (1) ERR_FAILED
         A general error (no explanation given).
         (2) ERR_INVALID_ARGUMENT
         The argument is invalid.
         (3) ERR_NOT_READY
         The SDK fails to be initialized. You can try re-initializing the SDK.
         (4) ERR_NOT_SUPPORTED
         The current request is not supported. Check if your API call has used the parameters that the current SDK does not support.
         (5) ERR_REFUSED
         The request is rejected.
         (6) ERR_BUFFER_TOO_SMALL
         The buffer size is not big enough to store the returned data.
         (7) ERR_NOT_INITIALIZED
         The SDK is not initialized.
         (8) ERR_INVALID_VIEW
         No view is specified. Ensure that the arguments of your API call does not contain invalid values.
         (9) ERR_NO_PERMISSION
         Permission is not granted on the audio or video device.
         (10) ERR_TIMEDOUT
         A timeout occurs. Some API calls require the SDK to return the execution result, and this error occurs If the SDK takes too long (more than 10 seconds, for example) to return the result.
         (11) ERR_CANCELED
         The request is canceled.
         (12) ERR_TOO_OFTEN
         The call frequency exceeds the limit.
         (13) ERR_BIND_SOCKET
         The socket is bound.
         (14) ERR_NET_DOWN
         The network is down.
         (15) ERR_NET_NOBUFS
         System buffer is running out.
         (16) ERR_INIT_VIDEO
         Initialization of the video engine fails.
         (17) ERR_JOIN_CHANNEL_REJECTED
         The SDK fails to join the channel. You can call the joinChannel method again to re-join the channel.
         (18) ERR_LEAVE_CHANNEL_REJECTED
         The SDK fails to leave the channel. You can call the leaveChannel method again to re-join the channel.
         (19) ERR_ALREADY_IN_USE
         The resource is already in use, and so the allocation request is rejected.
         (20) ERR_SERVER_CONTENT_PARSE_FAILED
         The server content type parsing fails.
         */
        /* No error */
        int ERR_OK = 0;
        /* A general error (no explanation given). */
        int ERR_FAILED = 1;
        /* The argument is invalid */
        int ERR_INVALID_ARGUMENT = 2;
        /* The SDK is not ready. Possible reasons include the following:
        The initialization of IRtcEngine fails. Please use another app to try again, or join our developer community for a feedback.
        No user permission. Check whether you have granted the access to the camera or microphone.
        An audio device error occurs. Check whether your audio device is in use by another app.
        */
        int ERR_NOT_READY = 3;
        /* The method is not supported in current channel profile */
        int ERR_NOT_SUPPORTED = 4;
        /* The request is rejected. This is for internal SDK use only, and is not returned to the app through any method or callback. */
        int ERR_REFUSED = 5;
        /* The passed-in buffer size is too small. This is for internal SDK use only, and is not returned to the app through any method or callback. */
        int ERR_BUFFER_TOO_SMALL = 6;
        /* The init state is wrong or has not done yet. */
        int ERR_NOT_INITIALIZED = 7;
        /* The view is invalid */
        int ERR_INVALID_VIEW = 8;
        /* No permission exists. */
        int ERR_NO_PERMISSION = 9;
        /* An API method times out due to some reason such as the server not responding or no response by an SDK internal module. */
        int ERR_TIMEDOUT = 10;
        /* The request is canceled. This is for internal SDK use only, and is not returned to the app through any method or callback. */
        int ERR_CANCELED = 11;
        /* Too often. This is for internal SDK use only, and is not returned to the app through any method or callback. */
        int ERR_TOO_OFTEN = 12;
        /* The Internet address is bound to a server socket that has already been bound to an SSL socket. This is for internal SDK use only, and is not returned to the app through any method or callback. */
        int ERR_BIND_SOCKET = 13;
        /* The current network status is not available to support the function.
        During a call and translcoding, if the network is down, the system returns this error message
        To resume the translation after the network switches to Wi-Fi from cellular connections, call
        stopTranscoding and then startTranscoding to restart the translation. */
        int ERR_NET_DOWN = 14;
        /* Net Buffer */
        int ERR_NET_NOBUFS = 15;
        /* The video function has not ready yet */
        int ERR_INIT_VIDEO = 16;
        /* join channel has been rejected */
        int ERR_JOIN_CHANNEL_REJECTED = 17;
        /* leave channel has been rejected */
        int ERR_LEAVE_CHANNEL_REJECTED = 18;
        /* The resource has been using and can not be used now */
        int ERR_ALREADY_IN_USE = 19;
        /* Parse the last media server content type error,eg. webrtc || miracast*/
        int ERR_SERVER_CONTENT_PARSE_FAILED = 20;
        /**
         * 动态密钥过期。 当时间戳和有效期都已设置，若令牌在有效期内未重新生成则该错误仍会发生
         */
        int ERR_CHANNEL_KEY_EXPIRED = 109;
        /**
         * 使用了无效的 App ID
         */
        int ERR_INVALID_APP_ID = 101;
        /**
         * 频道名无效。 频道名需在 1024 字节以内，不支持传入 null 及空字符串
         */
        int ERR_INVALID_CHANNEL_NAME = 102;
        /*
         * 动态密钥无效
         */
        int ERR_INVALID_CHANNEL_KEY = 110;

        int ERR_CONNECTION_INTERRUPTED = 111; // 与服务器中断
        int ERR_CONNECTION_LOST = 112; // 与服务器失去连接
        int ERR_NOT_IN_CHANNEL = 113; // 没有加入频道
        int ERR_SIZE_TOO_LARGE = 114; // 消息数据大小超过限制
        int ERR_BITRATE_LIMIT = 115;
        int ERR_TOO_MANY_DATA_STREAMS = 116;
        int ERR_DECRYPTION_FAILED = 120; // 接收方使用 Agora SDK 解密失败

        // web error. <=>webrtc
        int ERR_DNS_RESOLVE_ERROR = -206;
        int ERR_NOT_LONGIN_ERROR = -207;
        int ERR_UNKNOWN_ERROR = -208; // unknow error
        int ERR_PUBLISH_BAD_NAME_ERROR = -209; //UnService Stream Id
        int ERR_HTTP_DNS_RESOLVE_ERROR = -210; // http解析错误

        /**
         * -200 to -210 is one block shared with the web codes above it, so a new code here must
         * avoid every number in that range.
         */
        int ERR_TEMP_BROKEN = -200;        //system error
        int ERR_FATAL_ERR = -201;        //maybe param error  or business error
        int ERR_CREATESTREAM_ERROR = -202;        //create streamId error return
        int ERR_FETCH_STREAM_ERROR = -203;        //FetchStram error return
        int ERR_NOSTREAM_ERROR = -204;        //the logic serve cant fount the stream
        int ERR_LOGIC_SERVER_NETWORK_ERROR = -205; //the network error  about  the logic serve

        int ERR_NO_USE_EXTERNAL_RENDER = -101;
        int ERR_NO_SET_EXTERNAL_RENDER_CALLBACK = -102;

        int ERR_MIXSTREAM_INPUT_NOT_EXIST = -150; // 自适应流输入流不存在
        int ERR_MIXSTREAM_FAILED = -151; // 自适应流失败
        int ERR_MIXSTREAM_STOP_FAILED = -152; // 取消自适应流失败
        int ERR_MIXSTREAM_INPUT_PARAMETER_ERR = -153; // 自适应流输入参数错误
        int ERR_MIXSTREAM_OUTPUT_PARAMETER_ERR = -154; // 自适应流输出参数错误
        int ERR_MIXSTREAM_INPUT_RATIO_ERR = -155; // 自适应流输入参数比例错误
        int ERR_MIXSTREAM_OUTPUT_RATIO_ERR = -156; // 自适应流输出参数比例错误
        int ERR_MIXSTREAM_NO_OPEN = -157; // 未开启自适应流

        int ERR_INTERACT_ENGINE_NULL = -700; // rtc sdk 中的引擎为空
        int ERR_ROOMID_NULL = -701; // RoomId为空
        int ERR_UID_NULL = -702; // 用户Id为空
        int ERR_SESSIONID_NULL = -703; // sessionId为空

        int ERR_LOAD_MEDIA_ENGINE = 1001;
        int ERR_START_CALL = 1002;
        int ERR_START_CAMERA = 1003;
        int ERR_START_VIDEO_RENDER = 1004;

        /**
         * java_adm 和 SDK 核心中交互失败
         */
        int ERR_ADM_GENERAL_ERROR = 1005;
        int ERR_ADM_JAVA_RESOURCE = 1006;
        int ERR_ADM_SAMPLE_RATE = 1007;
        int ERR_ADM_INIT_PLAYOUT = 1008;
        int ERR_ADM_START_PLAYOUT = 1009;
        int ERR_ADM_STOP_PLAYOUT = 1010;
        int ERR_ADM_INIT_RECORDING = 1011;
        int ERR_ADM_START_RECORDING = 1012;
        int ERR_ADM_STOP_RECORDING = 1013;
        int ERR_ADM_RUNTIME_PLAYOUT_ERROR = 1015;
        int ERR_ADM_RUNTIME_RECORDING_ERROR = 1017;
        int ERR_ADM_RECORD_AUDIO_FAILED = 1018;

        int ERR_ADM_INIT_LOOPBACK = 1022;
        int ERR_ADM_START_LOOPBACK = 1023;

        int ERR_VDM_CAMERA_NOT_AUTHORIZED = 1501;

        /**
         * 编码器内部错误发生
         */
        int ERR_VCM_UNKNOWN_ERROR = 1600;
        /**
         * 初始化编码器失败
         */
        int ERR_VCM_ENCODER_INIT_ERROR = 1601;
        /**
         * 编码器在编码过程中失败
         */
        int ERR_VCM_ENCODER_ENCODE_ERROR = 1602;
        /**
         * 编码器设置发生错误
         */
        int ERR_VCM_ENCODER_SET_ERROR = 1603;

        int ERROR_ZEGOAVKIT_IS_NULL = -601; // zegoAvkit不能为null
        int ERROR_UID_IS_NULL = -602; // uid不能为null
        int ERROR_STREADID_IS_NULL = -603; // streamId不能为null
        int ERROR_REPEAT_SETUPREMOTEVIDEO = -604; // 重复开启远端流
        int ERROR_REPEAT_REMOVEREMOTEVIDEO = -605; // 重复关闭远端流
    }

    /**
     * These start at 3601, outside the whole ErrorCode range of -700 to 1603, so no value here
     * equals an ErrorCode.
     */
    public interface ErrorType {
        int JOIN_ERR = 3601;
        int PUBLISH_ERR = 3602;
        int LOADENGINE_ERROR = 3603;
    }

    /**
     * The hundreds digit groups the codes: 40xx for a missing parameter, 41xx for internal and
     * request checks, 42xx for the stream name, and 43xx for room operations.
     */
    public interface SDKServerErrorCode {
        public static final int PARAM_IS_NEEDED = 4001; //参数缺失
        public static final int INTERNAL_ERROR = 4101; //内部发生错误
        public static final int REQUEST_URL_IS_EXPIRED = 4102; //请求链接已过期
        public static final int UNAUTHORIZED_TOKEN_MISS_MATCH = 4103; //未授权签名校验错误
        public static final int SNAME_NOT_FOUND = 4201; // 流不存在
        public static final int SNAME_NOT_SUPPORTED = 4202; //流不支持
        public static final int CREATE_ROOM_FAILED = 4301;
        public static final int JOIN_ROOM_FAILED = 4302;
        public static final int QUIT_ROOM_FAILED = 4303;
        public static final int GET_ROOM_INFO_FAILED = 4304;
        public static final int UPDATE_MEMBER_ATTRIBUTE_FAILED = 4305;
        public static final int UPDATE_ROOM_ATTRIBUTE_FAILED = 4306;
        public static final int UPDATE_HEARTBEAT_FAILED = 4307;
        public static final int ROOM_ALREADY_EXISTS = 4308;
        public static final int INVALID_SNAME = 4309;
        public static final int GENERATE_PUB_CTX_FAILED = 4310;
        public static final int NO_AVAILABLE_RTC_SETTING = 4311;
    }

    /**
     * These are the same values as QUALITY_UNKNOWN through QUALITY_DOWN.
     */
    public interface RtcNetwork {
        /* 当前网络质量未知*/
        int Rtc_Quality_Unknown = 0;
        /* The quality is excellent. */
        int Rtc_Quality_Excellent = 1;
        /* The quality is good. */
        int Rtc_Quality_Good = 2;
        /* The quality is 50% poor. */
        int Rtc_Quality_Poor = 3;
        /* The quality is bad. */
        int Rtc_Quality_Bad = 4;
        /* The quality is really really  bad. */
        int Rtc_Quality_VBad = 5;
        /* the network is down */
        int Rtc_Quality_Down = 6;
    }

    /**
     * NORMAL3 (5) comes after LOW3 (4), so the numbers do not run from slower to faster. Treat
     * them as labels, not a scale.
     */
    public interface LATENCY_MODE {
        /* 普通模式*/
        int NORMAL = 0;
        /* 低延迟模式 */
        int LOW = 1;
        /* 普通模式（增强) */
        int NORMAL2 = 2;
        /* 低延迟模式（增强)*/
        int LOW2 = 3;
        /* 超低延迟模式 */
        int LOW3 = 4;
        /* 普通模式（超大流畅）*/
        int NORMAL3 = 5;
    }

    public interface StreamType {
        /**
         * 只拉视频流
         */
        String STREAM_TYPE_VIDEO = "video";
        /**
         * 只拉音频流
         */
        String STREAM_TYPE_AUDIO = "audio";
        /**
         * 即拉视频流又拉音频流
         */
        String STREAM_TYPE_ALL = "all";

    }

    public interface StreamFileType {
        String STREAM_FILE_TYPE_FLV = "flv";
        String STREAM_FILE_TYPE_M3U8 = "m3u8";
        String STREAM_FILE_TYPE_RTMP = "rtmp";
    }

    public interface StreamEncodeType {
        String STREAM_ENCODE_TYPE_H264 = "h264";
        String STREAM_ENCODE_TYPE_H265 = "h265";
    }

    /**
     * Reordering BIND_USER and BIND_ROOM swaps their ordinal() values, so any stored ordinal would
     * then read as the other constant.
     */
    public enum StreamLifeCycle {
        /**
         * 和用户绑定
         */
        BIND_USER,
        /**
         * 和房间绑定
         */
        BIND_ROOM,
    }

    /**
     * The option keys are the string values, and they can differ from the constant names:
     * SERVICE_NAME is "app_name" and USE_VEND0R is "use_vendor". Renaming a constant changes no
     * key, but editing a string does.
     */
    public interface EngineOption {
        String LATENCY_MODE = "latency_mode";
        /**
         * 媒体云的接入点,获取avkit的token信息
         */
        String SERVICE_NAME = "app_name";

        /**
         * 手动指定推流的路由
         */
        String PUSH_ADDR = "push_addr";
        /**
         * 手动指定拉流的路由
         */
        String PULL_ADDR = "pull_addr";

        /**
         * 使用海外的服务
         */
        String USE_INTERNATION = "use_internation";
        /**
         * 内部sdk服务厂商选择
         */
        String USE_VEND0R = "use_vendor";
        /**
         * 设置本地音频编码采样率 16000 48000
         */
        String AUDIO_ENCODER_SAMPLERATE = "audio_encoder_samplerate";
        /**
         * 设置管理房间的类型，是使用rtc，媒体云的互动房间
         */
        String MANAGE_ROOM = "manage_room";


    }

    /**
     * A new message type needs a number other than 100 and 101.
     */
    public interface MessageType {
        // 返回sessionId，用于以后接口请求使用
        int SESSION_ID = 100;

        // 告知对方自己的设备信息等信息
        int DEVICE_TYPE = 101;
    }

    public interface MessageKey {
        // session id信息
        String SESSION_ID_KEY = "session_id_Key";

        // 消息类型，用于区分SESSION_ID，DEVICE_TYPE
        String MESSAGE_TYPE_KEY = "message_type_key";

        // 自己端的设备信息
        String DEVICE_TYPE_KEY = "device_type_key";

        // 自己端的设备副屏
        String DEVICE_MONITOR_KEY = "device_monitor_key";

        /**
         * The name is spelled HEIGTH, but the key is "device_height_key". Only the string value
         * matters.
         */
        String DEVICE_HEIGTH_KEY = "device_height_key";
        String DEVICE_WIDTH_KEY = "device_width_key";

        /**
         * 当前接入方SDK能力信息
         */
        String DEVICE_CALLER_KEY = "device_caller_key";
    }
}
