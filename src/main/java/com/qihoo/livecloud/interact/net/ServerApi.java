/*
 * Wraps the room server's HTTP interface for interactive live rooms. Each public static method
 * builds a parameter map, hands it to commonHttpGet or commonHttpPost, and turns the JSON reply
 * into a string, list or data object for a ResultCallback. Both request helpers merge in shared
 * app parameters and sign them into an Authorization header through getServerAuthorization. They
 * post every outcome back to the main thread through one static Handler. The base URL follows the
 * static DEBUG flag, except for heartbeats, which go to a static domain that roomPubrtc overwrites
 * when the server reports one, so calling roomPubrtc first moves later heartbeats to that host.
 */
package com.qihoo.livecloud.interact.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.SHA1Util;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members are used, and the mutable static state is DEBUG plus the heartbeat domain,
 * both shared by every caller in the process.
 */
public class ServerApi {

  private static final String TAG = "ServerApi";

  /**
   * Bound to the main looper, so each result, failure and progress callback reaches callers on the
   * UI thread, whatever thread the HTTP layer answers on.
   */
  private static Handler sHandler;

  static {
    sHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Read on each request by getServerRoomServerUrl, so changing it through setDebug affects only
   * requests built afterwards; heartbeat URLs do not consult it.
   */
  private static boolean DEBUG = false;
  // 心跳域名
  private static String HEARTBEAT_DOMAIN = "https://room.live.example";

  /**
   * The first base is used when DEBUG is true and the second otherwise; neither ends in a slash
   * because each endpoint path is appended with its own leading slash.
   */
  private static final String QHVCITL_DEV_ENV_ROOM_SERVER_URL = "http://203.0.113.1";
  private static final String QHVCITL_RELEASE_ENV_ROOM_SERVER_URL = "https://room.live.example";


  /**
   * One room entry from /room/getList as filled by parseRoomData; every field, including the
   * times, stays a string, and userList stays null when the reply has no users or an empty users
   * array.
   */
  public static class RoomData {
    private String id;
    private String bindUserId;
    private String ctime;
    private String mtime;
    private String rtc;
    private String pushAddr;
    private String option;
    private String timestamp;
    private List<UserData> userList;

    /**
     * Shows users only as a count, 0 when userList is null, so per-user ids and options never
     * reach the log.
     */
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("id=");
      builder.append(id);
      builder.append(", bindUserId=");
      builder.append(bindUserId);
      builder.append(", ctime=");
      builder.append(ctime);
      builder.append(", mtime=");
      builder.append(mtime);
      builder.append(", timestamp=");
      builder.append(timestamp);
      builder.append(", rtc=");
      builder.append(rtc);
      builder.append(", pushAddr=");
      builder.append(pushAddr);
      builder.append(", option=");
      builder.append(option);
      builder.append(", user=");
      builder.append(userList != null ? userList.size() : 0);
      return builder.toString();
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getBindUserId() {
      return bindUserId;
    }

    public void setBindUserId(String bindUserId) {
      this.bindUserId = bindUserId;
    }

    public String getCtime() {
      return ctime;
    }

    public void setCtime(String ctime) {
      this.ctime = ctime;
    }

    public String getMtime() {
      return mtime;
    }

    public void setMtime(String mtime) {
      this.mtime = mtime;
    }

    public String getRtc() {
      return rtc;
    }

    public void setRtc(String rtc) {
      this.rtc = rtc;
    }

    public String getTimestamp() {
      return timestamp;
    }

    public void setTimestamp(String timestamp) {
      this.timestamp = timestamp;
    }

    public String getPushAddr() {
      return pushAddr;
    }

    public void setPushAddr(String pushAddr) {
      this.pushAddr = pushAddr;
    }

    public String getOption() {
      return option;
    }

    public void setOption(String option) {
      this.option = option;
    }

    public List<UserData> getUserList() {
      return userList;
    }

    public void setUserList(List<UserData> userList) {
      this.userList = userList;
    }
  }

  /**
   * One member of a room's users array, filled by parseUserData with optString, so absent keys
   * become empty strings rather than null.
   */
  public static class UserData {
    private String id;
    private String option;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getOption() {
      return option;
    }

    public void setOption(String option) {
      this.option = option;
    }
  }

  /**
   * Result of roomPubrtc: vendor, keys, token and timestamp come from data.pubrtc, while times and
   * heartbeat values come from data.room. If either block is missing, its fields keep their
   * defaults, null or 0 for timestamp.
   */
  public static class RtcData {
    private String vendor;
    private String appId;
    private String appKey;
    private String token;
    private String aesKey;
    private long timestamp;
    private String qosAppname;
    private String ctime;
    private String mtime;
    private String heartbeat_domain;
    private String heartbeat_duration;

    @Override
    public String toString() {
      // Covers only the pubrtc fields; ctime, mtime and the heartbeat values are left out of the
      // log text.
      StringBuilder builder = new StringBuilder();
      builder.append("vendor=");
      builder.append(vendor);
      builder.append(", appId=");
      builder.append(appId);
      builder.append(", token=");
      builder.append(token);
      builder.append(", aesKey=");
      builder.append(aesKey);
      builder.append(", timestamp=");
      builder.append(timestamp);
      builder.append(", qosAppName=");
      builder.append(qosAppname);
      return builder.toString();
    }

    public String getCtime() {
      return ctime;
    }

    public void setCtime(String ctime) {
      this.ctime = ctime;
    }

    public String getMtime() {
      return mtime;
    }

    public void setMtime(String mtime) {
      this.mtime = mtime;
    }

    public String getHeartbeat_domain() {
      return heartbeat_domain;
    }

    public void setHeartbeat_domain(String heartbeat_domain) {
      this.heartbeat_domain = heartbeat_domain;
    }

    public String getHeartbeat_duration() {
      return heartbeat_duration;
    }

    public void setHeartbeat_duration(String heartbeat_duration) {
      this.heartbeat_duration = heartbeat_duration;
    }

    public String getVendor() {
      return vendor;
    }

    public void setVendor(String vendor) {
      this.vendor = vendor;
    }

    public String getAppId() {
      return appId;
    }

    public void setAppId(String appId) {
      this.appId = appId;
    }

    public String getAppKey() {
      return appKey;
    }

    public void setAppKey(String appKey) {
      this.appKey = appKey;
    }

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public String getAesKey() {
      return aesKey;
    }

    public void setAesKey(String aesKey) {
      this.aesKey = aesKey;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    public String getQosAppName() {
      return qosAppname;
    }

    public void setQosAppName(String qosAppName) {
      this.qosAppname = qosAppName;
    }
  }

  /**
   * Reply of streamGetPullCtx copied from the data object; keys missing there become empty strings
   * and timestamp becomes 0.
   */
  public static class StreamPullData {
    private String sn;
    private String pullAddr;
    private String streamType;
    private long timestamp;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("sn=");
      builder.append(sn);
      builder.append(", pullAddr=");
      builder.append(pullAddr);
      builder.append(", streamType=");
      builder.append(streamType);
      builder.append(", timestamp=");
      builder.append(timestamp);
      return builder.toString();
    }

    public String getSn() {
      return sn;
    }

    public void setSn(String sn) {
      this.sn = sn;
    }

    public String getPullAddr() {
      return pullAddr;
    }

    public void setPullAddr(String pullAddr) {
      this.pullAddr = pullAddr;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    public String getStreamType() {
      return streamType;
    }

    public void setStreamType(String streamType) {
      this.streamType = streamType;
    }
  }

  /**
   * Reply of streamGetPushCtx; streamEncodeType is read back from the reply key "encode", while
   * the request sends it under "streamEncodeType".
   */
  public static class StreamPushData {
    private String sn;
    private String pubAddr;
    private String forwardAddr;
    private String streamEncodeType;
    private String streamType;
    private long timestamp;
    private String qosSname;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("sn=");
      builder.append(sn);
      builder.append(", pubAddr=");
      builder.append(pubAddr);
      builder.append(", forwardAddr=");
      builder.append(forwardAddr);
      builder.append(", streamEncodeType=");
      builder.append(streamEncodeType);
      builder.append(", streamType=");
      builder.append(streamType);
      builder.append(", timestamp=");
      builder.append(timestamp);
      builder.append(", qosSname=");
      builder.append(qosSname);
      return builder.toString();
    }

    public String getSn() {
      return sn;
    }

    public void setSn(String sn) {
      this.sn = sn;
    }

    public String getPubAddr() {
      return pubAddr;
    }

    public void setPubAddr(String pubAddr) {
      this.pubAddr = pubAddr;
    }

    public String getForwardAddr() {
      return forwardAddr;
    }

    public void setForwardAddr(String forwardAddr) {
      this.forwardAddr = forwardAddr;
    }

    public String getStreamEncodeType() {
      return streamEncodeType;
    }

    public void setStreamEncodeType(String streamEncodeType) {
      this.streamEncodeType = streamEncodeType;
    }

    public String getStreamType() {
      return streamType;
    }

    public void setStreamType(String streamType) {
      this.streamType = streamType;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    public String getQosSname() {
      return qosSname;
    }

    public void setQosSname(String qosSname) {
      this.qosSname = qosSname;
    }
  }

  /**
   * Both methods run on the main thread, because the request helpers post through sHandler before
   * the wrappers in each public method call them. onFailed receives one of three things: the
   * server's errno and errmsg, the HTTP layer's code and message, or 20 with a null message when a
   * reply cannot be turned into T.
   */
  public static interface ResultCallback<T> {
    public void onSuccess(T data);

    public void onFailed(int errCode, String errMsg);
  }

  /**
   * Only the video value is sent: getServerCommonParams puts it as platform on every request.
   */
  public interface ProductType {
    String QHVC_PRODUCT_VIDEO = "video";
    @Deprecated
    String QHVC_PRODUCT_IOT = "iot";
  }

  public static void setDebug(boolean debug) {
    DEBUG = debug;
  }

  /**
   * Resolves the base for every endpoint except the heartbeat, which uses the shared heartbeat
   * domain instead.
   */
  private static String getServerRoomServerUrl() {
    return DEBUG ? QHVCITL_DEV_ENV_ROOM_SERVER_URL : QHVCITL_RELEASE_ENV_ROOM_SERVER_URL;
  }

  /**
   * Produces appKey, a colon, and a SHA-1 over the request path, a signature of the parameters and
   * the user sign from LiveCloudConfig. It throws NullPointerException when the path, app key or
   * user sign is empty or the config is absent. The request helpers let that exception escape to
   * the caller synchronously, before any network call, and the callback is never invoked.
   */
  private static String getServerAuthorization(String req, Map<String, String> params) {
    if (TextUtils.isEmpty(req)) {
      throw new NullPointerException("path is null");
    }
    LiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
    String appKey = liveCloudConfig != null ? liveCloudConfig.getAppKey() : null;
    if (TextUtils.isEmpty(appKey)) {
      throw new NullPointerException("appKey is null");
    }
    String uSign = liveCloudConfig != null ? liveCloudConfig.getSign() : null;
    if (TextUtils.isEmpty(uSign)) {
      throw new NullPointerException("uSign is null");
    }
    // Pairs with empty or null values are skipped, so they take no part in the signed string;
    // pairs join in the map's iteration order, e.g. room_id=r1 and uid=7 give "room_id=r1&uid=7"
    // or the reverse.
    String param = "";
    if (params != null && !params.isEmpty()) {
      StringBuilder stringBuilder = new StringBuilder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (!TextUtils.isEmpty(entry.getValue())) {
          stringBuilder.append("&");
          stringBuilder.append(entry.getKey());
          stringBuilder.append("=");
          stringBuilder.append(entry.getValue());
        }
      }
      // Drops the "&" written before the first pair.
      param = stringBuilder.substring(1);
    }
    String sign = "";
    // A failure inside Stats.getSign is only printed, leaving sign empty, so the header is still
    // built and the request still goes out.
    try {
      sign = Stats.getSign(param);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Only the path, not the host, enters the hash, so the same header is valid for either base
    // URL.
    String authContent = appKey + ":" + SHA1Util.SHA1((req + "\\n" + sign + "\\n" + uSign).getBytes());
    return authContent;
  }

  /**
   * Parameters added to every request. Without a LiveCloudConfig it only logs and returns an empty
   * map; getServerAuthorization then throws, since it needs the same config.
   */
  private static Map<String, String> getServerCommonParams() {
    LiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
    Map<String, String> params = new HashMap<>();
    if (liveCloudConfig != null) {
      params.put("app_name", liveCloudConfig.getSname());
      params.put("sid", liveCloudConfig.getSid());
      // Seconds since the epoch shifted by the server clock offset, e.g. 12,345,678 ms with an
      // adjust of -3 gives "12342".
      params.put("ts", String.valueOf((System.currentTimeMillis() / 1000) + QHLiveCloudConfig.getInstance().getServerTimeAdjust()));
      params.put("ostype", "android");
      params.put("ver", QHVCInteractiveKit.getVersion());
      QHVCSdk.getInstance().getConfig();
      params.put("platform", ProductType.QHVC_PRODUCT_VIDEO);
    } else {
      InteractLogger.e(TAG, "getServerCommonParams: liveCloudConfig ==NULL");
    }
    return params;
  }

  /**
   * GET helper for the read endpoints. The caller's map is changed in place: common parameters are
   * merged in, the signature is computed, and only then are the values URL-encoded. The server
   * therefore checks the signature against the raw values.
   */
  private static void commonHttpGet(final String url, String path, HashMap<String, String> params, final HttpCallBack callback) {
    if (params == null) {
      params = new HashMap<>();
    }
    // putAll overwrites, so a common key such as ts replaces a caller value under the same name.
    params.putAll(getServerCommonParams());
    HashMap<String, String> properties = new HashMap<>();
    properties.put("Authorization", getServerAuthorization(path, params));
    // Each put targets a key already present, so the map's structure does not change and updating
    // while iterating the entry set is allowed by HashMap.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      params.put(entry.getKey(), UrlSafeEncode.encode(entry.getValue()));
    }
    LiveCloudHttpParam requestParam = new LiveCloudHttpParam();
    requestParam.setParameter(params);
    requestParam.setRequestProperty(properties);
    InteractLogger.i(TAG, "send get request, url: " + url + "，" + requestParam.toString());
    // The callbacks of LCHttpGet are not assumed to run on the main thread; every branch below
    // re-posts through sHandler.
    new LCHttpGet(url, requestParam, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        InteractLogger.d(TAG, url + ", onSuccess data=" + data);
        if (callback == null) {
          return;
        }
        // A successful transport reply can still carry a business error: errno other than 0 goes
        // to onFailed. A body that is not JSON, or has no errno, counts as success and is handed
        // over raw.
        int errCode = 0;
        String errMsg = null;
        try {
          JSONObject jsonObject = new JSONObject(data);
          errCode = jsonObject.optInt("errno", 0);
          errMsg = jsonObject.optString("errmsg");
        } catch (Throwable e) {
          e.printStackTrace();
        }
        if (errCode == 0) {
          sHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSuccess(data);
            }
          });
        } else {
          final int finalErrCode = errCode;
          final String finalErrMsg = errMsg;
          sHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onFailed(finalErrCode, finalErrMsg);
            }
          });
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        InteractLogger.d(TAG, url + ", onFailed, errCode: " + errCode + ", errMsg:" + errMsg);
        int outErrCode = errCode;
        String outErrMsg = errMsg;
        // The HTTP layer's message may itself be a JSON error body. When it parses, its errno and
        // errmsg replace the transport values. When it does not, the exception is ignored and the
        // transport values pass through unchanged.
        try {
          JSONObject jsonObject = new JSONObject(errMsg);
          if (jsonObject.has("errno")) {
            outErrCode = jsonObject.optInt("errno");
          }
          if (jsonObject.has("errmsg")) {
            outErrMsg = jsonObject.optString("errmsg");
          }
        } catch (Throwable e) {
        }
        final int finalErrCode = outErrCode;
        final String finalErrMsg = outErrMsg;
        sHandler.post(new Runnable() {
          @Override
          public void run() {
            InteractLogger.d(TAG, url + " errCode=" + finalErrCode + ", errMsg=" + finalErrMsg);
            if (callback != null) {
              callback.onFailed(finalErrCode, finalErrMsg);
            }
          }
        });
      }

      @Override
      public void onProgressAdd(final int add) {
        // Progress is posted to the same main-thread queue as the result, so the order between
        // progress and the final callback is kept.
        sHandler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onProgressAdd(add);
            }
          }
        });

      }
    }).get();
  }

  /**
   * POST counterpart of commonHttpGet with the same merge, signing and reply handling. The values
   * go out as post parameters without the UrlSafeEncode step, so callers that need encoded values,
   * like roomJoin, encode them before calling.
   */
  private static void commonHttpPost(final String url, String path, HashMap<String, String> params, final HttpCallBack callback) {
    if (params == null) {
      params = new HashMap<>();
    }
    params.putAll(getServerCommonParams());
    HashMap<String, String> properties = new HashMap<>();
    properties.put("Authorization", getServerAuthorization(path, params));
    LiveCloudHttpParam requestParam = new LiveCloudHttpParam();
    requestParam.setPostParameter(params);
    requestParam.setRequestProperty(properties);
    // Logs the URL and path only, not the parameter set as the GET helper does.
    InteractLogger.i(TAG, "send post request, url: " + url + " " + path);
    new LCHttpPost(url, requestParam, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        InteractLogger.i(TAG, url + " onSuccess, data= " + data);
        if (callback == null) {
          return;
        }
        int errCode = 0;
        String errMsg = null;
        try {
          JSONObject jsonObject = new JSONObject(data);
          errCode = jsonObject.optInt("errno", 0);
          errMsg = jsonObject.optString("errmsg");
        } catch (Throwable e) {
          e.printStackTrace();
        }
        if (errCode == 0) {
          sHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSuccess(data);
            }
          });
        } else {
          final int finalErrCode = errCode;
          final String finalErrMsg = errMsg;
          sHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onFailed(finalErrCode, finalErrMsg);
            }
          });
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        InteractLogger.i(TAG, url + " onFailed, errCode= " + errCode + ", errMsg:" + errMsg);
        int outErrCode = errCode;
        String outErrMsg = errMsg;
        try {
          // Same override rule as the GET helper: a JSON error body supplies errno and errmsg,
          // anything else keeps the transport values.
          JSONObject jsonObject = new JSONObject(errMsg);
          if (jsonObject.has("errno")) {
            outErrCode = jsonObject.optInt("errno");
          }
          if (jsonObject.has("errmsg")) {
            outErrMsg = jsonObject.optString("errmsg");
          }
        } catch (Throwable e) {
        }
        final int finalErrCode = outErrCode;
        final String finalErrMsg = outErrMsg;
        sHandler.post(new Runnable() {
          @Override
          public void run() {
            // Logged at error level here, unlike the debug-level line in the GET helper.
            InteractLogger.e(TAG, url + " errCode=" + finalErrCode + ", errMsg=" + finalErrMsg);
            if (callback != null) {
              callback.onFailed(finalErrCode, finalErrMsg);
            }
          }
        });
      }

      @Override
      public void onProgressAdd(final int add) {
        sHandler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onProgressAdd(add);
            }
          }
        });
      }
    }).post();
  }

  /**
   * 调用该接口加入房间。
   *
   */
  public static void roomJoin(String roomId, String userId, String pushAddr, String pullAddr, String option, String roomVendor,
                              String roomPush, String roomOpt,
                              final ResultCallback<String> callback) {

    // bind is always sent as "0", and the optional values are put only when non-empty. The push,
    // pull and room push addresses are URL-encoded here because commonHttpPost does not encode, so
    // the signature is computed over the encoded form.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    params.put("bind", "0");
    params.put("vendor", roomVendor);

    if (!TextUtils.isEmpty(roomPush)) {
      params.put("room_push", UrlSafeEncode.encode(roomPush));
    }
    if (!TextUtils.isEmpty(roomOpt)) {
      params.put("room_opt", roomOpt);
    }

    if (!TextUtils.isEmpty(pushAddr)) {
      params.put("push_addr", UrlSafeEncode.encode(pushAddr));
    }
    if (!TextUtils.isEmpty(pullAddr)) {
      params.put("pull_addr", UrlSafeEncode.encode(pullAddr));
    }
    if (!TextUtils.isEmpty(option)) {
      params.put("option", option);
    }
    // The path is passed separately because only reqPath, not the full URL, is hashed into the
    // Authorization header.
    String url = getServerRoomServerUrl() + "/room/join";
    String reqPath = "/room/join";
    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 退出房间。
   *
   */
  public static void roomQuit(String roomId, String userId, final ResultCallback<String> callback) {
    // Both ids are put even when null or empty; getServerAuthorization then leaves them out of the
    // signed string.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    String url = getServerRoomServerUrl() + "/room/quit";
    String reqPath = "/room/quit";

    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 获取房间列表
   *
   */
  public static void roomGetList(final ResultCallback<List<RoomData>> callback) {
    // Sends no parameters of its own, so only the common ones are merged in and signed.
    String url = getServerRoomServerUrl() + "/room/getList";
    String reqPath = "/room/getList";
    commonHttpGet(url, reqPath, null, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {

        // Runs on the main thread, because commonHttpGet posted it there, so the JSON parsing
        // below runs there too.
        if (callback == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(data);
          JSONArray jsonArray = jsonObject.optJSONArray("data");

          List<RoomData> roomList = new ArrayList<RoomData>();

          // A reply without a data array leaves jsonArray null. The exception from length() is
          // caught below and reported as onFailed(20, null), as is any element that getJSONObject
          // rejects.
          int length = jsonArray.length();

          for (int i = 0; i < length; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            RoomData roomData = parseRoomData(item);
            if (roomData != null) {
              roomList.add(roomData);
            }
          }
          // An empty data array yields success with an empty list, not a failure.
          callback.onSuccess(roomList);
        } catch (Throwable e) {
          callback.onFailed(20, null);
        }
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {

      }
    });
  }

  /**
   * 获取房间的 RTC 信息，并按返回的心跳域名更新心跳地址。
   *
   */
  public static void roomPubrtc(String roomId, String userId, String rvendor, final ResultCallback<RtcData> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    params.put("vendor", rvendor);
    // Read through GET, so commonHttpGet URL-encodes these values after signing.
    String url = getServerRoomServerUrl() + "/stream/roomPubrtc";
    String reqPath = "/stream/roomPubrtc";
    commonHttpGet(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(data);
          JSONObject rtcObject = jsonObject.optJSONObject("data");

          RtcData rtcData = new RtcData();
          // A missing data object still yields success with an RtcData whose fields are all
          // defaults.
          if (rtcObject != null) {

            JSONObject rtc_Object = rtcObject.optJSONObject("pubrtc");
            if (rtc_Object != null) {
              rtcData.setVendor(rtc_Object.optString("vendor"));
              rtcData.setAppId(rtc_Object.optString("appId"));
              rtcData.setAppKey(rtc_Object.optString("appKey"));
              rtcData.setToken(rtc_Object.optString("token"));
              rtcData.setAesKey(rtc_Object.optString("aesKey"));
              rtcData.setTimestamp(rtc_Object.optLong("timestamp"));
              rtcData.setQosAppName(rtc_Object.optString("qosAppName"));
            }

            JSONObject room_object = rtcObject.optJSONObject("room");
            if (room_object != null) {
              rtcData.setCtime(room_object.optString("ctime"));
              rtcData.setMtime(room_object.optString("mtime"));
              rtcData.setHeartbeat_domain(room_object.optString("heartbeat_domain"));
              rtcData.setHeartbeat_duration(room_object.optString("heartbeat_duration"));
              if (!TextUtils.isEmpty(rtcData.getHeartbeat_domain())) {
                HEARTBEAT_DOMAIN = checkUrl(rtcData.getHeartbeat_domain());
              }
            }
          }
          callback.onSuccess(rtcData);
        } catch (Throwable e) {
          // Parsing errors, including an exception thrown while building RtcData, are reported
          // with code 20 and no message.
          callback.onFailed(20, null);
        }
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 更新房间内用户的option
   *
   */
  public static void roomUpdateMemberOption(String roomId, String userId, String option, final ResultCallback<String> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    // option is put even when null or empty; the signature then skips it.
    params.put("option", option);
    String url = getServerRoomServerUrl() + "/room/updateMemberOption";
    String reqPath = "/room/updateMemberOption";
    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 更新房间的Option
   *
   */
  public static void roomUpdateRoomOption(String roomId, String userId, String roomOption, final ResultCallback<String> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    // The room option travels under the same "option" key as the member option; only the endpoint
    // path tells the two requests apart.
    params.put("option", roomOption);
    String url = getServerRoomServerUrl() + "/room/updateRoomOption";
    String reqPath = "/room/updateRoomOption";
    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 客户端向服务器发送心跳，用于说明用户在线。
   *
   */
  public static void roomUserHeartbeat(String roomId, String userId, final ResultCallback<String> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);

    // Built from the shared heartbeat domain, not from DEBUG, so it stays on the default host
    // until a roomPubrtc reply supplies another one.
    String url = HEARTBEAT_DOMAIN + "/room/userHeartbeat";
    String reqPath = "/room/userHeartbeat";
    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {
      }
    });
  }

  /**
   * 获取房间的用户id列表。
   *
   */
  public static void getRoomMemberIDList(String roomId, String userId, final ResultCallback<List<String>> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("room_id", roomId);
    params.put("uid", userId);
    String url = getServerRoomServerUrl() + "/room/getMemberIDList";
    String reqPath = "/room/getMemberIDList";

    commonHttpPost(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(data);
          // A missing data array ends in onFailed(20, null) through the catch below, the same as a
          // malformed body.
          JSONArray jsonArray = jsonObject.optJSONArray("data");

          List<String> list = new ArrayList<String>();

          int length = jsonArray.length();

          for (int i = 0; i < length; i++) {
            // getString coerces non-string elements such as numeric ids into strings instead of
            // failing.
            list.add(jsonArray.getString(i));
          }
          callback.onSuccess(list);
        } catch (Throwable e) {
          callback.onFailed(20, null);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {

      }
    });
  }

  /**
   * 获取sdk拉流的地址，输入对应的sn获取拉流地址
   *
   */
  public static void streamGetPullCtx(String userId,
                                      String streamVendor,
                                      String streamSN,
                                      String streamEncodeType,
                                      int streamDelay,
                                      String streamType,
                                      final ResultCallback<StreamPullData> callback) {
    // The vendor name travels as "stype" and the delay as a decimal string. Values are put even
    // when null, so empty ones drop out of the signed string.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", userId);
    params.put("sn", streamSN);
    params.put("stype", streamVendor);
    params.put("streamEncodeType", streamEncodeType);
    params.put("delay", String.valueOf(streamDelay));
    params.put("streamtype", streamType);
    String url = getServerRoomServerUrl() + "/stream/getPullCtx";
    String reqPath = "/stream/getPullCtx";

    commonHttpGet(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(data);
          // When data is missing, pullObject is null and the first setter throws, which the catch
          // turns into onFailed(20, null).
          JSONObject pullObject = jsonObject.optJSONObject("data");

          StreamPullData streamPullData = new StreamPullData();

          streamPullData.setSn(pullObject.optString("sn"));
          streamPullData.setPullAddr(pullObject.optString("pull_addr"));
          streamPullData.setStreamType(pullObject.optString("stream_type"));
          streamPullData.setTimestamp(pullObject.optLong("timestamp"));

          callback.onSuccess(streamPullData);
        } catch (Throwable e) {
          callback.onFailed(20, null);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {

      }
    });
  }

  /**
   * 获取推流的地址，sn为空时不传
   *
   */
  public static void streamGetPushCtx(String userId, String serialNum, String streamEncodeType, String streamType,
                                      final ResultCallback<StreamPushData> callback) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", userId);
    // The sn key is omitted entirely when empty, so the server receives no sn at all rather than
    // an empty value.
    if (!TextUtils.isEmpty(serialNum)) {
      params.put("sn", serialNum);
    }
    params.put("streamEncodeType", streamEncodeType);
    params.put("streamtype", streamType);
    String url = getServerRoomServerUrl() + "/stream/getPushCtx";
    String reqPath = "/stream/getPushCtx";

    commonHttpGet(url, reqPath, params, new HttpCallBack() {
      @Override
      public void onSuccess(final String data) {
        if (callback == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(data);
          // A missing data object makes the setters below throw, and the catch reports
          // onFailed(20, null).
          JSONObject pushObject = jsonObject.optJSONObject("data");

          StreamPushData pushData = new StreamPushData();

          pushData.setSn(pushObject.optString("sn"));
          pushData.setPubAddr(pushObject.optString("pub_addr"));
          pushData.setForwardAddr(pushObject.optString("forward_addr"));
          pushData.setStreamEncodeType(pushObject.optString("encode"));
          pushData.setStreamType(pushObject.optString("stream_type"));
          pushData.setTimestamp(pushObject.optLong("timestamp"));
          pushData.setQosSname(pushObject.optString("qos_sname"));
          callback.onSuccess(pushData);
        } catch (Throwable e) {
          callback.onFailed(20, null);
        }
      }

      @Override
      public void onFailed(final int errCode, String errMsg) {
        if (callback != null) {
          callback.onFailed(errCode, errMsg);
        }
      }

      @Override
      public void onProgressAdd(int add) {

      }
    });
  }

  private static String checkUrl(String heartbeat_domain) {
    if (TextUtils.isEmpty(heartbeat_domain)) {
      return heartbeat_domain;
    } else if (heartbeat_domain.startsWith("http://") || heartbeat_domain.startsWith("https://")) {
      return heartbeat_domain;
    } else {
      return "https://" + heartbeat_domain;
    }
  }

  /**
   * Returning null for a null element lets parseRoomData skip users entries that are not JSON
   * objects, since optJSONObject yields null for them.
   */
  private static UserData parseUserData(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }
    UserData userData = new UserData();
    userData.setId(jsonObject.optString("id"));
    userData.setOption(jsonObject.optString("option"));
    return userData;
  }

  /**
   * Reads camelCase keys, except the timestamp, which comes from "ts". The user list is left null
   * when users is absent or empty, and RoomData.toString then reports 0 users.
   */
  private static RoomData parseRoomData(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }
    RoomData roomData = new RoomData();
    roomData.setId(jsonObject.optString("id"));
    roomData.setBindUserId(jsonObject.optString("bindUserId"));
    roomData.setCtime(jsonObject.optString("ctime"));
    roomData.setMtime(jsonObject.optString("mtime"));
    roomData.setTimestamp(jsonObject.optString("ts"));
    roomData.setRtc(jsonObject.optString("rtc"));
    roomData.setPushAddr(jsonObject.optString("pushAddr"));
    roomData.setOption(jsonObject.optString("option"));
    JSONArray jsonArray = jsonObject.optJSONArray("users");
    if (jsonArray != null && jsonArray.length() > 0) {
      List<UserData> userDataList = new ArrayList<UserData>();
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        UserData userData = parseUserData(jsonArray.optJSONObject(i));
        if (userData != null) {
          userDataList.add(userData);
        }
      }
      // Set only after the loop, so a room whose users are all non-objects still gets an empty
      // list rather than null.
      roomData.setUserList(userDataList);
    }
    return roomData;
  }
}
