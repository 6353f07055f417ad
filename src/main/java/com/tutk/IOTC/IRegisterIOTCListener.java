package com.tutk.IOTC;

/** Marker of the screens that listened to the older IOTC camera sessions; it has no callbacks. */
public interface IRegisterIOTCListener {
}
