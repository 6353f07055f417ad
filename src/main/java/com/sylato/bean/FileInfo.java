/*
 * Describes one cloud file and its local copy: cloud paths, local path and URI, size, length,
 * trigger, owner, type, record time, thumbnail and download state. Each field is set independently
 * by its setter, and no setter updates another field. compareTo orders by recordTime with the
 * newest first, treating a null time as 0.
 */
package com.sylato.bean;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * 云存储（OSS）上的一个文件（录像或日志），以及它在本机的下载情况。排序时录制时间新的在前
 */
public class FileInfo implements Comparable<FileInfo> {

	private String fileName;
	private String fileCloudPath;
	private String fileImgCloudPath;
	private String fileLocatPath;
	private String fileLocatUri;
	private String displayName;
	private long fileSize;
	private int fileTimeLength;
	private int fileTriggerType;
	private String fileUser;
	/** "video" 或 "logfile" */
	private String ossFileType;
	private Date recordTime;
	/**
	 * Holds a decoded Bitmap reference, so the image stays in memory as long as this object does,
	 * until it is replaced or set to null.
	 */
	private Bitmap thumbnailImg;
	private String time;
	/** 0 未下载，1 已下载，2 下载中 */
	private int downLoadState;
	private boolean hasMoreInfo;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileCloudPath() {
		return fileCloudPath;
	}

	public void setFileCloudPath(String fileCloudPath) {
		this.fileCloudPath = fileCloudPath;
	}

	public String getFileImgCloudPath() {
		return fileImgCloudPath;
	}

	public void setFileImgCloudPath(String fileImgCloudPath) {
		this.fileImgCloudPath = fileImgCloudPath;
	}

	public String getFileLocatPath() {
		return fileLocatPath;
	}

	public void setFileLocatPath(String fileLocatPath) {
		this.fileLocatPath = fileLocatPath;
	}

	public void setFileLocatUri(String fileLocatUri) {
		this.fileLocatUri = fileLocatUri;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileTimeLength() {
		return fileTimeLength;
	}

	public void setFileTimeLength(int fileTimeLength) {
		this.fileTimeLength = fileTimeLength;
	}

	public int getFileTriggerType() {
		return fileTriggerType;
	}

	public void setFileTriggerType(int fileTriggerType) {
		this.fileTriggerType = fileTriggerType;
	}

	public String getFileUser() {
		return fileUser;
	}

	public void setFileUser(String fileUser) {
		this.fileUser = fileUser;
	}

	public String getOssFileType() {
		return ossFileType;
	}

	public void setOssFileType(String ossFileType) {
		this.ossFileType = ossFileType;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public Bitmap getThumbnailImg() {
		return thumbnailImg;
	}

	public void setThumbnailImg(Bitmap thumbnailImg) {
		this.thumbnailImg = thumbnailImg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDownLoadState() {
		return downLoadState;
	}

	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}

	public boolean isHasMoreInfo() {
		return hasMoreInfo;
	}

	public void setHasMoreInfo(boolean hasMoreInfo) {
		this.hasMoreInfo = hasMoreInfo;
	}

	@Override
	public int compareTo(FileInfo another) {
		// A missing recordTime counts as epoch 0, so comparison never throws on null, and such
		// files sort after any file dated after 1970.
		long mine = recordTime == null ? 0 : recordTime.getTime();
		long other = another.recordTime == null ? 0 : another.recordTime.getTime();
		// Compares explicitly instead of subtracting, which avoids long-to-int overflow. For
		// example, times 2000 and 1000 give -1, so the 2000 file comes first.
		return mine > other ? -1 : (mine == other ? 0 : 1);
	}
}
