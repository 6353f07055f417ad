/*
 * Describes one device user account, built from name and key strings or decoded from a 68-byte
 * record. The single-argument byte constructor reads a 64-byte name, while the boolean variant
 * splits those 64 bytes into a 32-byte name and a 32-byte key; both then take enable, manager,
 * list index and login count from bytes 64 to 67. The static isLog switch, shared by all
 * instances, controls debug logging in every constructor except the four-argument one.
 */
package com.sylato.bean;

import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;

import java.io.Serializable;

public class SmartHomeUserInfo implements Serializable{

	public static boolean isLog = true;
	
	
	/**
	 * Minimum length the byte constructors accept: 64 name/key bytes plus four single-byte fields.
	 */
	public static final int SmartHomeUserInfoSize = 68;
	private static final long serialVersionUID = 1L;
	/**
	 * Scratch buffers for the byte constructors; the key buffer is filled only by the boolean
	 * variant, which also writes just the first 32 name bytes.
	 */
	private byte cUserNamebyteA[] = new byte[64];// 用户名
	private byte cUserKeybyteA[] = new byte[32];// 密码
	private String cUserName;
	private String cUserKey;
	private int bValid;// 0无效，1有效 string转化
	private int bEnable;// 1:启用，0:禁用 int转化
	private int bManager;// 1：管理员，0：普通用户 int转化

	private int bLoginNums;// 当前用户登录数量 int转化
	
	/**
	 * Taken from byte 66 of a record, otherwise set through setSaveInListIndex.
	 */
	private int saveInListIndex;

	public SmartHomeUserInfo(String cUserName, String cUserKey) {
		super();
		this.cUserName = cUserName;
		this.cUserKey = cUserKey;
		if(isLog){
			// The logged numbers are still their default 0 here, since this constructor sets none
			// of them.
			LogHelper.d(this.getClass().getSimpleName(), "初始化用户信息：cUserInfo:  saveInListIndex =" + saveInListIndex + "  cUserName=" + cUserName
					+ "   bValid:" + bValid + "  bEnable:" + bEnable + "  bManager:"
					+ bManager);
		}
	}

	public SmartHomeUserInfo(String cUserName, String cUserKey, int bEnable, int bLoginNums) {
		super();
		this.cUserName = cUserName;
		this.cUserKey = cUserKey;
		this.bEnable = bEnable;
		this.bLoginNums = bLoginNums;
	}

	public SmartHomeUserInfo(String cUserName, String cUserKey, int bValid, int bEnable, int bManager) {
		super();
		this.cUserName = cUserName;
		this.cUserKey = cUserKey;
		this.bValid = bValid;
		this.bEnable = bEnable;
		this.bManager = bManager;
		if(isLog){
			LogHelper.d(this.getClass().getSimpleName(), "初始化用户信息：cUserInfo:  saveInListIndex =" + saveInListIndex + "  cUserName=" + cUserName
					+ "   bValid:" + bValid + "  bEnable:" + bEnable + "  bManager:"
					+ bManager);
		}
	}

	/**
	 * An array shorter than 68 bytes leaves every field at its default without error; a failed
	 * name decode is printed and leaves cUserName null. This layout never sets bValid or cUserKey.
	 */
	public SmartHomeUserInfo(byte bytes[]) {
		super();
		if (bytes.length >= SmartHomeUserInfoSize) {
			System.arraycopy(bytes, 0, cUserNamebyteA, 0, 64);
			try {
				cUserName = StringUtils.getStringFromByte(cUserNamebyteA);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Signed bytes, so values 0x80 and above become negative ints.
			this.bEnable = bytes[64];
			this.bManager = bytes[65];
			this.saveInListIndex = bytes[66];
			this.bLoginNums = bytes[67];

			if(isLog){
				LogHelper.d(this.getClass().getSimpleName(), "字节构造用户：cUserInfo:  saveInListIndex =" + saveInListIndex + "  cUserName=" + cUserName
						+ "  bEnable:" + bEnable + "  bManager:"
						+ bManager+"  bLoginNums = "+bLoginNums);
			}
			
		}
	}

	/**
	 * isCarsor is not read; it only selects this overload.
	 */
	public SmartHomeUserInfo(byte bytes[], boolean isCarsor) {
		super();
		if (bytes.length >= SmartHomeUserInfoSize) {
			System.arraycopy(bytes, 0, cUserNamebyteA, 0, 32);
			System.arraycopy(bytes, 32, cUserKeybyteA, 0, 32);
			try {
				cUserName = StringUtils.getStringFromByte(cUserNamebyteA);
				cUserKey = StringUtils.getStringFromByte(cUserKeybyteA);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.bEnable = bytes[64];
			this.bManager = bytes[65];
			this.saveInListIndex = bytes[66];
			this.bLoginNums = bytes[67];
			if(isLog){
				LogHelper.d(this.getClass().getSimpleName(), "字节构造用户：cUserInfo:  saveInListIndex =" + saveInListIndex + "  cUserName=" + cUserName
						+ "  bEnable:" + bEnable + "  bManager:"
						+ bManager+"  bLoginNums = "+bLoginNums);
			}
			
		}
	}

	
	
	public int getSaveInListIndex() {
		return saveInListIndex;
	}




	public void setSaveInListIndex(int saveInListIndex) {
		this.saveInListIndex = saveInListIndex;
	}




	public String getcUserName() {
		return cUserName;
	}

	public void setcUserName(String cUserName) {
		this.cUserName = cUserName;
	}

	public String getcUserKey() {
		return cUserKey;
	}

	public void setcUserKey(String cUserKey) {
		this.cUserKey = cUserKey;
	}

	public int getbValid() {
		return bValid;
	}

	public void setbValid(int bValid) {
		this.bValid = bValid;
	}

	public int getbEnable() {
		return bEnable;
	}

	public void setbEnable(int bEnable) {
		this.bEnable = bEnable;
	}

	public int getbManager() {
		return bManager;
	}

	public void setbManager(int bManager) {
		this.bManager = bManager;
	}

	public int getbLoginNums() {
		return bLoginNums;
	}

	public void setbLoginNums(int bLoginNums) {
		this.bLoginNums = bLoginNums;
	}

}
