/*
 * Robolectric tests that drive BrowserFragment through its views and the WebView shadow. open()
 * starts the app through HomeTest, taps the browser button and pulls the fragment's view and
 * WebView, and every test starts from it. The tests cover the home page from the "home" setting,
 * URL bar normalization, the stop/reload button, the progress bar, the "javascript" setting, the
 * replacement of YouTube pages, and the hand-off of media links. handOff() packs that last path
 * into one call, and DownloaderTest uses it to get a real downloader intent.
 */
package com.lanrovex.avdapp;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private View view;
    private WebView webView;
    private ShadowWebView web;

    /** Opens the browser as a user does: the app's start, then the home screen's browser button. */
    private void open(String home) {
        // A null argument leaves the stored setting untouched, so the default home page applies
        // unless a test has stored one.
        if (home != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("home", home).commit();
        }
        View homeView = HomeTest.startHome();
        homeView.findViewById(R.id.fab_browser).performClick();
        // Idling runs the fragment transaction that the button click queued; without it the lookup
        // by tag below finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment browser = (BrowserFragment) ((FragmentActivity) homeView.getContext())
                .getSupportFragmentManager().findFragmentByTag("BROWSER");
        view = browser.getView();
        // Reads the fragment's mWebView field directly, which works because the test shares its
        // package.
        webView = browser.mWebView;
        web = shadowOf(webView);
    }

    /** The intent that the browser starts for a media link. */
    static Intent handOff(String url) {
        // A fresh instance because handOff is static; the instance fields hold that instance's
        // browser.
        BrowserTest browser = new BrowserTest();
        browser.open(null);
        browser.web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, url);
        return browser.nextStarted();
    }

    private ImageButton action() {
        return (ImageButton) view.findViewById(R.id.action);
    }

    private void assertAction(String tag, int icon) {
        assertEquals(tag, action().getTag());
        // Compares the resource the drawable was created from, so the check covers the icon and
        // not just the tag.
        assertEquals(icon, shadowOf(action().getDrawable()).getCreatedFromResId());
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homePageLoadsFirst() {
        open(null);
        assertEquals("http://www.google.com", web.getLastLoadedUrl());
        open("");
        assertEquals("http://www.google.com", web.getLastLoadedUrl());
        open("www.example.com");
        assertEquals("http://www.example.com", web.getLastLoadedUrl());
    }

    @Test
    public void urlBarGoLoadsNormalizedText() {
        open("https://example.org/");
        EditText url = (EditText) view.findViewById(R.id.urlText);
        url.setText("cats");
        view.findViewById(R.id.go).performClick();
        // Text without a dot becomes a search query on the default engine, and loading switches
        // the button to stop.
        assertEquals("http://www.google.com/search?q=cats", web.getLastLoadedUrl());
        assertAction("stop", R.drawable.ic_close_black_24dp);

        url.setText("youtube videos");
        // The editor's GO action is a second way to submit; for this text the test expects the
        // default page, not a search.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.google.com", web.getLastLoadedUrl());
    }

    @Test
    public void actionButtonStopsOrReloadsAndPageEndSetsReload() {
        open(null);
        // Right after open a page is loading, so the first tap stops it and shows reload. The
        // second tap reloads and shows stop again.
        action().performClick();
        assertAction("reload", R.drawable.ic_refresh_black_24dp);
        action().performClick();
        assertEquals(1, web.getReloadInvocations());
        assertAction("stop", R.drawable.ic_close_black_24dp);

        // A finished page also turns the button back to reload.
        web.getWebViewClient().onPageFinished(webView, "http://www.google.com");
        assertAction("reload", R.drawable.ic_refresh_black_24dp);
    }

    @Test
    public void progressBarHidesAt100() {
        open(null);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.browserProgress);
        // At 100 the bar hides; any lower value shows it again with that progress.
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void javascriptFollowsSetting() {
        open(null);
        // JavaScript is on by default; storing false turns it off for the browser opened next.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("javascript", false).commit();
        open(null);
        assertFalse(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void youtubePagesAreReplacedByTheDefaultPage() {
        open("http://example.org/");
        // The host check ignores case ("m.YouTube.com"). The link is taken over and the default
        // page loads instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.YouTube.com/watch"));
        assertEquals("http://www.google.com", web.getLastLoadedUrl());

        webView.loadUrl("https://www.youtube.com/");
        // A YouTube page reached by loading it directly is also replaced once it finishes.
        web.getWebViewClient().onPageFinished(webView, "https://www.youtube.com/");
        assertEquals("http://www.google.com", web.getLastLoadedUrl());
    }

    @Test
    public void mediaLinksGoToTheDownloaderOncePerHandOff() {
        open("http://example.org/");
        WebViewClient client = web.getWebViewClient();
        // An ordinary page is not taken over and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.org/page.html"));
        assertNull(nextStarted());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.org/song.mp3"));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/song.mp3", intent.getDataString());
        assertEquals("video/*", intent.getType());
        assertEquals("com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity", intent.getComponent().getClassName());
        assertEquals("http://example.org/", web.getLastLoadedUrl());
        // the next URL after a hand-off passes unchecked
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.org/paper.pdf"));
        assertNull(nextStarted());

        // ".mp4.jpg" starts nothing, since only the ending counts. The later mp4 resource is
        // handed off, and the one right after it passes unchecked.
        client.onLoadResource(webView, "http://cdn.example.org/thumb.mp4.jpg");
        assertNull(nextStarted());
        client.onLoadResource(webView, "http://cdn.example.org/clip.mp4");
        assertEquals("http://cdn.example.org/clip.mp4", nextStarted().getDataString());
        client.onLoadResource(webView, "http://cdn.example.org/clip2.mp4");
        assertNull(nextStarted());
    }
}
