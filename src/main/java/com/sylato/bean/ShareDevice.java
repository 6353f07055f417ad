/*
 * Plain public-field record of a shared device entry; string fields start empty rather than null,
 * numeric ones at zero.
 */
package com.sylato.bean;

public class ShareDevice {

	public int id;
	public int userid;
	public int cid;
	public int flag;
	public int share;
	public int type;
	public int restatus;
	public long updatetime;
	public long lastlogintime;
	public String mDevUID="";
	public String cname="";
	public String caccount="";
	public String cpasswd="";
	public long create_time;
	
}
