/*
 * Hosts an in-app web browser in which a URL bar, a go button and a reload/stop button drive a
 * WebView, and the WebView's clients inspect each navigation and resource load. Requests whose
 * URLs contain listed media or document extensions are not loaded; they are handed to a
 * VideoDownloaderBrowserActivity through an ACTION_VIEW intent. URLs containing "youtube" are sent
 * back to the fixed home URL. The action button's tag, "stop" or "reload", is the state that go,
 * refreshOrStop, checkUrl and the clients keep in step with its icon.
 */
package com.lanrovex.avdapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserFragment extends Fragment{
    private ProgressBar progressBar;
    public WebView mWebView;
    private ImageButton action, go;
    private EditText url;
    private String previosUrl;
    private Boolean javascript;
    private String homeString;
    private SharedPreferences settings;
    /**
     * True right after a hand-off intent starts; the next call to shouldOverrideUrlLoading or
     * onLoadResource clears it and lets that one request through unchecked.
     */
    private boolean download = false;
    private String PACKAGE_NAME;
    /**
     * Counts matches since the last successful launch; an intent is started only when it reaches
     * 1, and it is reset to 0 after startActivity returns.
     */
    private int counter = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_browser, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.browserProgress);
        mWebView = (WebView) view.findViewById(R.id.webView);

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "home" preference and one saved as empty both fall back to the fixed search
        // home page.
        homeString = settings.getString("home","http://www.google.com");
        if (homeString.equals("")){
            homeString = "http://www.google.com";
        }

        go = (ImageButton) view.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });

        action = (ImageButton) view.findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOrStop();
            }
        });

        previosUrl = homeString;
        url=  (EditText) view.findViewById(R.id.urlText);
        // This must come after action and url are assigned, because checkUrl updates the button's
        // tag and icon and writes the normalized address into the URL bar, whose text is loaded at
        // the end of this method.
        url.setText(checkUrl(homeString));

        url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO){
                    go();
                    return true;
                }
                return false;
            }
        });

        PACKAGE_NAME = getActivity().getPackageName();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        // JavaScript is on unless the "javascript" preference was saved as false.
        javascript = settings.getBoolean("javascript",true);
        if(javascript) {
            webSettings.setJavaScriptEnabled(true);
        }else{
            webSettings.setJavaScriptEnabled(false);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts after it was hidden and hides it once
                // progress hits 100, so it is visible only while a page loads.
                if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch down or up gives the WebView focus, so page text fields can take keyboard
                // input; returning false still lets the WebView handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("URL", url);
                if (url.toLowerCase().contains("youtube")) {
                    mWebView.loadUrl("http://www.google.com");
                    download = false;
                    return true;
                }
                if (download) {
                    download = false;
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (url.toUpperCase().contains(".MP4") || url.toUpperCase().contains(".3GP") ||
                            url.toUpperCase().contains(".PDF") || url.toUpperCase().contains(".APK") ||
                            url.toUpperCase().contains(".MP3") || url.toUpperCase().contains(".APE") ||
                            url.toUpperCase().contains(".AVI") || url.toUpperCase().contains(".WMV") ||
                            url.toUpperCase().contains(".WAV") || url.toUpperCase().contains(".ASF") ||
                            url.toUpperCase().contains(".MPG") || url.toUpperCase().contains(".AMR") ||
                            url.toUpperCase().contains(".OGG") || url.toUpperCase().contains(".OGA") ||
                            url.toUpperCase().contains(".OGV") || url.toUpperCase().contains(".WMA") ||
                            url.toUpperCase().contains(".DOC") || url.toUpperCase().contains(".PPT") ||
                            url.toUpperCase().contains(".PPS") || url.toUpperCase().contains(".PPX") ||
                            url.toUpperCase().contains(".XLS") || url.toUpperCase().contains(".CHM") ||
                            url.toUpperCase().contains(".TXT") || url.toUpperCase().contains(".ZIP") ||
                            url.toUpperCase().contains(".RAR") || url.toUpperCase().contains(".MKV") ||
                            url.toUpperCase().contains(".SWF") || url.toUpperCase().contains(".FLV") ||
                            url.toUpperCase().contains(".PCS") || url.toUpperCase().contains(".MOV")) {
                        counter++;
                        // Only the first match since the last reset launches the activity.
                        if (counter == 1) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // Every match is tagged with the video MIME type, documents and
                                // archives included, and the explicit class name picks the
                                // receiving activity.
                                i.setDataAndType(Uri.parse(url), "video/*");
                                // When the package name read in onCreateView matches the current
                                // one, the activity is addressed inside this app's package;
                                // otherwise it is addressed inside another fixed package.
                                if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                                    i.setClassName(getActivity().getPackageName(), "com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity");
                                } else {
                                    i.setClassName("com.appspool.allvideodownloader", "com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity");
                                }
                                startActivity(i);
                                // Lets the next intercepted request pass through once, and leaves
                                // counter ready for the next match.
                                download = true;
                                counter = 0;
                            } catch (Exception e) {
                                // If no activity can take the intent, startActivity throws and the
                                // failure is only logged; the navigation is still consumed below.
                                e.printStackTrace();
                            }
                        }
                        return true;
                    } else {
                        action.setTag("stop");
                        action.setImageResource(R.drawable.ic_close_black_24dp);
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (download) {
                    download = false;
                    super.onLoadResource(view, url);
                } else {
                    if (url.toUpperCase().contains(".MP4") && !url.toUpperCase().endsWith(".ANI") &&
                            !url.toUpperCase().endsWith(".BMP") && !url.toUpperCase().endsWith(".CAL") &&
                            !url.toUpperCase().endsWith(".FAX") && !url.toUpperCase().endsWith(".GIF") &&
                            !url.toUpperCase().endsWith(".IMG") && !url.toUpperCase().endsWith(".JBG") &&
                            !url.toUpperCase().endsWith(".JPE") && !url.toUpperCase().endsWith(".JPEG") &&
                            !url.toUpperCase().endsWith(".JPG") && !url.toUpperCase().endsWith(".MAC") &&
                            !url.toUpperCase().endsWith(".PBM") && !url.toUpperCase().endsWith(".PCD") &&
                            !url.toUpperCase().endsWith(".PCX") && !url.toUpperCase().endsWith(".PCT") &&
                            !url.toUpperCase().endsWith(".PGM") && !url.toUpperCase().endsWith(".PNG") &&
                            !url.toUpperCase().endsWith(".PPM") && !url.toUpperCase().endsWith(".PSD") &&
                            !url.toUpperCase().endsWith(".RAS") && !url.toUpperCase().endsWith(".TGA") &&
                            !url.toUpperCase().endsWith(".TIFF") && !url.toUpperCase().endsWith(".WMF")) {
                        counter++;
                        if (counter == 1) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.parse(url), "video/*");
                                if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                                    i.setClassName(getActivity().getPackageName(), "com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity");
                                } else {
                                    i.setClassName("com.appspool.allvideodownloader", "com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity");
                                }
                                startActivity(i);
                                download = true;
                                counter = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        action.setTag("stop");
                        action.setImageResource(R.drawable.ic_close_black_24dp);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages that finish on a "youtube" address are redirected here as well, which also
                // catches loads started by loadUrl. Otherwise the URL bar shows the final address
                // and the button returns to reload.
                if (mWebView.getUrl().toLowerCase().contains("youtube")) {
                    mWebView.loadUrl("http://www.google.com");
                    return;
                }
                BrowserFragment.this.url.setText(mWebView.getUrl());
                BrowserFragment.this.action.setTag("reload");
                BrowserFragment.this.action.setImageResource(R.drawable.ic_refresh_black_24dp);
            }
        });

        // Loads the normalized home address that checkUrl placed in the URL bar.
        mWebView.loadUrl(url.getText().toString());

        return view;
    }

    /**
     * Above HONEYCOMB the WebView is paused and resumed along with the fragment; on older versions
     * it is pointed at the fixed home URL instead, and onResume does nothing.
     */
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            mWebView.onPause();
        else
            mWebView.loadUrl("http://www.google.com");
    }

    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            mWebView.onResume();
    }

    public void go(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, using the fragment's root view token, before loading.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        Log.d("URL",url.getText().toString());
        // checkUrl rewrites the bar as a side effect, so the address saved on the next line is the
        // normalized one, not what the user typed.
        mWebView.loadUrl(checkUrl(url.getText().toString()));
        previosUrl = url.getText().toString();
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);
    }

    public void refreshOrStop(){
        // The tag picks the action: "reload" restarts the current page and "stop" cancels loading,
        // and each flips the tag and icon to the other state. Any other tag does nothing.
        if(action.getTag().equals("reload")){
            mWebView.reload();
            action.setTag("stop");
            action.setImageResource(R.drawable.ic_close_black_24dp);
        }else
        if(action.getTag().equals("stop")){
            mWebView.stopLoading();
            action.setTag("reload");
            action.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
    }

    private String checkUrl(String s){
        Log.i("URL START - " , s);
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);
        if(!s.toLowerCase().contains("http://") && !s.toLowerCase().contains("https://")
                && !s.toLowerCase().contains("http://www.google.com")){
            if (s.toLowerCase().contains("www.")){
                s = "http://"+s;
            }else{
                s =  "http://www.google.com/search?q=" + Uri.encode(s);
            }
            if(s.toLowerCase().contains("youtube")){
                s = "http://www.google.com";
            }
        }
        url.setText(s);
        Log.i("URL END - " , s);
        return s;
    }
}
