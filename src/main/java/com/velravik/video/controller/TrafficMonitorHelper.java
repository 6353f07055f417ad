/*
 * Counts bytes for one id in four TrafficMonitor windows (second, minute, hour and day) and
 * formats the per-second total as text. Each addTrafficStat call feeds all four monitors, and the
 * getters pick one by unit through the list order set in registerMonitor. startMonitor runs an
 * RxJava timer that, once a second on the Android main thread, sends the formatted per-second
 * figure to the listener and then clears all four monitors; stopMonitor cancels that timer.
 */
package com.velravik.video.controller;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TrafficMonitorHelper {

    /**
     * Fixed order: index 0 second, 1 minute, 2 hour, 3 day; the getter switches depend on it.
     */
    private ArrayList<TrafficMonitor> monitors;
    private Subscription mSubscribe;
    private OnTrafficMonitorListener mOnTrafficListener;
    private Context mCtx;
    private String mId;

    public static TrafficMonitorHelper newTrafficMonitorHelper(Context ctx, String id) {
        return new TrafficMonitorHelper(ctx, id);
    }

    public TrafficMonitorHelper(Context ctx, String id) {
        this.mCtx = ctx;
        this.mId = id;
        this.registerMonitor(id);
    }

    /**
     * Only the first call creates the timer; later calls while it runs just replace the listener.
     * The first tick comes 1000 ms after subscribing, and the listener receives the constructor's
     * id.
     */
    public void startMonitor(String id, OnTrafficMonitorListener listener) {
        mOnTrafficListener = listener;
        if (mSubscribe == null) {
            mSubscribe = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (mOnTrafficListener != null) {
                                mOnTrafficListener.onTrafficStatistics(mId, getPrettyTrafficStat(TrafficMonitor.Unit.SECOND));
                            }
                            // Runs after the report on every tick and clears all four monitors,
                            // the minute, hour and day ones included.
                            cleanTrafficStat();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e("TrafficMonitorHelper", "e:" + throwable.getMessage());
                        }
                    });
        }
    }

    public void stopMonitor(String id) {
        mOnTrafficListener = null;
        if (mSubscribe != null && !mSubscribe.isUnsubscribed()) {
            mSubscribe.unsubscribe();
        }
        // Nulled so a later startMonitor builds a new subscription.
        mSubscribe = null;
        if (monitors != null) for (TrafficMonitor t : monitors) t.cleanTrafficStat();
    }

    private void registerMonitor(String id) {
        monitors = new ArrayList<>();
        monitors.add(generateSecondMonitor(id));
        monitors.add(generateMinuteMonitor(id));
        monitors.add(generateHourMonitor(id));
        monitors.add(generateDayMonitor(id));
    }

    public void addTrafficStat(long time, long size) {
        for (TrafficMonitor t : monitors) {
            addTrafficStat(t, time, size);
        }
    }

    /**
     * Returns 0 if the unit matches none of the four cases.
     */
    public long getTrafficStat(TrafficMonitor.Unit unit) {
        long l = 0;
        switch (unit) {
            case SECOND:
                l = monitors.get(0).getTrafficStat();
                break;
            case MINUTE:
                l = monitors.get(1).getTrafficStat();
                break;
            case HOUR:
                l = monitors.get(2).getTrafficStat();
                break;
            case DAY:
                l = monitors.get(3).getTrafficStat();
                break;
        }
        return l;
    }

    /**
     * Same unit-to-index mapping as getTrafficStat, but reads getTrafficStatNow from the monitor.
     */
    public long getTrafficStatNow(TrafficMonitor.Unit unit) {
        long l = 0;
        switch (unit) {
            case SECOND:
                l = monitors.get(0).getTrafficStatNow();
                break;
            case MINUTE:
                l = monitors.get(1).getTrafficStatNow();
                break;
            case HOUR:
                l = monitors.get(2).getTrafficStatNow();
                break;
            case DAY:
                l = monitors.get(3).getTrafficStatNow();
                break;
        }
        return l;
    }

    public String getPrettyTrafficStat(TrafficMonitor.Unit unit) {
        return sizeConverter(getTrafficStat(unit)) + "/s";
    }

    public void cleanTrafficStat() {
        for (TrafficMonitor t : monitors) t.cleanTrafficStat();
    }

    private void addTrafficStat(TrafficMonitor monitor, long time, long size) {
        monitor.addTrafficStat(time, size);
    }

    /*****
     * size转化，将字节数转化为B/KB/MB/GB
     * ***/
    public static String sizeConverter(long size) {
        // The "#.00" pattern always prints two decimals: 512 gives "512.00B", 1536 gives "1.50KB",
        // 3145728 gives "3.00MB"; zero is the only result without decimals.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (size == 0) return "0B";
        else if (size < 1024) return decimalFormat.format((double) size) + "B";
        else if (size < 1024 * 1024) return decimalFormat.format(size / 1024.0) + "KB";
        else if (size < 1024 * 1024 * 1024) return decimalFormat.format(size / (1024.0 * 1024)) + "MB";
        else return decimalFormat.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Each generate method asks TrafficMonitor.get for this id and one unit.
     */
    public TrafficMonitor generateSecondMonitor(String id) {
        return TrafficMonitor.get(id, TrafficMonitor.Unit.SECOND);
    }

    public TrafficMonitor generateMinuteMonitor(String id) {
        return TrafficMonitor.get(id, TrafficMonitor.Unit.MINUTE);
    }

    public TrafficMonitor generateHourMonitor(String id) {
        return TrafficMonitor.get(id, TrafficMonitor.Unit.HOUR);
    }

    public TrafficMonitor generateDayMonitor(String id) {
        return TrafficMonitor.get(id, TrafficMonitor.Unit.DAY);
    }


    /**
     * Called on the Android main thread from the timer in startMonitor.
     */
    public interface OnTrafficMonitorListener {
        void onTrafficStatistics(String id, String traffic);
    }
}
