package com.elvino.transfer.library.player.web.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.webview.WebPlayerListener;
import app.webview.WebVideoPlayer;
import app.webview.YoutubeWebPlayer;
import player.core.PlayerStateCallback;

/** The web page's script bridge drives the web player through SystemWebView. */
@RunWith(RobolectricTestRunner.class)
public class SystemWebViewTest {
    private final List<String> events = new ArrayList<>();
    private SystemWebView view;
    private YoutubeWebPlayer page;
    private WebVideoPlayer player;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new SystemWebView(context, false);
        player = new WebVideoPlayer(context);
        player.listener = (PlayerStateCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerStateCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (method.getName().equals("onError") ? args[0] : ""));
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // Joined as MediaPlayerCore joins them: one listener object for every page event.
        page = new YoutubeWebPlayer(context, view);
        player.webPlayer = page;
        WebPlayerListener listener = player.delegate;
        page.preparedListener = listener;
        page.completionListener = listener;
        page.errorListener = listener;
        page.kernelListener = listener;
        page.controlListener = listener;
        page.bufferListener = listener;
    }

    private boolean prompt(String message, String value) {
        WebChromeClient client = view.getWebChromeClient();
        return client.onJsPrompt(view, "http://www.youtube.com", message, value, new JsPromptResult(result -> { }));
    }

    @Test
    public void pageEventsPlayTheVideo() {
        assertTrue(prompt("onReady", ""));
        assertTrue(page.pageLoaded);
        page.loadVideo("dQw4w9WgXcQ", null);
        prompt("onStateChange", "PLAYING");
        prompt("duration", "125");
        prompt("currentSeconds", "42");
        assertTrue(player.isPlaying());
        assertEquals(125000, player.getDuration());
        assertEquals(42000, player.getCurrentPosition());
        assertTrue(events.toString(), events.contains("onPlayerCreated"));
        assertTrue(events.toString(), events.contains("onVideoRenderedFirstFrame"));
        assertTrue(events.toString(), events.contains("onStart"));
    }

    @Test
    public void stateReportsNeedAVideoAndBufferingIsReportedOnItsEdges() {
        prompt("onReady", "");
        prompt("onStateChange", "BUFFERING");
        assertFalse("ignored until a video is set", events.contains("onMediaInfoBufferingStart"));

        page.loadVideo("abc", null);
        prompt("onStateChange", "BUFFERING");
        prompt("onStateChange", "BUFFERING");
        prompt("onStateChange", "PAUSED");
        assertEquals(1, count("onMediaInfoBufferingStart"));
        assertEquals(1, count("onMediaInfoBufferingEnd"));
        prompt("onStateChange", "SOMETHING");
        assertFalse(page.isInPlaybackState());
    }

    @Test
    public void firstProgressAfterASeekFarFromTheTargetIsDropped() {
        prompt("onReady", "");
        page.loadVideo("abc", null);
        page.seekTo(10000);
        prompt("currentSeconds", "3");
        assertEquals(10000, page.currentPosition);
        prompt("currentSeconds", "11");
        assertEquals(11000, page.currentPosition);
    }

    @Test
    public void failedPlayerScriptReachesTheListenerAsAnError() {
        page.loadVideo("abc", null);
        SystemWebView.ViewClient client = view.new ViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "ytplayer://onYouTubeIframeAPIFailedToLoad"));
        assertTrue(events.toString(), events.contains("onError1002"));
        // every other navigation is kept inside the player too, and reports nothing
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.test/"));
        assertEquals(1, count("onError1002"));
    }

    private int count(String name) {
        int n = 0;
        for (String e : events) if (e.equals(name)) n++;
        return n;
    }
}
