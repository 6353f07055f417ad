/*
 * Plain holder for four display strings, which the constructor stores in the order they are
 * passed.
 */
package com.sylato.bean;

public class FlowPackageBean {
	public String title = "";
	public String littletitle = "";
	public String value = "";
	public String bigvalue = "";

	public FlowPackageBean(String strtitle, String strlittletitle,String vstr,String brgevalue) {
		this.title = strtitle;
		this.littletitle = strlittletitle;
		this.value = vstr;
		this.bigvalue = brgevalue;
		
	}

}
