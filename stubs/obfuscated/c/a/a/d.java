// Stand-in for the JieCao video player's user-action listener (obfuscated name c.a.a.d): told of each player event (0 start, 3 pause, 4 resume, 6 completed, 7 fullscreen, 13 closed while playing or paused).
package c.a.a;

public interface d {

    void onEvent(int type, String url, int screen, Object... objects);
}
