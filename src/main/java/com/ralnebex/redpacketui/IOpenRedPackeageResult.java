/*
 * Callback that receives three strings once a red packet has been opened.
 */
package com.ralnebex.redpacketui;

public interface IOpenRedPackeageResult {
    void openResult(String nickName, String avatar, String open);
}
