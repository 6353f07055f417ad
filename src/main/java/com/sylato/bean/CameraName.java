/*
 * A single public field with no methods; it starts as null.
 */
package com.sylato.bean;

/**
 * 查库时带回设备昵称
 */
public class CameraName {

	public String name;
}
