// Stand-in for uraroji lame: the recorder used without a Handler; callers poll getAmplitude and end it with stop or stopRecording.
package com.uraroji.garage.android.lame;

public class LameEncoder extends RecMicToMp3 {

    public LameEncoder(String filePath, int sampleRate) {
        super(filePath, sampleRate);
    }

    public void stopRecording() {
        stop();
    }
}
