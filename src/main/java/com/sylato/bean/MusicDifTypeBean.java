/*
 * Immutable pair of a track id and a type, fixed at construction and read through getters.
 */
package com.sylato.bean;

public class MusicDifTypeBean {
    private int track_id;
    private int type;

    public int getTrack_id() {
        return track_id;
    }

    public int getType() {
        return type;
    }

    public MusicDifTypeBean(int track_id,int type){
        this.track_id =track_id;
        this.type =type;
    }
}
