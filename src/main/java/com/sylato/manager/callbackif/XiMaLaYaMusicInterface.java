/*
 * Carries back the results of music requests: XMLY albums, tags, lists and searches, favorites,
 * downloads, history, and Bluetooth playback control. List-style results arrive as raw byte[] data
 * with an isFinish flag. Setter and control requests report a success flag, while status queries
 * return beans such as DeviceMusicInfo.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceMusicInfo;

public interface XiMaLaYaMusicInterface {
    void getMusicTagCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void getMusicAlbumListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void getMusicListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void playXMLYAlbumCallback(boolean isSuccess);
    void controlMusicPlayStatusCallback(boolean isSuccess);
    void controlMusicPlayStatusWithTimeCallback(boolean isSuccess);
    void searchMusicCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void getMusicCategoryListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void getAlbumVoiceFileListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void getSongListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    /**
     * This is overloaded by the int-status variant further down, and every implementer must
     * provide both.
     */
    void getCurrentMusicPlayStatusCallback(DeviceMusicInfo musicInfo);
    void addFavoriteTrackCallback(boolean isSuccess);
    void delFavoriteTrackCallback(boolean isSuccess);
    void downLoadXMLYMusicCallback(boolean isSuccess);
    void getDownLoadMusicListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void delDownLoadMusicCallback(boolean isSuccess);
    void playHistoryMusicCallback(boolean isSuccess);
    /**
     * The parameter order differs from the collection and last-time list callbacks: here the
     * DeviceMusicInfo comes before isFinish.
     */
    void getHistoryPlayListCallback(boolean isSuccess, DeviceMusicInfo musicInfo, boolean isFinish);
    void delHistoryMusicCallback(boolean isSuccess);
    /**
     * This delivers a parsed DeviceMusicInfo rather than raw bytes, as the history and last-time
     * lists do.
     */
    void getCollectionMusicCallback(boolean isSuccess, boolean isFinish, DeviceMusicInfo musicInfo);
    void delLastTimePlayListCallback(boolean isSuccess);
    void getLastTimePlayListCallback(boolean isSuccess,boolean isFinish, DeviceMusicInfo musicInfo);
    void getBlueToothMusicListCallback(boolean isSuccess,boolean isFinish,byte[] data);
    void controlBtPlayModeCallback(boolean isSuccess);
    /**
     * The Bluetooth status callbacks return a parsed bean together with the success flag.
     */
    void getCurBtPlayMusicStatusCallback(boolean isSuccess,DeviceBlueToothMusicInfo bluetoothMusicInfo);
    void selectBtPlayFileCallback(boolean isSuccess);
    void setBtPlayModeCallback(boolean isSuccess);
    void setBtPlayProgressCallback(boolean isSuccess);
    void getBtPlaySystemStatusCallback(boolean isSuccess,  DeviceBlueToothSystemInfo deviceBlueToothSystemInfo);
    void setBtPlayVoiceCallback(boolean isSuccess);
    /**
     * This overload of the DeviceMusicInfo variant carries only an int status.
     */
    void getCurrentMusicPlayStatusCallback(int curr_status );

    void setBtPlayInputModeCallback(boolean isSuccess);

    void setMusicPlayModeCallback(boolean isSuccess);

    void getCategoryRecommendCallback(boolean isSuccess,boolean isFinish,byte[] data);

    void getDownLoadMusicStatusCallback(boolean isSuccess,boolean isFinish,byte[] data);
}
