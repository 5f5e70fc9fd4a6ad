package com.galnovex.sns.im.ui.emoji.view;

/**
 * Told of taps on the emoji panel: an emoji's text token, or the backspace key.
 */
public interface EventListener {
    void onEmojiSelected(String emoji);

    void onBackspace();
}
