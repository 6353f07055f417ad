/*
 * Plain tags for video data: LIVE_VIDEO, CLOUD_VIDEO or MP4_TRANS.
 */
package com.velravik.video.constant;

/**
 * 视频数据类型
 */
public enum Category {
    LIVE_VIDEO,
    CLOUD_VIDEO,
    MP4_TRANS
}
