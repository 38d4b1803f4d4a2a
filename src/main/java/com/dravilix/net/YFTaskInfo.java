package com.dravilix.net;

//任务信息
public class YFTaskInfo{
	public long  downSpeed;			//下载速度
	/**
	 * Filled from the native downloaded size, not from a playing position.
	 */
	public long  continuousCacheSize; 	//可播放的缓冲区大小
	public long  totalSize;				//文件总大小
	public long  cdnDownSize;			//CDN下载大小
	public long  p2pDownSize;			//P2P下载大小
	public long  cdnDownSpeed;			//CDN 下载速度
	public long  p2pDownSpeed;			//P2P 下载速度
}
