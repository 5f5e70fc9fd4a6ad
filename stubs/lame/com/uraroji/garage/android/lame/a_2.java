// Stand-in for uraroji lame: the recorder as the decompiled callers see it (obfuscated name): a(true) pauses and a(false) resumes.
package com.uraroji.garage.android.lame;

public class a_2 extends RecMicToMp3 {

    public a_2(String filePath, int sampleRate) {
        super(filePath, sampleRate);
    }

    public void a(boolean pause) {
        setPaused(pause);
    }
}
