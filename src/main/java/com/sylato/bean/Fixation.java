/*
 * Holds either a time string with a selection flag, or a room index, depending on the constructor
 * used; the other fields keep their defaults.
 */
package com.sylato.bean;

public class Fixation {
	public String time = "";
	public boolean isSelect;
	private int room_index;

	public Fixation() {

	}

	public Fixation(String time, boolean isSelect) {
		this.time = time;
		this.isSelect = isSelect;
	}
	
	public Fixation(int index){
		this.room_index = index;
	}

	public int getRoom_index() {
		return room_index;
	}

	public void setRoom_index(int room_index) {
		this.room_index = room_index;
	}

}
