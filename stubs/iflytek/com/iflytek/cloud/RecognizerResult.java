// Stand-in for iFlytek speech SDK: a recognition result as JSON {"ws":[{"cw":[{"w":...}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
