/*
 * Process-wide entry point of the speech SDK, held as a lazily created singleton. init runs once:
 * it fills SdkContext from the config, creates and initializes the native client, then picks a
 * recorder engine and attaches to it the recognizer agent built on that client. TTS and
 * text-command objects are created on first use. setDirectiveCallback, setConfig and clear throw
 * IllegalArgumentException if init has not run.
 */
package com.almefen.q360.netlib.core;

import android.content.Context;

import com.almefen.q360.netlib.core.SpeechRecognizer.AudioRecordEngine;
import com.almefen.q360.netlib.core.SpeechRecognizer.RecorderAgent;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.client.QhClientHandler;
import com.almefen.q360.netlib.core.command.Command;
import com.almefen.q360.netlib.core.command.TextCommand;
import com.almefen.q360.netlib.core.command.ValidatingTextCommand;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.ifaces.IRecorderEngineControl;
import com.almefen.q360.netlib.core.ifaces.ISpeechRecognizer;
import com.almefen.q360.netlib.core.media.IMediaController;
import com.almefen.q360.netlib.core.media.DelegatingMediaController;
import com.almefen.q360.netlib.core.tts.TTS;
import com.almefen.q360.netlib.core.tts.DefaultTTS;

/**
 * ======================
 * 功能：语音识别管理
 *
 * 单例模式 初始化SDK
 * ======================
 */

public class QSRManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed
     * instance.
     */
    private volatile static QSRManager mInstance;

    // 是否已经初始化SDK
    private static volatile boolean hasInit = false;

    // 全局上下文
    private Context mContext;

    // Native语音识别和合成
    private QhClient mQhClient;

    private TextCommand mTextCommand;

    // 录音实现
    private RecorderAgent mRecorderAgent;
    // 录音引擎控制
    private IRecorderEngineControl mRecorderEngine;

    private TTS mTTS;

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static QSRManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (QSRManager.class) {
                if (mInstance == null)
                    mInstance = new QSRManager();
            }
        }
        return mInstance;
    }


    private QSRManager() {
    }

    /**
     * 初始化SDK，在Application或主页初始化
     *
     * @param context 上下文
     */
    public void init(Context context, QSRConfig config) {
        // Later calls return at once, so a second config passed here is ignored; setConfig is the
        // way to change it.
        if (hasInit) {
            return;
        }
        hasInit = true;
        mContext = context.getApplicationContext();
        // Order matters: SdkContext must hold the config before initRecorderEngine reads extra
        // 101, and the client must exist before the engine asks getAgent for a recognizer.
        SdkContext.initialize(config);
        initQhClient();
        initRecorderEngine();
    }

    private void initTTS() {
        if (mTTS == null) {
            mTTS = new DefaultTTS();
        }
    }

    public TTS getTTS() {
        initTTS();
        return mTTS;
    }

    private void initCommand() {
        if (mTextCommand == null) {
            Command base = new Command();
            // The text command is a Command wrapped by ValidatingTextCommand, and the same
            // instance is returned on every later call.
            mTextCommand = new ValidatingTextCommand(base);
        }
    }

    public TextCommand getTextCommand() {
        initCommand();
        return mTextCommand;
    }

    /**
     * 初始化录音引擎，内部录音或者外部录音
     */
    private void initRecorderEngine() {
        // 101: 外部录音引擎参数
        Object o = SdkContext.config.getExtra(101);
        // instanceof is false for null, so a missing extra or one of another type falls back to
        // the internal AudioRecordEngine.
        if (o instanceof IRecorderEngineControl) {
            setExternalRecorder((IRecorderEngineControl) o);
        } else {
            mRecorderEngine = createInternalRecorderEngine();
        }
    }

    /**
     * 语音识别客户端配置
     */
    private void initQhClient() {
        mQhClient = new QhClientHandler();
        mQhClient.initialize();
        SdkContext.client = mQhClient;
    }

    /**
     * 设置回调
     */
    public void setDirectiveCallback(IDirectiveCallback callback) {
        safeCheck();
        SdkContext.connectManager.setDirectiveCallback(callback);
    }

    /**
     * 媒体控制代理器
     */
    public IMediaController getMediaController() {
        return new DelegatingMediaController();
    }

    /**
     * 录音引擎
     *
     * @return IRecorderEngineControl
     */
    public IRecorderEngineControl getRecorderEngine() {
        return mRecorderEngine;
    }

    /**
     * 设置外部录音引擎
     *
     * @param recorder IRecorderEngineControl
     */
    public void setExternalRecorder(IRecorderEngineControl recorder) {
        // A null recorder is ignored and the current engine is kept; otherwise the recorder gets
        // the shared agent and replaces the engine.
        if (recorder != null) {
            recorder.setRecorderAgent(getAgent());
            mRecorderEngine = recorder;
        }
    }

    /**
     * 创建内部音频源录音引擎
     *
     * @return IRecorderEngineControl
     */
    private IRecorderEngineControl createInternalRecorderEngine() {
        IRecorderEngineControl engine = new AudioRecordEngine();
        engine.setRecorderAgent(getAgent());
        return engine;
    }

    /**
     * 返回当前连接是否可用
     */
    public boolean isConnected() {
        return SdkContext.connectManager != null && SdkContext.connectManager.isConnected();
    }

    /**
     * 语音识别专用 录音代理器
     *
     * @return ISpeechRecognizer
     */
    public ISpeechRecognizer getAgent() {
        // Returns null until initQhClient has created the client; after that, one RecorderAgent is
        // created and reused.
        if (null != mQhClient && mRecorderAgent == null) {
            mRecorderAgent = new RecorderAgent(mQhClient);
        }
        return mRecorderAgent;
    }

    /**
     * 设置配置，可以运行时修改
     *
     * @param config
     */
    public void setConfig(QSRConfig config) {
        // safe check
        safeCheck();
        // Also affects objects that read SdkContext.config later, such as each new RetryScheduler.
        SdkContext.config = config;
        mQhClient.setParams2Jni(config);
    }

    /**
     * 获取配置
     */
    public QSRConfig getConfig() {
        return SdkContext.config;
    }

    /**
     * 清除回调
     */
    public void clear() {
        // safe check
        safeCheck();
        // Drops the directive callback in the connect manager and the recognizer listener on the
        // agent.
        SdkContext.clearCallback();
        mRecorderAgent.setSpeechRecognizerListener(null);
    }

    private static void safeCheck() {
        if (!hasInit) {
            throw new IllegalArgumentException("SDK未初始化！！！");
        }
    }
}
