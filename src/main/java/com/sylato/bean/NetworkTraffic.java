/*
 * Process-wide traffic counters kept in static fields; setMaxSize sets a byte limit that
 * isOverweight compares with upload plus download.
 */
package com.sylato.bean;

public class NetworkTraffic {

	public static double UploadTraffic = 0.00;// 上传流量
	public static double DownloadTraffic = 0.00;// 下载流量
	public static double totalSize = 0.0;
	private static double maxSize = 0.0;
	public static boolean isSuspendMonitoring = false;// 是否暂停监控
	public static boolean isMonitoring = false;// 是否一直在监控
	
	//传入MB
	public static void setMaxSize(int size){
		// Megabytes become bytes: 5 gives 5242880.
		maxSize = 1024L*1024 * size;
	}	
	
	public static boolean isOverweight(){
		// True once the limit minus traffic is zero or less, so with no limit set (0) it reports
		// overweight at once.
		return !(maxSize - (UploadTraffic + DownloadTraffic) > 0);
	}
	

}
