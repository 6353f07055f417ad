/*
 * Builds outgoing JSON command strings of the form cmd, serial and datas, and parses device
 * replies from raw bytes into cmd, serial, code, info and datas fields. The outgoing constructors
 * fill only jsonString, which the caller then sends. The byte constructor fills the reply fields
 * that the getters read. Command ids are HAICHERRORCORD plus an offset, where each request id is
 * even and its reply id is one higher. Although the class extends JSONObject, it never puts data
 * into itself; all content lives in separate objects it builds.
 */
package com.tutk.IOTC;

import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONCMDIO extends JSONObject{


	/**
	 * Offsets 24 and 25 give 1024 for the request and 1025 for its reply. Every pair declared
	 * below follows this even/odd pattern.
	 */
	public static final int HuoQuPIRXinXi = ErrorCodeRegisterControl.HAICHERRORCORD + 24;
	public static final int HuoQuPIRXinXiYD = ErrorCodeRegisterControl.HAICHERRORCORD + 25;
	
	public static final int ZhiWenSuoYongHuShanCZWIDQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 26;
	public static final int ZhiWenSuoYongHuShanCZWIDYD = ErrorCodeRegisterControl.HAICHERRORCORD + 27;
	
	public static final int SheZhiPIRXinXi = ErrorCodeRegisterControl.HAICHERRORCORD + 22;
	public static final int SheZhiPIRXinXiYD = ErrorCodeRegisterControl.HAICHERRORCORD + 23;
	
	public static final int PeiZhiJiChuCanShuQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 2;//请求
	public static final int PeiZhiJiChuCanShuYD = ErrorCodeRegisterControl.HAICHERRORCORD + 3;// 应答
	
	public static final int HuoQuJiChuCanShuQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 4;//请求
	public static final int HuoQuJiChuCanShuYD = ErrorCodeRegisterControl.HAICHERRORCORD + 5;// 应答
	
	public static final int TianJiaMenLingGuanLianSBXYLBQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 8;//请求
	public static final int TianJiaMenLingGuanLianSBXYLBYD = ErrorCodeRegisterControl.HAICHERRORCORD + 9;// 应答
	
	public static final int HuoQuMenLingGuanLianSBXYLBQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 10;//请求
	public static final int HuoQuMenLingGuanLianSBXYLBYD = ErrorCodeRegisterControl.HAICHERRORCORD + 11;// 应答
	
	public static final int ShanChuMenLingGuanLianSBXYLBQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 12;//请求
	public static final int ShanChuMenLingGuanLianSBXYLBYD = ErrorCodeRegisterControl.HAICHERRORCORD + 13;// 应答
	
	
	public static final int HuoQuSheBeiLuXiangPZQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 16;//请求
	public static final int HuoQuSheBeiLuXiangPZYD = ErrorCodeRegisterControl.HAICHERRORCORD + 17;// 应答
	
	public static final int SheBeiLuXiangPeiZhiHQQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 18;//请求
	public static final int SheBeiLuXiangPeiZhiHQYD = ErrorCodeRegisterControl.HAICHERRORCORD + 19;// 应答
	
	public static final int SheBei4GMoKuaiGLQQ = ErrorCodeRegisterControl.HAICHERRORCORD + 20;//请求
	public static final int SheBei4GMoKuaiGLYD = ErrorCodeRegisterControl.HAICHERRORCORD + 21;// 应答
	
	public static final String CMD_HEAD_STR_CMD = "cmd";
	
	public static final String CMD_HEAD_STR_SERIAL = "serial";
	
	public static final String CMD_HEAD_STR_DATAS = "datas";
	
	public static final String CMD_HEAD_STR_INFO = "info";
	
	public static final String CMD_HEAD_STR_CODE = "code";
	public static final String CMD_HEAD_INFO_STR_SUCCESS = "success";
	/**
	 * Holds the same key string as CMD_HEAD_STR_CODE.
	 */
	public static final String CMD_HEAD_INFO_STR_FAILED = "code";
	
	/**
	 * A value of -1 means the reply did not supply that field. The outgoing constructors never set
	 * these fields, so getCmd and getSerial return -1 for commands built here.
	 */
	private int cmd = -1;
	private int serial = -1;
	private String info;
	private Object datas;
	private int code = -1;
	
	private String jsonString;
	
	/**
	 * 创建一个没有jsondatas参数 的命令
	 * @param cmd 命令的枚举值
	 * @param serial 序号
	 */
	public JSONCMDIO(int cmd, int serial){
		JSONObject jason = new JSONObject();
		
		try {
			jason.put(CMD_HEAD_STR_CMD, cmd);
			jason.put(CMD_HEAD_STR_SERIAL, serial);
			// Sends an empty object instead of omitting the key, so every command built here
			// carries a datas member.
			jason.put(CMD_HEAD_STR_DATAS, new JSONObject());
			LogHelper.d("JSON 命令:" + jason.toString());
			// If a put throws, jsonString stays null, and getJsonString returns null.
			jsonString = jason.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	public JSONCMDIO(int cmd, int serial, JSONObject value){
		JSONObject jason = new JSONObject();
		
		try {
			jason.put(CMD_HEAD_STR_CMD, cmd);
			jason.put(CMD_HEAD_STR_SERIAL, serial);
			if(value == null){
				jason.put(CMD_HEAD_STR_DATAS, new JSONObject());
			}else{
				jason.put(CMD_HEAD_STR_DATAS, value);
			}
			
			jsonString = jason.toString();
			LogHelper.d("JSON 命令:" + jason.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONCMDIO(byte value[]){
		try {
			LogHelper.d("JSON 命令返回:" + StringUtils.getStringFromByte(value));
			JSONObject jason = new JSONObject(StringUtils.getStringFromByte(value));
			// A reply without a code key keeps code at -1, which the check below treats the same
			// as a failure.
			if(jason.has(CMD_HEAD_STR_CODE)){
				code = jason.getInt(CMD_HEAD_STR_CODE);
			}
			
			// an error reply still names its command and serial
			if(jason.has(CMD_HEAD_STR_CMD)){
				cmd = jason.getInt(CMD_HEAD_STR_CMD);
			}
			
			if(jason.has(CMD_HEAD_STR_SERIAL)){
				serial = jason.getInt(CMD_HEAD_STR_SERIAL);
			}
			
			// Returns before info, datas and jsonString are read. For a reply whose code is -201,
			// only cmd, serial and code are set, and getDatas() stays null.
			if(code < 0){
				return;
			}
			
			if(jason.has(CMD_HEAD_STR_INFO)){
				info = (String) jason.getString(CMD_HEAD_STR_INFO);
			}
			
			if(jason.has(CMD_HEAD_STR_DATAS)){
				datas = jason.get(CMD_HEAD_STR_DATAS);
			}
			
			jsonString = jason.toString();
		} catch (JSONException e) {
			// Malformed bytes or a non-integer field end parsing here, keeping whatever fields
			// were read before the failure.
			e.printStackTrace();
		}
	}
	
	public int getCmd(){
		return cmd;
	}
	
	public int getCode(){
		return code;
	}
	
	public String getInfo(){
		return info;
	}
	
	public Object getDatas(){
		return datas;
	}
	
	public int getSerial(){
		return serial;
	}
	
	public String getJsonString(){
		return jsonString;
	}
	
public JSONObject getJSONCMDIO(int cmd, int serial, JSONObject value){
		
		JSONObject jason = new JSONObject();
		
		try {
			jason.put(CMD_HEAD_STR_CMD, cmd);
			jason.put(CMD_HEAD_STR_SERIAL, serial);
			// Unlike the constructor, this passes a null value through. JSONObject.put with a null
			// value removes the name, so the result then has no datas key.
			jason.put(CMD_HEAD_STR_DATAS, value);
			LogHelper.d("JSON 命令:" + jason.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null, never a partly built object, when a put fails.
			jason = null;
		}
		
		return jason;
		
	}
	
}
