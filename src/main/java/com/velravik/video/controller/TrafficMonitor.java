/*
 * Keeps byte counters over fixed time windows. get hands out one shared instance per id and Unit,
 * created on first use. addTrafficStat starts a new window whenever a sample's time is a full unit
 * past the window start. Readers get the raw count from getTrafficStat, or from getTrafficStatNow
 * a count that becomes 0 once the window has expired against the wall clock. Methods are
 * synchronized per instance.
 */
package com.velravik.video.controller;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个设备在一个时间单位内的流量统计，按设备 id 和时间单位共用
 */
public class TrafficMonitor {

    public enum Unit {
        SECOND(1000L),
        MINUTE(60 * 1000L),
        HOUR(60 * 60 * 1000L),
        DAY(24 * 60 * 60 * 1000L);

        private final long mMillis;

        Unit(long millis) {
            mMillis = millis;
        }
    }

    private static final ConcurrentHashMap<String, TrafficMonitor> sMonitors = new ConcurrentHashMap<>();

    private final Unit mUnit;
    private long mStartTime;  // 本统计周期第一笔数据的时间
    private long mTraffic;    // 本统计周期的字节数

    private TrafficMonitor(Unit unit) {
        mUnit = unit;
    }

    public static TrafficMonitor get(String id, Unit unit) {
        // The key joins id and unit, for example "cam1-SECOND", so each unit of one id has its own
        // counter.
        String key = id + "-" + unit.name();
        TrafficMonitor monitor = sMonitors.get(key);
        if (monitor == null) {
            // putIfAbsent followed by a fresh get means two threads racing on first use both end
            // up with the single instance that was stored.
            sMonitors.putIfAbsent(key, new TrafficMonitor(unit));
            monitor = sMonitors.get(key);
        }
        return monitor;
    }

    /**
     * 记一笔流量，距本周期开始已满一个时间单位则开始新的周期
     */
    public synchronized void addTrafficStat(long time, long size) {
        // A start time of 0 means there is no window yet. With SECOND and a start of 10000, a
        // sample at 10999 is added to the count, while one at 11000 resets it and starts a new
        // window.
        if (mStartTime == 0 || time - mStartTime >= mUnit.mMillis) {
            mStartTime = time;
            mTraffic = 0;
        }
        mTraffic += size;
    }

    /**
     * 本统计周期（上次清零以来，最长一个时间单位）的字节数
     */
    public synchronized long getTrafficStat() {
        return mTraffic;
    }

    /**
     * 截至现在一个时间单位内的字节数，本周期已过去一个时间单位则为 0
     */
    public synchronized long getTrafficStatNow() {
        // This compares against System.currentTimeMillis, so it is only meaningful when
        // addTrafficStat was given times in milliseconds on that clock.
        if (mStartTime == 0 || System.currentTimeMillis() - mStartTime >= mUnit.mMillis) {
            return 0;
        }
        return mTraffic;
    }

    public synchronized void cleanTrafficStat() {
        mStartTime = 0;
        mTraffic = 0;
    }
}
