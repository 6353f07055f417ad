/*
 * Plain mutable holder of a Wi-Fi name, two int values and a selection flag; it has no behaviour.
 */
package com.sylato.bean;

public class KeeperApWifiInfo {
    public String mWifiName;
    public int dwEncType;
    public int dwSignlLevel;
    public boolean isSelect;
}
