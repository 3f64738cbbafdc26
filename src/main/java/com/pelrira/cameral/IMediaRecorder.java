/*
 * Declares the recorder contract: starting a recording yields a media part, and audio samples and
 * audio errors are pushed in.
 */
package com.pelrira.cameral;

import com.pelrira.camera.model.MediaObject;

/**
 * Recorder 接口
 */
public interface IMediaRecorder {
    public MediaObject.MediaPart startRecord() ;
    public void stopRecord();
    public void receiveAudioData(byte[] sampleBuffer, int len);
    public void onAudioError(int what, String msg);
}
