/*
 * Wraps a native P2P download library for Android. JInit hands the native side this object and a
 * method name, so native events return through CallBackFunction, which records the local HTTP
 * proxy port and forwards other ids to the caller's IYfCallBack. On-demand tasks are created from
 * a URL into a 40-character hash, then run, paused, queried and deleted by that hash, and playback
 * goes through a loopback URL built from the proxy port and that hash. Each instance holds one
 * live channel hash, used by the close, resume and pause calls. JInit should come first, since the
 * proxy port used in every playback URL is learned there.
 */
package com.dravilix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
*P2P点点通功能类
*/
public class Yfnet {
	/**通用定义*/
	//通用返回
	public final static int E_NET_OK 				= 0;	//OK
	/**
	 * JCreateTask treats this like E_NET_OK and still returns a hash and playback URL.
	 */
	public final static int E_NET_TASK_FINISH 		= 1;	//传输完成
	public final static int E_NET_FALSE 			= -1;	//general error
	public final static int E_NET_ERROR_PARA 		= -5;	//参数出错
	public final static int E_NET_DISK_NOT_ENOUGH 	= -9;	//空间满了
	public final static int E_NET_CREATE_TASK_FAILED = -10;	//创建任务失败
	public final static int E_NET_NO_TASK_BY_HASH 	= -12;	//找不到对应的hash
	public final static int E_NET_NO_INIT 			= -14;	//没初始化
	public final static int E_NET_PATH_NOT_ACCESS 	= -13;	//目录不可用
	
	public final static int E_NET_BIND_LOCAL_HTTP_PORT_FAIL= -17;	//绑定本地HTTP端口出错
	
	//身份认证相关
	public final static int E_NET_AUTH_DOING 		 	= -18;	//认证中
	public final static int E_NET_AUTH_FAIL 		 	= -19;	//认证失败
	public final static int E_NET_AUTH_EXCEED_CLIENT_NUM = -20;	//使用数达到限额
	public final static int E_NET_DOMAIN_NOT_IN_WHITELIST= -21;	//域名不在白名单
	public final static int E_NET_AUTH_DISABLE 		 	= -22;	//认证被禁用
	//通用定义
	
	/**回调定义*/
	//通用回调函数ID
	private static final int CALLBACK_ID_HTTP_PROXY_PORT = 4;	//本地http代理端口回调
	
	//任务信息
	private class  InnerTinfo{
		/**
		 * QueryTaskInfo fills this object in place; JGetTaskInfo copies only the size and speed
		 * fields out, so upload, peer and status values stay internal.
		 */
		protected long    downloadedSize;			//已下载的文件大小
		protected long    fileSize;					//文件大小,Bytes
		protected long    cdnDownSize;				//从CDN下载的大小
		protected long    p2pDownSize;				//从P2P下载的大小
		protected long    downloadSpeed;			//下载速度,Bps
		protected long    uploadSize;				//上传流量
		protected long    uploadSpeed;				//上传速度
		protected long    cdnDownSpeed;				//CDN下载速度
		protected long    p2pDownSpeed;				//P2P下载速度
		protected long    downPeers;				//下载的Peer数
		protected long    uploadPeers;				//上传的Peer数
		protected byte 	  status;					//当前状态
	};
	
	/**
	 * Set only by a successful argument check in JInit; while null, CallBackFunction drops every
	 * forwarded event.
	 */
	private IYfCallBack		m_callback = null;
	/**
	 * Stays 0 until the native side reports the port or JInit queries it, so URLs built earlier
	 * carry port 0.
	 */
	private int   			m_iHttpProxyPort = 0;
	
	/**
	 * Static, so one context is shared by every instance; IsWifi reads it.
	 */
	private static Context 	m_context;		
	
	/**
	 * Only one live channel is tracked; a new JCreateChannel replaces the hash used by close,
	 * resume and pause.
	 */
	private String			m_strLiveHash = null;		//直播频道hash

	public static void JSetAppContext(Context apkContext){
		m_context = apkContext;
	}
	
	/**
	 * Returns false when no context was set, no network is active, or any exception occurs while
	 * asking the system.
	 */
	private static boolean IsWifi(){
		boolean ret = false;
		try{
			if (m_context != null){
				ConnectivityManager connectMgr = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
				if (netInfo != null){
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI){
						ret = true;
					}
				}
			}
		}
		catch (Exception e){
		}
		return ret;
	}
	
	//JNI all functions's name had to be sync with the c-based sources
    private native int Init(String documentDir, String pathToSoFile, String capsResDir, Object objectInstance, String methodName);
   	private static native int Clear();
	/**
	 * Writes the task hash into retInfoHash; callers pass 41 bytes and read the first 40 as text.
	 */
	private static native int CreateTask(String taskUrlMeta, String originalUrl, byte[] retInfoHash);
	private static native int RunTask(String strInfoHash);
	private static native int PauseTask(String strInfoHash);
	private static native int DeleteTask(String strInfoHash);
	private static native int QueryTaskInfo(String strInfoHash, InnerTinfo tInfo);
	private static native int CleanCache();
	private static native int EnableP2pDownload(boolean bEnable);
	private static native int EnableUpload(boolean bEnable);
	private static native int SetSpaceCanUse(int sizeKB);
	private static native int SetDeviceInfo(String szModel, String szVer);
	private static native int CreateChannel(String channelURL, byte[] retInfoHash);	//创建一个直播频道
	private static native int CloseChannel(String strChannelHash);	//关闭一个频道
	private static native int SetVideoDuration(String strInfoHash,int duration);
	private static native int SetVideoRate(String strInfoHash,int rate);	//设置文件码率
	private static native int SetCachePath(String szCachePath);	//设置CACHE文件路径
	private static native int PauseChannel(String strChannelHash);
	private static native int RunChannel(String strChannelHash);

	private static native int GetLocalHttpserverPort();	//获取本地HTTP代理服务器端口号
	private static native int SetPlayingStatus(String strInfoHash, boolean bPlaying); //设置回放状态
	private static native long GetContinuousCacheSizeFromPos(String strInfoHash, long iPos);
/*
function name:CallBackFunction
description:Callback function for native functions.
*/
	private void CallBackFunction(int functionID,int intValue,String msg){
		// The native side calls this by the name given in JInit, so renaming it or changing its
		// signature stops all events.
		switch (functionID){
		case CALLBACK_ID_HTTP_PROXY_PORT:
			m_iHttpProxyPort = intValue;
			break;
		// Without a break this falls into default after closing the channel, so the listener still
		// receives id 1004.
		case IYfCallBack.CALLBACK_ID_LIVE_P2P_NOT_SUPPORT:
			if (this.m_strLiveHash != null){
				this.CloseChannel(this.m_strLiveHash);	//关闭直播频道
			}
		default:
			if (m_callback != null){
				m_callback.CallBack(functionID, msg);
			}
			break;
		}
	}
/*
function name:JInit
description:点点通库整体初始化.
*/
	public int JInit(String szDocumentDir, String szPathToSoFile, String szCapsResFile, IYfCallBack callback){
		//Set device information first
		SetDeviceInfo(Build.MODEL,Build.VERSION.RELEASE);
		// Equals E_NET_ERROR_PARA; returned when any argument is null, though SetDeviceInfo above
		// has already run regardless.
		int iRet = -5;//E_NET_ERROR_PARA;

		if (null != szDocumentDir && null != szPathToSoFile &&
			null != szCapsResFile && null != callback){
			this.m_callback = callback;
			// Passing this and the method name lets native code call CallBackFunction; a port
			// callback may set m_iHttpProxyPort during this call.
			iRet = Init(szDocumentDir, szPathToSoFile, szCapsResFile, this, "CallBackFunction");
			// If no port event arrived during a successful Init, the port is read directly so
			// playback URLs do not use 0.
			if (this.m_iHttpProxyPort == 0 && 0 == iRet){
				this.m_iHttpProxyPort = GetLocalHttpserverPort();	//try to detect again
			}
		}
		return iRet;
	}
/*
function name:JClear
description:点点通库清理函数；
*/
	public int JClear(){
		return Clear();
	}
/*
function name:JGetContinuousCacheSizeFromPos
description:从指定位置获取已缓存的连续数据的大小；
*/
	public long JGetContinuousCacheSizeFromPos(String strHash, long iPos){
		if (strHash != null){
			return GetContinuousCacheSizeFromPos(strHash, iPos);
		} else {
			// Returned through the long result as -5, which no real cache size can be.
			return E_NET_ERROR_PARA;
		}
	}
/*
function name:JCreateTask
description:创建一个点播任务
*/
	public int JCreateTask(String strUrl,String[] strHash,String[] strPlayHttpURL){
		int iRet = E_NET_ERROR_PARA;
		// Each output array must have at least one slot, since index 0 is written on success.
		if (null == strUrl || null == strHash || null == strPlayHttpURL){
			return E_NET_ERROR_PARA;
		}
		
		byte[] byInfo = new byte[41];
		StringBuffer url = null;
		
		iRet = CreateTask(strUrl,"",byInfo);
		if (E_NET_OK == iRet || E_NET_TASK_FINISH == iRet){
			// Decoded with the platform default charset.
			strHash[0] = new String(byInfo,0,40);	//40bytes from the head readed out
			url = new StringBuffer("http://127.0.0.1:");
			url.append(m_iHttpProxyPort).append("/yfhttpagent/").append(strHash[0]);
			strPlayHttpURL[0] = url.toString();	
			// Any URL containing ".m3u8", even in its query string, gets "/playlist.m3u8" appended
			// so the player fetches the playlist.
			if (strUrl.contains(".m3u8")){
				strPlayHttpURL[0] += "/playlist.m3u8";
			}
		}
		
		return iRet;
	}
/*
function name:JRunTask
description:执行一个点播任务
*/	
	public int JRunTask(String strHash){
		if (null != strHash){
			// Playing status is set before the native run call, and cleared before pause below.
			SetPlayingStatus(strHash,true); //PLAYING
			return RunTask(strHash);
		}
		else{
			return E_NET_ERROR_PARA;
		}
	}
/*
function name:JPauseTask
description:暂停一个点播任务
*/
	public int JPauseTask(String strHash){
		if (null != strHash){
			SetPlayingStatus(strHash,false);//STOP
			return PauseTask(strHash);
		}
		else{
			return E_NET_ERROR_PARA;
		}
	}
/*
function name:JDeleteTask
description:删除一个点播任务
*/	
	public int JDeleteTask(String strHash){
		if (null != strHash){
			return DeleteTask(strHash);
		}
		else{
			return E_NET_ERROR_PARA;
		}
	}
	
	public int JSetVideoDuration(String strHash,int duration){
		if (null != strHash){
			return SetVideoDuration(strHash,duration);
		}else{
			return E_NET_ERROR_PARA;
		}
	}
	
	public int JSetVideoRate(String strHash,int b){
		if (null != strHash){
			return SetVideoRate(strHash,b);
		}else{
			return E_NET_ERROR_PARA;
		}
	}
	
/*
function name:JGetTaskInfo
description:获取一个点播任务当前信息
*/	
	public int JGetTaskInfo(String strHash,YFTaskInfo[] taskInfo){
		// The caller must supply an allocated YFTaskInfo in slot 0; this method fills it rather
		// than creating one.
		if (null != strHash && null != taskInfo && null != taskInfo[0]){
			InnerTinfo tinfo = new InnerTinfo();
			int iRet = QueryTaskInfo(strHash,tinfo);
			// On any other status the caller's object is left unchanged.
			if (E_NET_OK == iRet){
				taskInfo[0].downSpeed = tinfo.downloadSpeed;
				// The native downloaded size is reported to callers as the continuous cache size.
				taskInfo[0].continuousCacheSize = tinfo.downloadedSize;
				taskInfo[0].totalSize = tinfo.fileSize;
				taskInfo[0].cdnDownSize = tinfo.cdnDownSize;
				taskInfo[0].p2pDownSize = tinfo.p2pDownSize;
				taskInfo[0].cdnDownSpeed = tinfo.cdnDownSpeed;
				taskInfo[0].p2pDownSpeed = tinfo.p2pDownSpeed;
			}
			return iRet;
		}
		else{
			return E_NET_ERROR_PARA;
		}
	}
/*
function name:JCleanCache
description:清理cache.
*/	
	public int JCleanCache(){
		return CleanCache();
	}
/*
function name:JEnableUpload
description:启动P2P上传
*/	
	public int JEnableUpload(boolean bEnable){
		return Yfnet.EnableUpload(bEnable);
	}
	
	public int JSetSpaceCanUse(int sizeKB){
		// Takes the size in kilobytes and passes it to the native side unchanged.
		return Yfnet.SetSpaceCanUse(sizeKB);
	}
/**
 * 创建一个直播任务
 * @param channelURL 直播频道地址
 * @param strPlayHttpURL 返回本地播放地址
 */	
	
	public int JCreateChannel(String channelURL, String[] strPlayHttpURL) {
		int iRet;

		byte[] byInfo = new byte[41];
		StringBuffer url = null;

		// There are no null checks here, and only 0 counts as success; E_NET_TASK_FINISH returns
		// without a URL.
		iRet = CreateChannel(channelURL, byInfo);
		if (0 == iRet) {
			this.m_strLiveHash = new String(byInfo, 0, 40); // 40bytes from the
															// head readed out
			url = new StringBuffer("http://127.0.0.1:");
			url.append(m_iHttpProxyPort).append("/yflive/")
					.append(this.m_strLiveHash);
			strPlayHttpURL[0] = url.toString();
		}

		return iRet;
	}

/**
 * 关闭一个直播任务
 */	
	public int JCloseChannel(){
		// Returns 0 without a native call when no channel was ever created.
		int iRet = 0;
		if (this.m_strLiveHash != null){
			// The stored hash is kept after closing, so later resume or pause calls still pass it
			// to native code.
			iRet = CloseChannel(this.m_strLiveHash);
		}
		return iRet;
	}

/**
 * 开启一个直播任务
 */	
	public int JResumeChannel(){
		int iRet = 0;
		if (this.m_strLiveHash != null) {
			// Like close and pause, this acts only on the most recently created channel.
			iRet = RunChannel(this.m_strLiveHash);
		}
		return iRet;
	}

/**
 * 暂停一个直播任务。
 */	
	public int JPauseChannel(){
		int iRet = 0;
		if (this.m_strLiveHash != null) {
			iRet = PauseChannel(this.m_strLiveHash);
		}
		return iRet;
	}
}
