/*
 * Bridges native recognition and playback callbacks to Java networking and audio output.
 * Connection-status events from the shared dispatcher create or destroy a NativeParser, and
 * result-JSON events feed headers and bodies into it. Recognition requests are stored by dialog
 * id, fetched through the task scheduler, and their streamed replies read by ResponseStreamParser
 * instances kept in a lock-guarded list, so a new recognition or state-1 event can close every one
 * still running. Players are kept one per type in a map whose key is also the handle that create
 * returns and the other media methods take.
 */
package com.almefen.q360.netlib.core.client;

import android.support.annotation.NonNull;

import com.almefen.q360.netlib.core.ChannelFactory;
import com.almefen.q360.netlib.core.ConfigJsonBuilder;
import com.almefen.q360.netlib.core.QSRConfig;
import com.almefen.q360.netlib.core.QSRManager;
import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.bean.CallRecognize;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.ifaces.IRecorderEngineControl;
import com.almefen.q360.netlib.core.ifaces.ResponseCallback;
import com.almefen.q360.netlib.core.ifaces.StreamParser;
import com.almefen.q360.netlib.core.ifaces.TtsPlayer;
import com.almefen.q360.netlib.core.impl.NativeParser;
import com.almefen.q360.netlib.core.impl.ResponseStreamParser;
import com.almefen.q360.netlib.core.observer.DataObserver;
import com.almefen.q360.netlib.core.observer.ObserverBase;
import com.almefen.q360.netlib.core.request.ApiResult;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class QhClientHandler extends QhClient {

    /**
     * Exists only between a 200 and a 201 connection event and is null otherwise, which is why
     * every use checks for null first.
     */
    private NativeParser nativeParser;
    /**
     * Guards mRspParserList against concurrent add, remove and close from fetch callbacks and
     * recognition calls.
     */
    private ReentrantLock mLock = new ReentrantLock();
    /**
     * Parsers still reading a response; closeAllParser empties it, and each parser removes itself
     * when its parse ends.
     */
    private List<StreamParser> mRspParserList = new ArrayList<>();
    /**
     * Guards mRecognizeList, which is written by callRecognize and read and trimmed by fetch
     * callbacks.
     */
    private ReentrantLock mRecognizeLock = new ReentrantLock();
    /**
     * Pending requests keyed by dialog id; an entry leaves when its fetch succeeds or fails.
     */
    private Map<String,CallRecognize> mRecognizeList = new HashMap<>();

    /**
     * Status 200 synchronises native state and creates the parser once; status 201 destroys it;
     * other statuses are ignored.
     */
    DataObserver mConnectionObserver = new DataObserver() {
        @Override
        public void onDataChanged(int type, Object data) {
            int status = (int)data;
            switch (status) {
                case 200:
                    QhClientHandler.this.synchronizeState();
                    // The null check keeps a repeated 200 event from replacing a live parser.
                    if(nativeParser == null) {
                        nativeParser = new NativeParser();
                        nativeParser.init();
                    }
                    break;
                case 201:
                    if(nativeParser != null) {
                        nativeParser.destroy();
                        nativeParser = null;
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCleared() {

        }
    };

    /**
     * Forwards a directive result to the native parser: the header comes from result.data as a
     * String, the body from result.bytes, and the HTTP code travels with the body.
     */
    DataObserver mResultJsonObserver = new DataObserver() {
        @Override
        public void onDataChanged(int type, Object data) {
            if(data instanceof ApiResult) {
                ApiResult result = (ApiResult) data;
                byte[] header = ((String)result.data).getBytes();
                byte[] body = result.bytes;
                int code = result.httpCode;
                LogPrinter.d("directive call json " + new String(body));
                // Results arriving while no parser exists, such as after a 201, are dropped.
                if(nativeParser != null) {
                    // The canceled flag gates the header: the first result after it is cleared
                    // sets it and writes the header, and later results write only their bodies.
                    if(!nativeParser.isCanceled()) {
                        nativeParser.setCanceled(true);
                        nativeParser.writeHeader(header, header.length);
                    }
                    nativeParser.writeBody(body, code);
                }
            }
        }

        @Override
        public void onCleared() {

        }
    };

    /**
     * Registers both observers on the shared dispatcher at construction, so events start arriving
     * as soon as the handler exists.
     */
    public QhClientHandler() {
        SdkContext.dispatcher.register(ObserverBase.CONNECTION, mConnectionObserver);
        SdkContext.dispatcher.register(ObserverBase.RESULT_JSON, mResultJsonObserver);
    }

    @Override
    public void initialize() {
        // If building the config JSON throws, the exception is only printed and init receives
        // null.
        String json = null;
        try {
            json = ConfigJsonBuilder.toJson(SdkContext.config);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogPrinter.d("JNIParameters json:" + json);
        // Native debug level is 1 when Java logging is in debug mode, else 0, and is set before
        // init runs.
        LogPrinter.setDebugLevel(LogPrinter.isDebug() ? 1 : 0);
        init(json);
    }

    @Override
    public void setParams2Jni(QSRConfig config) {
        // Same conversion as initialize, but for the given config and sent through
        // updateParameters; a JSON failure passes null.
        String json = null;
        try {
            json = ConfigJsonBuilder.toJson(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogPrinter.d("UpdateParameters json:" + json);
        updateParameters(json);
    }

    @Override
    public void callEventState(int state, String json) {
        LogPrinter.d(String.format("callEventState recognize:%d, json:%s", state, json));
        // State 1 closes every in-flight response parser before the state event is sent; the event
        // is never stored in the request map, so it cannot be cancelled by dialog id.
        if(state == 1) {
            closeAllParser();
        }
        CallRecognize recognize = new CallRecognize();
        recognize.json = json;
        sendStateEvent(recognize);
    }

    @Override
    public void callRecognize(String id, String json) {
        LogPrinter.d(String.format("dialogid:%s json:%s", id, json));
        LogPrinter.d("RequestTime","[Req]JNI层收到响应并且创建了请求结构");
        // Starting a recognition first ends any earlier response streams.
        closeAllParser();
        boolean connected = SdkContext.connectManager.isConnected();
        LogPrinter.d("callRecognize isConnected----"+connected);
        // Offline: audio input is stopped through controlRecorder(0) and the request is neither
        // stored nor announced.
        if(!connected) {
            controlRecorder(0);
            return;
        }
        CallRecognize recognize = new CallRecognize();
        recognize.dialogId = id;
        recognize.json = json;
        // The request is stored under its dialog id before code 100 is dispatched with that id, so
        // a listener reacting to the dispatch can find it through getRecognize or sendEvent.
        addRecognizeToReqList(recognize);
        SdkContext.dispatcher.notify(100, id);

    }

    /**
     * Closes and drops every in-flight parser under mLock, so createRspParser2List and
     * removeRspParser never see a half-cleared list.
     */
    private void closeAllParser() {
        mLock.lock();
        try {
            if(mRspParserList != null) {
                for(int i = 0; i< mRspParserList.size(); i++) {
                    mRspParserList.get(i).close();
                }
                mRspParserList.clear();
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void resultDirective(int error, String json) {
        LogPrinter.d(String.format("resultDirective json %d %s", error, json));
        SdkContext.connectManager.onResultDirective(json);
    }

    @Override
    public void chatText(int type, String id, String text) {
        LogPrinter.d(String.format("chatText start dialogId %s, text %d %s", id, type, text));
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.itemType = type;
        chatInfo.text = text;
        chatInfo.dialogId = id;
        SdkContext.connectManager.onChatText(chatInfo);
    }

    @Override
    public int controlRecorder(int type) {
        LogPrinter.d("RecorderControl", "controlRecorder ---- start controlType " + type);
        IRecorderEngineControl recorderControl = QSRManager.getInstance().getRecorderEngine();
        if(recorderControl != null) {
            if(type == 0)
                LogPrinter.d("RecorderControl", "停止录音 " + recorderControl.stopAudioInput());
        }

        LogPrinter.d("RecorderControl", "controlRecorder ---- end controlType " + type);
        return 0;
    }

    /**
     * Fetches the state JSON as a non-event request and parses any ApiResult reply without a
     * callback; failures are ignored.
     */
    private void sendStateEvent(CallRecognize callRecognize) {
        SdkContext.getTaskScheduler().fetch(callRecognize.json, false, new ResponseCallback<Object>() {
            @Override
            public void success(Object data) {
                if(data instanceof ApiResult) {
                    ApiResult result = (ApiResult) data;
                    parserResponse(result, callRecognize ,null);
                }
            }

            @Override
            public void failure(String what) {

            }
        });
    }

    @Override
    public void sendEvent(String json, boolean isEvent, final ResponseCallback callback) {
        final CallRecognize callRecognize = getRecognize(json);
        SdkContext.getTaskScheduler().fetch(callRecognize.json, isEvent, new ResponseCallback<Object>() {
            @Override
            public void success(Object data) {
                if(!isCancelRecognize(callRecognize)) {
                    if(data instanceof ApiResult) {
                        ApiResult result = (ApiResult) data;
                        parserResponse(result, callRecognize ,callback);
                    }
                }
                removeCallRecognize(callRecognize);
            }

            @Override
            public void failure(String what) {
                if(!isCancelRecognize(callRecognize)) {
                    if(callback != null) {
                        callback.failure(what);
                    }
                }
                removeCallRecognize(callRecognize);
            }
        });
    }

    private void removeCallRecognize(CallRecognize callRecognize) {
        mRecognizeLock.lock();
        try {
            mRecognizeList.remove(callRecognize.dialogId);
        } finally {
            mRecognizeLock.unlock();
        }
    }

    /**
     * True once cancelRecognizeByDialogId has flagged this request; the caller then discards the
     * reply.
     */
    private boolean isCancelRecognize(CallRecognize callRecognize) {
        if(callRecognize.cancel) {
            LogPrinter.d("RecorderControl", "找到了取消的语音识别请求，丢掉数据 id " + callRecognize.dialogId);
            return  true;
        }

        return false;
    }

    @Override
    public void addRecognizeToReqList(CallRecognize recognizeReq) {
        mRecognizeLock.lock();
        try {
            mRecognizeList.put(recognizeReq.dialogId, recognizeReq);
        } finally {
            mRecognizeLock.unlock();
        }
    }

    @Override
    public CallRecognize getRecognize(String json) {
        mRecognizeLock.lock();
        try {
            return mRecognizeList.get(json);
        } finally {
            mRecognizeLock.unlock();
        }
    }

    @Override
    public void cancelRecognizeByDialogId(String dialogId) {
        CallRecognize request = getRecognize(dialogId);
        if(request != null) {
            request.cancel = true;
        }

    }

    /**
     * Reads result.data as the response InputStream and result.error as the header string. The
     * callback receives the parser before parsing starts; an IOException is logged and reported as
     * failure, and the parser leaves the list either way.
     */
    private void parserResponse(ApiResult result, CallRecognize callRecognize,  ResponseCallback callback) {
        InputStream ins = (InputStream) result.data;
        StreamParser parser = createRspParser2List(((String)result.error).getBytes());
        if(parser != null) {
            if(callback != null) {
                callback.success(parser);
            }

            try {
                parser.parse(ins);
            } catch (IOException e) {
                LogPrinter.e("AI360-Java", String.format("req json %s \n %s", callRecognize.json, e.getMessage()));
                if(callback != null) {
                    callback.failure(e.getMessage());
                }
            } finally {
                removeRspParser(parser);
            }
        }
    }

    /**
     * The logged value is false when closeAllParser has already cleared this parser from the list.
     */
    private void removeRspParser(StreamParser parser) {
        mLock.lock();
        try {
            LogPrinter.d("parserResponse parser end remove " +mRspParserList.remove(parser));
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    private StreamParser createRspParser2List(byte[] header) {
        ResponseStreamParser parser;
        LogPrinter.d("parserResponse ----lock start");
        mLock.lock();
        try {
            parser = new ResponseStreamParser(header);
            mRspParserList.add(parser);
        } finally {
            mLock.unlock();
        }
        LogPrinter.d("parserResponse ----lock end");
        return parser;
    }


    /**
     * One player per type id; not lock-guarded, so calls are expected on one thread.
     */
    private Map<Integer, TtsPlayer> mPlayerList = new HashMap<>();
    /**
     * 创建播放器，替换同类型的旧播放器
     */
    @Override
    public int create(String path) {
        int type;
        // A path equal to the MEDIA type name selects MEDIA; any other path, null included,
        // selects AUDIO.
        if(TtsPlayer.PlayerType.MEDIA.getTypeName().equals(path)) {
            type = TtsPlayer.PlayerType.MEDIA.getTypeId();
        } else {
            type = TtsPlayer.PlayerType.AUDIO.getTypeId();
        }

        // The previous player of this type is paused before its slot is replaced.
        TtsPlayer playerOld = mPlayerList.remove(type);
        if(playerOld != null) {
            playerOld.pause();
        }

        // A null from the factory is still stored, so getPlayer then returns null and later calls
        // for this handle do nothing.
        TtsPlayer player = ChannelFactory.create(type, this);
        mPlayerList.put(type, player);
        if(player != null) {
            player.start();
        }
        return type;
    }

    /**
     * 准备播放
     */
    @Override
    public int prepare(int handle, String url) {
        // Passes the URL to setSource; for AudioPlayer that only starts the track playing. The
        // handle is returned unchanged.
        LogPrinter.d(String.format("Media prepare url:%s id:%d", url, handle));
        TtsPlayer player = getPlayer(handle);
        if(player != null) {
            player.setSource(url);
        }
        return handle;
    }

    @Override
    public TtsPlayer getPlayer(int handle) {
        if(mPlayerList != null) {
            return mPlayerList.get(handle);
        }

        return null;
    }

    /**
     * 关闭播放器
     */
    @Override
    public void release(int handle) {
        // Removes the player and calls its pause(); for AudioPlayer that frees the track, thread
        // and handler.
        LogPrinter.d("Media release id:"+handle);
        if(mPlayerList != null) {
            TtsPlayer player = mPlayerList.remove(handle);
            if(player != null) {
                player.pause();
            }
        }
    }

    @Override
    public boolean isPlaying(int handler) {
        // False when no player is stored for the handle.
        TtsPlayer player = getPlayer(handler);
        if(player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * 喂入数据播放音频
     */
    @Override
    public void playStream(int handler, byte[] ctx, int size) {
        // Delegates to feed(); AudioPlayer writes only while its track is playing, so data fed
        // before prepare is dropped.
        TtsPlayer player = getPlayer(handler);
        if(player != null) {
            player.feed(ctx, size);
        }
    }

    /**
     * 开始播放/继续播放，停顿后再播放
     */
    @Override
    public void play(int handler) {
        // Delegates to the player's resume().
        LogPrinter.d("Media play id:"+handler);
        TtsPlayer player = getPlayer(handler);
        if(player != null) {
            player.resume();
        }
    }

    /**
     * 播放器重置
     */
    @Override
    public void reset(int handler) {
        // Delegates to the player's stop().
        TtsPlayer player = getPlayer(handler);
        if(player != null) {
            player.stop();
        }
    }

    /**
     * 继续播放
     */
    @Override
    public void resume(int id) {
        // Delegates to the player's release().
        LogPrinter.d("Media resume id:"+id);
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            player.release();
        }
    }

    /**
     * 停顿播放
     */
    @Override
    public void pause(int id) {
        // Delegates to the player's reset().
        LogPrinter.d("Media pause id:"+id);
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            player.reset();
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stop(int id) {
        // Delegates to the player's prepare(), which in AudioPlayer posts a stop-and-flush to its
        // play thread.
        LogPrinter.d("Media stop id:"+id);
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            player.prepare();
        }
    }


    @Override
    public void seekTo(int id, int msec) {
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            player.setPosition(msec);
        }
    }

    @Override
    public int getCurrentPosition(int id) {
        // Returns 0 when no player is stored for the handle.
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            return player.getPosition();
        }

        return 0;
    }

    @Override
    public int getDuration(int id) {
        // Returns 0 when no player is stored for the handle.
        TtsPlayer player = getPlayer(id);
        if(player != null) {
            return player.getDuration();
        }

        return 0;
    }
}
