/*
 * Wraps an OSS SDK client and one bucket name to fetch, list, download, upload and delete objects
 * stored per device. Most reads start an asynchronous SDK request and report the outcome as a
 * Message to the Handler given to setHandler, using the MSG_ codes below. When no Handler is set,
 * log-file listings and parsed door-bell records go to the DoorBellLogCallBack singleton instead.
 * listFiles lists objects under UUID/type/prefix, parses each file name into a FileInfo, and for
 * video listings starts one thumbnail fetch per entry. uploadData and deleteFolder are synchronous
 * and block the caller, and deleteFolder depends on deleteObjects setting the shared deleteFailed
 * flag.
 */
package com.obvivia.storage;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.bean.FileInfo;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.util.LogHelper;
import com.sylato.util.MessageUtils;
import com.sylato.util.UIFuntionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OssStorage{
    /**
     * Public and replaceable through setOssClient; each request reads it when that request is
     * built.
     */
    public OSSClient ossClient;
    /**
     * Used by every request except uploadData, which names its own bucket.
     */
    private String bucketName;
    
    /**
     * May be null. Every callback checks it before sending, and listFiles handles log files
     * differently when it is null.
     */
    private Handler handler;
    /**
     * Set by deleteObjects and reset by deleteFolder before each round of batches; it decides
     * whether deleteFolder lists again.
     */
    private boolean deleteFailed;
    
    /**
     * Page size for listings. listFiles reads a single page, so it sees at most 1000 objects,
     * while deleteFolder follows markers across pages.
     */
    public static final int MAX_KEYS=1000;
    /**
     * Values of Message.what sent to handler. The list codes carry a List<FileInfo> in obj, and
     * MSG_VIDEO_DOWNLOADED carries the FileInfo. MSG_IMAGE_LOADED carries a Bitmap from loadBitmap
     * but a FileInfo from loadThumbnail, so the receiver must check the type. The failure codes
     * carry no object.
     */
    public static final int MSG_VIDEO_LIST=1;
    public static final int MSG_LIST_FAILED=2;
    public static final int MSG_VIDEO_DOWNLOADED=3;
    public static final int MSG_DOWNLOAD_FAILED=4;
    public static final int MSG_IMAGE_LOADED=5;
    public static final int MSG_IMAGE_FAILED=6;
    public static final int MSG_MESSAGE_LIST=7;
    public static final int MSG_RESERVED_8=8;
    public static final int MSG_LOGFILE_LIST=9;
    public static final int MSG_RESERVED_10=10;
    /**
     * Middle segment of object keys (UUID/type/...). listFiles acts on VIDEO_TYPE, LOGFILE_TYPE
     * and MESSAGE_TYPE only, and sends no list message for any other type.
     */
    public static final String LOGFILE_TYPE= "logfile";
    public static final String VIDEO_TYPE= "video";
    public static final String MESSAGE_TYPE="message";
    public static final String SNAPSHOT_TYPE="snapshot";
    public static final String DEVICELOG_TYPE="devicelog";
    public static final String LOGSNAPSHOT_TYPE="logsnapshot";
    
    // OSS endpoint, bucket and credentials: settings (system properties oss.endpoint, oss.bucket, oss.accessKeyId, oss.accessKeySecret)
    public static String endpoint = System.getProperty("oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com");
    /**
     * These statics are non-final and read once when the class loads. Changing them later affects
     * only clients that createDefault builds afterwards. ipWithHeader keeps the bucket value from
     * load time even if bucket is changed.
     */
    public static String bucket = System.getProperty("oss.bucket", "cloudsaveinchina");
    public static String accessKeyId = System.getProperty("oss.accessKeyId", "YOUR_ACCESS_KEY_ID");
    public static String accessKeySecret = System.getProperty("oss.accessKeySecret", "YOUR_ACCESS_KEY_SECRET");
    // Host header the SDK sends when the endpoint is an IP address (the bucket's own host name)
    public static String ipWithHeader = System.getProperty("oss.ipWithHeader", bucket + ".oss-cn-shenzhen.aliyuncs.com");

    /**
     * Builds a client from the static settings with 15-second connect and socket timeouts, at most
     * 5 concurrent requests and 2 retries, then turns SDK logging off. The application instance
     * must already exist, because its context is passed to the client. The bucket is captured at
     * this call.
     */
    public static OssStorage createDefault() {
        String testBucket = bucket;
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                accessKeyId, accessKeySecret);
        
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        conf.setIpWithHeader(ipWithHeader);
        OSSClient singleOSSClient=null;
        singleOSSClient=new OSSClient(UbiaApplication.getInstance().getApplicationContext(), endpoint, credentialProvider, conf);
        OSSLog.disableLog();
        return new OssStorage(singleOSSClient, testBucket);
    }

    public OssStorage(OSSClient ossClient, String bucketName) {
        this.ossClient = ossClient;
        this.bucketName = bucketName;
    }

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	
	/**
	 * Requests already queued keep the client they were started on; only later calls use the new
	 * one.
	 */
	public void setOssClient(OSSClient client){
		ossClient=client;
	}
    
    /**
     * Passing null switches log-file listings to the DoorBellLogCallBack path and silences every
     * other result message.
     */
    public void setHandler(Handler handler){
    	this.handler = handler;
    }

    /**
     * Fetches the whole object with CRC64 checking and, on success, sends MSG_IMAGE_LOADED with
     * the decoded Bitmap. decodeByteArray returns null for bytes it cannot decode, and that null
     * is sent unchanged. The lock covers only building and queueing the request; the callbacks run
     * after this method has returned.
     */
    public synchronized void loadBitmap(final String file)
    {
    	if(file == null)
		{
    		Log.w("asyncGetImg", "file--> Null");
    		return;
    	}
		GetObjectRequest get = new GetObjectRequest(this.bucketName, file);
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>()
		{
			@Override
			public void onProgress(GetObjectRequest request, long currentSize,long totalSize)
			{
			}
		});
    	
    	ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
    	{
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result)
				{
			    	InputStream inStream = result.getObjectContent();
			    	try {
						// The whole object is buffered in memory in 1 KB reads before decoding, so
						// large objects cost their full size in heap.
						ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while( (len=inStream.read(buffer)) != -1){
								outSteam.write(buffer, 0, len);
								}
						byte[] data = outSteam.toByteArray();
						outSteam.close();
						inStream.close();
						if(handler!=null){
    				   		Message msg=new Message();
    				   		msg.obj=BitmapFactory.decodeByteArray(data, 0, data.length);
    				   		msg.what=MSG_IMAGE_LOADED;
    				   		handler.sendMessage(msg);
    				   	}
    				} 
			    	catch (IOException e) {
			    		e.printStackTrace();
			    		if(handler!=null)
    				   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
    			   }
				}

				@Override
				public void onFailure(GetObjectRequest request,
						ClientException clientExcepion, ServiceException serviceException) {
					// request exception
					if (clientExcepion != null) {
						// client side exception
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// service side exception
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					// Client and service failures end in the same MSG_IMAGE_FAILED, so the handler
					// cannot tell them apart; the details are only logged.
					if(handler!=null)
		    		   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
				}
		});
	}
    
    /**
     * Builds the same request as loadBitmap but also rejects an empty name. On success it reads
     * the object to the end and keeps nothing. No success message is sent, only MSG_IMAGE_FAILED
     * on a read or request error.
     */
    public synchronized void prefetchImage(final String file)
    {
    	if(file == null||file.equals(""))
    	{
    		Log.w("asyncGetImg", "file--> Null");
    		return;
    	}else{
    		OSSLog.disableLog();
    	Log.w("asyncGetImg", "asyncGetImg file--> "+file);
		GetObjectRequest get = new GetObjectRequest(this.bucketName, file);
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>()
		{
			@Override
			public void onProgress(GetObjectRequest request, long currentSize,long totalSize)
			{
			}
		});
    	
    	ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
    	{
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result)
				{
			    	InputStream inStream = result.getObjectContent();
			    	try {
						ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while( (len=inStream.read(buffer)) != -1){
								outSteam.write(buffer, 0, len);
								}
						outSteam.close();
						outSteam.toByteArray();
						System.gc();
						inStream.close();
    				} 
			    	catch (IOException e) {
			    		e.printStackTrace();
			    		if(handler!=null)
      				   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
      			   }
				}

				@Override
				public void onFailure(GetObjectRequest request,
						ClientException clientExcepion, ServiceException serviceException) {
					// request exception
					if (clientExcepion != null) {
						// client side exception
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// service side exception
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					if(handler!=null)
		    		   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
				}
		});
    	}
	}
    /**
     * Downloads a binary object and hands its bytes to parseDoorBellLogs on the callback thread.
     * Read and request failures report MSG_IMAGE_FAILED rather than a log-specific code.
     */
    public synchronized void fetchDoorBellLogs(final String file)
    {
    	if(file == null||file.equals(""))
    	{
    		Log.w("asyncGetImg", "file--> Null");
    		return;
    	}else{
    	Log.w("asyncGetImg", "asyncGetImg file--> "+file);
		GetObjectRequest get = new GetObjectRequest(this.bucketName, file);
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>()
		{
			@Override
			public void onProgress(GetObjectRequest request, long currentSize,long totalSize)
			{
			}
		});
    	
    	ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
    	{
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result)
				{
			    	InputStream inStream = result.getObjectContent();
			    	try {
						ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while( (len=inStream.read(buffer)) != -1){
								outSteam.write(buffer, 0, len);
								}
						outSteam.flush();
						byte[] data=outSteam.toByteArray();
						// Records reach DoorBellLogCallBack from inside this callback, before the
						// streams are closed.
						parseDoorBellLogs(data);
						outSteam.close();
						System.gc();
						inStream.close();
    				} 
			    	catch (IOException e) {
			    		e.printStackTrace();
			    		if(handler!=null)
      				   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
      			   }
				}

				@Override
				public void onFailure(GetObjectRequest request,
						ClientException clientExcepion, ServiceException serviceException) {
					// request exception
					if (clientExcepion != null) {
						// client side exception
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// service side exception
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					if(handler!=null)
		    		   		handler.sendEmptyMessage(MSG_IMAGE_FAILED);
				}
		});
    	}
	}
    
    /**
     * Splits data into fixed 6-byte records, builds a DoorBellLog from each and passes it on, then
     * makes one closing call with a null log. Trailing bytes that do not fill a record are
     * ignored: 20 bytes give count 3, with records at offsets 0, 6 and 12, and the last 2 bytes
     * dropped. With fewer than 6 bytes no call is made at all, not even the closing one.
     */
    public void parseDoorBellLogs(byte[] data){
		int  count =data.length/6;
		DoorBellLog log;
		if(count>0){
			for(int i=0;i<count;i++){
				byte[] log2=new byte[6];
				// Copies record i from offset 6*i into a fresh array for each DoorBellLog.
				System.arraycopy(data, log2.length*i, log2, 0, log2.length);
				log=new DoorBellLog(log2,true);
				DoorBellLogCallBack.getInstance().getDoorBellLog(true,false,log);
			}
			DoorBellLogCallBack.getInstance().getDoorBellLog(true,true,null);
		}
	}

	/**
	 * Lists one page of up to MAX_KEYS objects whose keys start with UUID/filetype/dailPram and
	 * turns each into a FileInfo by parsing its file name. No marker is set, so objects past the
	 * first page are not reported. The sorted list is sent as MSG_VIDEO_LIST, MSG_MESSAGE_LIST or
	 * MSG_LOGFILE_LIST, matching filetype.
	 */
	public void listFiles(String UUID,String filetype,String dailPram)
	{
		OSSLog.disableLog();
		ListObjectsRequest listObjects = new ListObjectsRequest(this.bucketName);
		// An empty delimiter lists keys at every depth below the prefix instead of grouping them
		// into common prefixes.
		listObjects.setDelimiter("");

		// list objects
		listObjects.setPrefix(UUID+"/"+filetype+"/"+dailPram);
		listObjects.setMaxKeys(MAX_KEYS);
		ossClient.asyncListObjects(listObjects,
				new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
						// 遍历所有Object
						LogHelper.d("ListObjectsResult" + " object: " + result.getNextMarker()
								+ " " + result.getBucketName() + " " + result.getPrefix() +" "+ result.getMarker() + " " + result.getMaxKeys() + " " + result.getDelimiter()+ " " + result.getObjectSummaries().size() +" "+ result.isTruncated());
						List<FileInfo> list=new ArrayList<FileInfo>();
						for (int i=0;i<result.getObjectSummaries().size();i++) {	
							// The extension is the text after the last dot. A key with no dot
							// yields the whole key, which then matches neither mp4 nor log.
							String type=result.getObjectSummaries().get(i).getKey().substring(result.getObjectSummaries().get(i).getKey().lastIndexOf(".")+1, result.getObjectSummaries().get(i).getKey().length());
							if (filetype.equals(VIDEO_TYPE)) 
							{
								if ("mp4".equals(type)) {
									FileInfo file = new FileInfo();
									file.setFileName(result.getObjectSummaries().get(i).getKey()
											.substring(result.getObjectSummaries().get(i).getKey().lastIndexOf("/") + 1,
													result.getObjectSummaries().get(i).getKey().length()));
									
									// The name without its extension is split on underscores. Part
									// 0 holds the date digits, part 1 the time digits, part 2 is
									// parsed as the length, part 5 (if present) as the trigger
									// type, and part 6 (if present and not NULL in any case) as
									// the user. Parts 0 to 2 must exist, and part 2 must be
									// numeric, for parsing to succeed.
									String fileName=file.getFileName().substring(0,file.getFileName().lastIndexOf("."));
									Log.e("", "fileName:"+fileName); 
									String[] name=fileName.split("_");
									
									// Date digits 12345678 become 1234/56/78, because the second
									// insert at 7 counts the first slash, and time digits 123456
									// become 12:34:56. The two are joined with a space and parsed
									// by the Date(String) constructor.
									StringBuilder sb=new StringBuilder(name[0]);
									sb.insert(4, "/").insert(7, "/");
									StringBuilder sb_t=new StringBuilder(name[1]);
									sb_t.insert(2, ":").insert(5, ":");
									// The thumbnail key is built from the same date and time
									// parts: UUID/snapshot/date_time.jpg.
									file.setFileImgCloudPath(UUID+"/snapshot/"+name[0]+"_"+name[1]+".jpg");
									file.setRecordTime(new Date(sb.toString()+" "+sb_t.toString()));
									
									// Reformats the parsed time as yyyy/MM/dd HH:mm:ss in the
									// default locale and time zone.
									file.setDisplayName(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(file.getRecordTime()));
									file.setFileTimeLength(Integer.parseInt(name[2]));
									file.setFileCloudPath(result.getObjectSummaries().get(i).getKey());
									file.setFileSize(result.getObjectSummaries().get(i).getSize());
									if(name.length>5){
										file.setFileTriggerType(Integer.parseInt(name[5]));
									}
									if(name.length>6&&!name[6].toUpperCase().equals("NULL".toUpperCase())){
										file.setFileUser(name[6]);
									}
									file.setHasMoreInfo(true);
									file.setOssFileType(filetype);
									// On smart-lock builds, only entries whose trigger type maps
									// to show type 1 are kept. Entries without part 5 keep
									// whatever trigger type a new FileInfo starts with.
									if(UIFuntionUtil.isSmartLock()){
										if(MessageUtils.getMessageShowTpteInOSS(file.getFileTriggerType())==1){
											list.add(file);
										}
									}else{
										list.add(file);
									}
									
								}
							}else if (filetype.equals(LOGFILE_TYPE)) {
								// Log files are parsed the same way as videos, but they are marked
								// as having no more info and are filtered on show type 2 for smart
								// locks.
								if ("log".equals(type)) {
									FileInfo file = new FileInfo();
									file.setFileName(result.getObjectSummaries().get(i).getKey()
											.substring(result.getObjectSummaries().get(i).getKey().lastIndexOf("/") + 1,
													result.getObjectSummaries().get(i).getKey().length()));
									
									String fileName=file.getFileName().substring(0,file.getFileName().lastIndexOf("."));
									Log.e("", "fileName:"+fileName); 
									String[] name=fileName.split("_");
									
									StringBuilder sb=new StringBuilder(name[0]);
									sb.insert(4, "/").insert(7, "/");
									StringBuilder sb_t=new StringBuilder(name[1]);
									sb_t.insert(2, ":").insert(5, ":");
									file.setFileImgCloudPath(UUID+"/snapshot/"+name[0]+"_"+name[1]+".jpg");
									file.setRecordTime(new Date(sb.toString()+" "+sb_t.toString()));
									
									file.setDisplayName(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(file.getRecordTime()));
									file.setFileTimeLength(Integer.parseInt(name[2]));
									file.setFileCloudPath(result.getObjectSummaries().get(i).getKey());
									file.setFileSize(result.getObjectSummaries().get(i).getSize());
									if(name.length>5){
										file.setFileTriggerType(Integer.parseInt(name[5]));
									}
									if(name.length>6&&!name[6].toUpperCase().equals("NULL".toUpperCase())){
										file.setFileUser(name[6]);
									}
									file.setOssFileType(filetype);
									file.setHasMoreInfo(false);
									if(UIFuntionUtil.isSmartLock()){
										if(MessageUtils.getMessageShowTpteInOSS(file.getFileTriggerType())==2){
											list.add(file);
										}
									}else{
										list.add(file);
									}
									
									// With no handler, each parsed log also goes to
									// DoorBellLogCallBack as a DoorBellLog, with the record time
									// turned from milliseconds into whole seconds (1500 ms becomes
									// 1). This call sits outside the smart-lock filter, so
									// filtered entries are reported too.
									if(handler==null){
										DoorBellLog log=new DoorBellLog();
										log.setbAlarmType(file.getFileTriggerType());
										log.setDwAlarmTime((int)(file.getRecordTime().getTime()/1000));
										log.setFileImgCloudPath(file.getFileImgCloudPath());
										log.userName=file.getFileUser();
										DoorBellLogCallBack.getInstance().getDoorBellLog(true,false,log);
									}
									
								}
							}else if(filetype.equals(MESSAGE_TYPE)){
								FileInfo file = new FileInfo();
								file.setFileName(result.getObjectSummaries().get(i).getKey()
										.substring(result.getObjectSummaries().get(i).getKey().lastIndexOf("/") + 1,
												result.getObjectSummaries().get(i).getKey().length()));
								
								String fileName=file.getFileName().substring(0,file.getFileName().lastIndexOf("."));
								Log.e("", "fileName:"+fileName); 
								String[] name=fileName.split("_");
								
								StringBuilder sb=new StringBuilder(name[0]);
								sb.insert(4, "/").insert(7, "/");
								StringBuilder sb_t=new StringBuilder(name[1]);
								sb_t.insert(2, ":").insert(5, ":");
								file.setFileTimeLength(Integer.parseInt(name[2]));
								file.setRecordTime(new Date(sb.toString()+" "+sb_t.toString()));
								
								file.setDisplayName(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(file.getRecordTime()));
								file.setFileCloudPath(result.getObjectSummaries().get(i).getKey());
								file.setFileSize(result.getObjectSummaries().get(i).getSize());
								if(name.length>6&&!name[6].toUpperCase().equals("NULL".toUpperCase())){
									file.setFileUser(name[6]);
								}
								file.setOssFileType(filetype);
								file.setHasMoreInfo(true);
								list.add(file);
							}
						}
						// Sorting uses FileInfo's own ordering and runs before thumbnails are
						// requested and before the list is sent.
						Collections.sort(list);
						if (filetype.equals(VIDEO_TYPE)) {
							 
							  // One thumbnail request per video goes out before the list message.
							  // Each result arrives later as a separate MSG_IMAGE_LOADED carrying
							  // that FileInfo, which by then holds its thumbnail.
							  for(FileInfo file:list){
								  loadThumbnail(file);
							  } 
							 
							Message msg = new Message();
							msg.what = MSG_VIDEO_LIST;
							// The list sent here shares its FileInfo objects with the thumbnail
							// callbacks, which may still be setting thumbnails when the handler
							// reads it.
							msg.obj = list;
							if(handler!=null)
								handler.sendMessage(msg);
						}
						
						if (filetype.equals(MESSAGE_TYPE)) {
							Message msg = new Message();
							msg.what = MSG_MESSAGE_LIST;
							msg.obj = list;
							if(handler!=null)
								handler.sendMessage(msg);
								
						}
						// Without a handler, the closing DoorBellLogCallBack call follows the
						// per-entry calls made above, and it is made even when no log files were
						// found.
						if (filetype.equals(LOGFILE_TYPE)) {
							Message msg = new Message();
							msg.what = MSG_LOGFILE_LIST;
							msg.obj = list;
							if(handler!=null)
								handler.sendMessage(msg);
							else if(handler==null){
								DoorBellLogCallBack.getInstance().getDoorBellLog(true,true,null);
							}
						}
					}

					@Override
					public void onFailure(ListObjectsRequest request, ClientException clientException,
							ServiceException serviceException) {
						if (clientException != null) {
							// client side exception
							clientException.printStackTrace();
						}
						// Failures reach only a handler; with no handler, DoorBellLogCallBack gets
						// no closing call for a failed listing.
						if(handler!=null)
							handler.sendEmptyMessage(MSG_LIST_FAILED);
					}
				});
		
	}
	
	 
	
	
	/**
	 * Requests the file's snapshot image with the OSS image processing parameter
	 * image/resize,h_100, which scales it to 100 pixels high. The result is decoded into the
	 * FileInfo, and MSG_IMAGE_LOADED is sent with that FileInfo. Message entries from listFiles
	 * have no image path set.
	 */
	public synchronized void loadThumbnail(final FileInfo file) {
		if(file == null)
		{
			Log.w("asyncGetImg", "file--> Null");
			return;
		}
		GetObjectRequest get = new GetObjectRequest(bucketName, file.getFileImgCloudPath());
		get.setxOssProcess("image/resize,h_100");
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
			@Override
			public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
			}
		});

		ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				InputStream inStream = result.getObjectContent();
				try {
					ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inStream.read(buffer)) != -1) {
						outSteam.write(buffer, 0, len);
					}
					outSteam.close();
					byte[] data = outSteam.toByteArray();
					file.setThumbnailImg( BitmapFactory
							.decodeByteArray(data, 0, data.length));
					inStream.close();
					if (handler != null) {
						Message msg = new Message();
						msg.obj = file;
						msg.what = MSG_IMAGE_LOADED;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (handler != null)
						handler.sendEmptyMessage(MSG_IMAGE_FAILED);
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion,
					ServiceException serviceException) {
				// request exception
				if (clientExcepion != null) {
					// client side exception
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// service side exception
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				if (handler != null)
					handler.sendEmptyMessage(MSG_IMAGE_FAILED);
			}
		});
	}
	
	
	/**
	 * Downloads the video into a per-device folder under DATA_COLLECTION_ALBUM_URL, named by
	 * file.getFileName(), then sends MSG_VIDEO_DOWNLOADED with the FileInfo. The download state is
	 * set to 2 on every progress event and back to 0 on failure, but that reset only happens when
	 * a handler is set.
	 */
	public synchronized void downloadVideo(final FileInfo file,final DeviceInfo deviceInfo)
	{
		System.currentTimeMillis();
		if(file == null)
    	{
    		Log.w("asyncGetVideo", "file--> Null");
    		return ;
    	}
		LogHelper.e("", "getFileCloudPath asyncGetVideo:"+file.getFileCloudPath());
		GetObjectRequest get = new GetObjectRequest(bucketName, file.getFileCloudPath());
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>()
		{
			@Override
			public void onProgress(GetObjectRequest request,
					long currentSize, long totalSize)
					{
				
				file.setDownLoadState(2);
					}
		});
    	ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
		{
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result)
				{
					// When external storage is not mounted, the success path writes nothing and
					// sends no message.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				    {
						File file2=new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL+deviceInfo.UID);
						if(!file2.exists()){
							try {
								// Only a SecurityException from mkdirs sends MSG_DOWNLOAD_FAILED;
								// execution then still goes on to open the output file.
								file2.mkdirs();
							} catch (SecurityException e) {
								if(handler!=null)
	      			   				handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
							}
						}
						InputStream in=result.getObjectContent();
						try {
							byte[] temp = new byte[2048];
					   		// Streams the body in 2 KB chunks straight to the file, replacing any
					   		// existing file with the same name.
					   		FileOutputStream out =new FileOutputStream(file2.getPath()+"/"+file.getFileName());
						int  len = 0;
						while( (len=in.read(temp)) != -1){
								out.write(temp, 0, len);
								}
						out.flush();
						in.close();
						out.close();
						if(handler!=null){
							Message msg=new Message();
							msg.what=MSG_VIDEO_DOWNLOADED;
							msg.obj=file;
							handler.sendMessage(msg);
				   		}
					} 
				    catch (IOException e) {
						e.printStackTrace();
						if(handler!=null){
							file.setDownLoadState(0);
							handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
						}
				   }
				}
				}

				@Override
				public void onFailure(GetObjectRequest request, ClientException clientExcepion,
						ServiceException serviceException) {
					// request exception
					if (clientExcepion != null) {
						// client side exception
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// service side exception
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					if(handler!=null){
						file.setDownLoadState(0);
						handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					}
				}
		});
	}
	
	
	
    /**
     * Uploads data synchronously as object keeperdata in bucket keeperdata, ignoring bucketName.
     * It blocks the calling thread until the request ends, so it must run off the UI thread.
     * Failures are only logged, and the caller gets no result either way.
     */
    public void uploadData(byte[] data)
	{	
		PutObjectRequest putObject = new PutObjectRequest("keeperdata", "keeperdata", data);
		try {
			PutObjectResult putResult = ossClient.putObject(putObject);
			OSSLog.logDebug("PutObject", "UploadSuccess");
			OSSLog.logDebug("ETag", putResult.getETag());
			OSSLog.logDebug("RequestId", putResult.getRequestId());
		} catch (ClientException clientException) {
			// 本地异常如网络异常等
			clientException.printStackTrace();
		} catch (ServiceException serviceException) {
			// 服务异常
			OSSLog.logError("RequestId", serviceException.getRequestId());
			OSSLog.logError("ErrorCode", serviceException.getErrorCode());
			OSSLog.logError("HostId", serviceException.getHostId());
			OSSLog.logError("RawMessage", serviceException.getRawMessage());
		}
	} 
    
    /**
     * Synchronously deletes every object under Uid/ and calls setOSSSFlagClear for Uid once the
     * prefix lists empty. It pages through the listing, collects all keys, deletes them in batches
     * and then calls itself to list again. It stops when a listing is empty or null, or when a
     * batch sets deleteFailed or listing throws; in those last two cases the flag is not cleared.
     */
    public void deleteFolder(String Uid){
		
		List<String> objectKeys = new ArrayList<>();
		ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
		// 列出该前缀所有object
		listObjects.setDelimiter("");
		listObjects.setPrefix(Uid+"/");
		listObjects.setMaxKeys(MAX_KEYS);
		ListObjectsResult result = null;
		int count=0;
		do {
			try {
				// 同步调用
				result =   ossClient.listObjects(listObjects);
				// A null result ends the deletion as if nothing were left, clearing the flag.
				if(result==null){
					CPPPPIPCChannelManagement.getInstance().setOSSSFlagClear(Uid);
					return;
				}
				for (OSSObjectSummary summary : result.getObjectSummaries()) {
					count++;
					objectKeys.add(summary.getKey());
				}
				// 标记下一次开始的位置
				listObjects.setMarker(result.getNextMarker());
			} catch (ClientException e) {
				e.printStackTrace();
				return;
			} catch (ServiceException e) {
				e.printStackTrace();
				return;
			}
		} while (result!=null&&result.isTruncated());
		
		if (objectKeys.size() == 0) {
			
			LogHelper.d(" 删除完成 delete  ListObjectsResult  :" + objectKeys.size()+"    + objectKeys.size():"+objectKeys.size());	
			CPPPPIPCChannelManagement.getInstance().setOSSSFlagClear(Uid);
			return;
		}
		
		LogHelper.d(count+"    ListObjectsResult  objectKeys:"+objectKeys.size());
		List<String> objectKeysA=new ArrayList<>();
		int total=objectKeys.size();
		// With 2500 keys, x is 2: the first loop deletes batches when count reaches 1000 and 2000,
		// and the second loop gathers keys 2000 to 2499 into a last batch of 500.
		int x=total/1000;
		int y=total-total%1000;
		count=0;
		// Reset on every call, because the field outlives calls and would otherwise stop this
		// round because of an older failure.
		deleteFailed=false;
		// delete in batches of 1000 keys, then the remainder
		for(int i=0;i<x*1000;i++)
		{
			objectKeysA.add(objectKeys.get(i));
			count++;
			if(count%1000==0){
				deleteObjects(objectKeysA);
				LogHelper.d("  delete  ListObjectsResult  :" + objectKeysA.size()+"    + objectKeys.size():"+objectKeys.size());
				objectKeysA.clear();
			} 
		}
		// Clearing the list only after each synchronous delete has returned lets one list be
		// reused for every batch.
		objectKeysA.clear();
		for(int i=x*1000;i<total;i++)
		{
			objectKeysA.add(objectKeys.get(i));
			count++;
		}
		
		LogHelper.d("  delete  ListObjectsResult  :" + objectKeysA.size());
		// The remainder batch is sent even when it is empty, as it is with exactly 1000 or 2000
		// keys.
		deleteObjects(objectKeysA);
		objectKeysA.clear();
		if(deleteFailed){
			return;
		}
		// Listing again after a fully successful round picks up anything still under the prefix;
		// an empty listing then clears the flag and ends the recursion.
		deleteFolder(Uid);
		
	}
    
    
    /**
     * Sends one synchronous multi-delete for the given keys. Any exception sets deleteFailed
     * instead of propagating, and that flag is how deleteFolder learns of the failure.
     */
    private void deleteObjects(List<String> objectKeysA) {
    	 
    	 DeleteMultipleObjectRequest deleteObjectsRequest = new DeleteMultipleObjectRequest(bucketName, objectKeysA, false);

    	 try {
    	   // 同步调用
    	   ossClient.deleteMultipleObject(deleteObjectsRequest);
    	 } catch (Exception e) {
    	   deleteFailed = true;
    	   e.printStackTrace();
    	 }
    	 
    	}
    
    
}
