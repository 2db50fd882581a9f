/*
 * Searches for Stack Overflow answers by driving the browser WebView and reading results back
 * through HtmlBridge. A query loads a Google results page, injected scripts report up to ten
 * result links, and those links are then loaded one by one. On each result page, scripts read the
 * accepted-answer marker and/or the vote count, as the two checkboxes choose. When the chosen
 * check passes, the page's post text is fetched, reformatted and added to the answer list, which
 * is shown as one HTML page in answerView. answers, answerUrls, currentIndex and answerFound are
 * shared between the bridge thread and the UI thread, and search resets most of them before each
 * run.
 */
package com.garratix.answersearch;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    WebView browser, answerView;
    ProgressBar progressBar;
    CheckBox correctCheckBox, voteCheckBox;
    AlertDialog.Builder dialogBuilder;
    InterstitialAd interstitialAd;

    /**
     * Answer HTML in the order found. The list is synchronized because bridge callbacks run on a
     * WebView background thread while UI-thread code also reads it.
     */
    List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Result links collected from the search page, in result order; currentIndex points into this
     * list.
     */
    List<String> answerUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Position in answerUrls of the page now loaded in browser. search sets it to 0 and only the
     * nextpage handler advances it.
     */
    volatile int currentIndex = 0;
    /**
     * Set once the current page has stored an answer, so later counter or answerstatus replies for
     * that page don't request the post text again. It is cleared when the next link loads.
     */
    volatile boolean answerFound = false;

    /**
     * Returns the first run of consecutive digits, or "" for null, empty or digit-free input. For
     * example, "/questions/12345/x7" gives "12345" and "a1b22" gives "1". Links are kept only when
     * this run is longer than four characters.
     */
    public static String extractDigits(String in) {
        if (in == null || in.isEmpty())
            return "";

        StringBuilder out = new StringBuilder("");
        boolean found = false;
        for (char c : in.toCharArray()) {
            if (Character.isDigit(c)) {
                out.append(c);
                found = true;
            } else if (found) {
                // If we already found a digit before and this char is not a digit, stop.
                break;
            }
        }

        return out.toString();
    }

    /**
     * Requests one interstitial; search shows it only after isLoaded reports true.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features can't be requested once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        // One dialog is reused for every SSL error; the isShowing check below keeps an open dialog
        // from being reconfigured.
        final AlertDialog dialog = dialogBuilder.create();
        progressBar = findViewById(R.id.progressBar1);
        AdView mAdView = findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        browser = findViewById(R.id.browser);
        answerView = findViewById(R.id.answer);
        correctCheckBox = findViewById(R.id.correct);
        voteCheckBox = findViewById(R.id.vote);
        // Exposes the bridge to pages as window.HTMLOUT; every injected script reports back
        // through showHTML.
        browser.addJavascriptInterface(
                new HtmlBridge(getApplicationContext()), "HTMLOUT");
        browser.getSettings().setLoadsImagesAutomatically(true);
        // Needed for the injected javascript: URLs to run.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);

        // The class names queried by the scripts below are looked up in whatever markup the sites
        // serve for this agent string.
        browser
                .getSettings()
                .setUserAgentString(
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64; WebView/3.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.79 Safari/537.36 Edge/14.14393");
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);

        // onPageFinished dispatches on the URL. A Google page gets the link-collecting scripts;
        // any other page is treated as a result page and gets the answer checks.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            @JavascriptInterface
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url
                        .equalsIgnoreCase("https://www.google.co.in/search?q=stackoverflow%20androd%20intent&cad=h")) {
                }

                if (url.contains("https://www.google.co.in")) {


                    Log.e("CONTAIN", ""+url);
                    Log.e("CONTAIN NW", ""+url);

                    // Collect the links of the first ten search results
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.e("CONTAIN NW", "SCRIPT");
                            // Each script reports one link as 'loadsuburl'+href. If result n is
                            // missing, the lookup throws inside the page and nothing is reported,
                            // so fewer links are collected.
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[0].getElementsByTagName('a')[0].href);");//1
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[1].getElementsByTagName('a')[0].href);");//2
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[2].getElementsByTagName('a')[0].href);");//3
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[3].getElementsByTagName('a')[0].href);");//4
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[4].getElementsByTagName('a')[0].href);");//5
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[5].getElementsByTagName('a')[0].href);");//6
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[6].getElementsByTagName('a')[0].href);");//7
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[7].getElementsByTagName('a')[0].href);");//8
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburl'+document.getElementsByClassName('rc')[8].getElementsByTagName('a')[0].href);");//9
                            // The tenth script is tagged 'loadsuburllast' and guards its index, so
                            // it always reports, even with an empty href. It is sent last, and its
                            // reply starts loading the collected links.
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('loadsuburllast'+(document.getElementsByClassName('rc').length>9?document.getElementsByClassName('rc')[9].getElementsByTagName('a')[0].href:''));");//10

                        }
                    });

                }else{

                    Log.e("NOT CONTAIN", ""+url);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // With both boxes checked, both values are requested and either one
                            // can trigger the post-text request. With one box checked, only that
                            // value is requested. With neither checked, it falls back to accepted
                            // status.
                            if(correctCheckBox.isChecked() && voteCheckBox.isChecked()) {
                                // Reports 'answerstatus:' plus the marker's innerHTML; a page
                                // without the marker throws in the script and reports nothing.
                                browser.loadUrl("javascript:window.HTMLOUT.showHTML('answerstatus:'+document.getElementsByClassName('vote-accepted-on load-accepted-answer-date')[0].innerHTML);");
                                // Reads index 1 of 'vote-count-post', the same position later read
                                // from 'post-text'.
                                browser.loadUrl("javascript:window.HTMLOUT.showHTML('counter:'+document.getElementsByClassName('vote-count-post')[1].innerHTML);");
                            }else if(correctCheckBox.isChecked()){
                                browser.loadUrl("javascript:window.HTMLOUT.showHTML('answerstatus:'+document.getElementsByClassName('vote-accepted-on load-accepted-answer-date')[0].innerHTML);");
                            }else if(voteCheckBox.isChecked()){
                                browser.loadUrl("javascript:window.HTMLOUT.showHTML('counter:'+document.getElementsByClassName('vote-count-post')[1].innerHTML);");
                            }else{
                                browser.loadUrl("javascript:window.HTMLOUT.showHTML('answerstatus:'+document.getElementsByClassName('vote-accepted-on load-accepted-answer-date')[0].innerHTML);");
                            }

                        }

                    });
                    // The next link loads once the page has answered these scripts
                    browser.loadUrl("javascript:window.HTMLOUT.showHTML('pageread');");
                }
            }

            // Builds a message from the primary error type and shows it in the shared dialog. OK
            // calls handler.proceed to continue the load, and Cancel calls handler.cancel to stop
            // it.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                String message = "SSL Certificate error.";
                // Error types not listed keep the generic text.
                switch (error.getPrimaryError())
                {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message+=" Do you want to continue anyway?";

                Log.e("SSL Error", ""+message);

                if (!dialog.isShowing())
                {
                    dialog.setTitle("SSL Certificate Error");
                    dialog.setMessage(message);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            handler.proceed();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            handler.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // The interstitial is set up here but requested only by loadAd at the end of onCreate.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullbanner_ad_unit_id));
        Log.e("IN CRATE", "CRATE");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("IN LOAD", "LOADER");
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
        loadAd();

    }

    // Receives values from the page scripts, each tagged with a prefix
    public class HtmlBridge {
        private Context context;

        HtmlBridge(Context context) {
            this.context = context;
        }

        /**
         * Single entry point for every page script; the string's prefix picks the step. It runs on
         * a WebView background thread, so each step that touches views or loads URLs hops to the
         * UI thread. 'loadsuburllast' must be tested before 'loadsuburl', because the shorter
         * prefix also matches it.
         */
        @JavascriptInterface
        public void showHTML(String html) {
            Log.e("HTMLLLL lll", "" + html);
            if(html.startsWith("loadsuburllast")){
                // The tag is stripped and the link kept only if its first digit run is over four
                // long. For example, '.../questions/4567890/...' passes, while an empty href is
                // dropped.
                if(extractDigits(html.replace("loadsuburllast", "")).length()>4){
                    answerUrls.add(html.replace("loadsuburllast", ""));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the walk at currentIndex, which is 0 after search. If no link was
                        // kept, nothing loads and the progress bar is hidden.
                        if(currentIndex < answerUrls.size()){
                            browser.loadUrl(answerUrls.get(currentIndex));
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }else if(html.startsWith("pageread")){
                // Queued behind any answer text that this page's callbacks asked for, so it is read before the next link loads
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('nextpage');");
                    }
                });
            }else if(html.startsWith("nextpage")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advances to the next link and clears answerFound so that page may add
                        // its own answer. Past the last link, no further page loads.
                        currentIndex = currentIndex + 1;
                        if(currentIndex < answerUrls.size()){
                            answerFound = false;
                            Log.e("FLAG", ""+answerFound);
                            browser.loadUrl(answerUrls.get(currentIndex));
                        }else{
                            for (int i = 0; i<answers.size(); i++){

                            }
                        }
                    }
                });
            }else if(html.startsWith("loadsuburl")){
                // Same digit-run filter as the last link, applied after stripping the tag.
                if(extractDigits(html.replace("loadsuburl", "")).length()>4){
                    answerUrls.add(html.replace("loadsuburl", ""));
                }

            }else if (html.startsWith("counter")){
                // "counter:12" splits into ["counter","12"], and a count above zero requests the
                // post text unless this page already gave one. Integer.parseInt throws
                // NumberFormatException on non-numeric text, which ends this call without a
                // request.
                String currentVal[] = html.split(":");
                if(currentVal.length>1){
                    if(Integer.parseInt(currentVal[1])>0){
                        Log.e("VALUE GRATER", currentVal[1]);
                        Log.e("VALUE GRATER FLAG", ""+answerFound);
                        if (!answerFound) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Sends back the innerHTML of post-text index 1, tagged
                                    // 'post-text:'.
                                    String content = "javascript:window.HTMLOUT.showHTML('post-text:'+"
                                            + "document.getElementsByClassName('post-text')[1].innerHTML);";


                                    browser.loadUrl(content);
                                }

                            });
                        }
                    }}
            }else if (html.startsWith("answerstatus")) {
                // Only the text between the first and second colon is compared, ignoring case,
                // with 'accepted'.
                String currentVal[] = html.split(":");
                if (currentVal.length>1){
                    if(currentVal[1].equalsIgnoreCase("accepted")) {
                        if (!answerFound) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    String content = "javascript:window.HTMLOUT.showHTML('post-text:'+"
                                            + "document.getElementsByClassName('post-text')[1].innerHTML);";


                                    browser.loadUrl(content);
                                }

                            });
                        }
                    }
                }
            }else  if (html.startsWith("post-text")) {
                // A reply whose untagged text is already stored is ignored entirely, and
                // answerFound stays as it was.
                if (answers.contains(html.replace("post-text:", ""))) {
                } else {
                    answerFound = true;
                    // Code blocks with this class and an empty style get a grey background. Then a
                    // line break is added after each ';' and around braces that lie outside tags.
                    // The lookbehind skips ';' closing entities such as '&amp;', and the lookahead
                    // skips characters inside a tag. For example, "a;b{c}" becomes
                    // "a;<br>b<br>{<br>c}<br>".
                    if (html.contains("class=\"lang-java prettyprint prettyprinted\" style=\"\"")) {

                        String answer = html.replace("class=\"lang-java prettyprint prettyprinted\" style=\"\"", "class=\"lang-java prettyprint prettyprinted\" style=\"background: lightgrey;\"");
                        if (answer.contains(";")) {
                            answer = answer.replaceAll("(?<!&#?\\w{1,8});(?![^<>]*>)", ";<br>");
                        }
                        if (answer.contains("{")) {
                            answer = answer.replaceAll("\\{(?![^<>]*>)", "<br>{<br>");
                        }
                        if (answer.contains("}")) {
                            answer = answer.replaceAll("\\}(?![^<>]*>)", "}<br>");
                        }

                        // Every whitespace run, newlines included, collapses to one space, so only
                        // the inserted <br> tags break lines.
                        html =  answer.replaceAll("\\s+", " ")
                                .trim();
                    }

                    // Same reformatting for 'default' blocks, which are also relabelled with the
                    // lang-java class so both kinds render alike.
                    if (html.contains("class=\"default prettyprint prettyprinted\" style=\"\"")) {
                        String answer = html.replace("class=\"default prettyprint prettyprinted\" style=\"\"", "class=\"lang-java prettyprint prettyprinted\" style=\"background: lightgrey;\"");
                        if (answer.contains(";")) {
                            answer = answer.replaceAll("(?<!&#?\\w{1,8});(?![^<>]*>)", ";<br>");
                        }
                        if (answer.contains("{")) {
                            answer = answer.replaceAll("\\{(?![^<>]*>)", "<br>{<br>");
                        }
                        if (answer.contains("}")) {
                            answer = answer.replaceAll("\\}(?![^<>]*>)", "}<br>");
                        }
                        html =  answer.replaceAll("\\s+", " ")
                                .trim();
                    }
                    // Checked again because reformatting may have changed the text tested above.
                    if (!answers.contains(html.replace("post-text:", ""))) {
                        answers.add(html.replace("post-text:", ""));

                    } else {
                        Log.e("ALREADY ADD", "ALREADY ADDED");
                    }

                    // The whole list is re-rendered each time, numbered from 1, so answerView
                    // shows every answer found so far.
                    String out = "<html>"+"<body>";
                    for (int i = 0; i<answers.size(); i++){
                        out = out + "<h3>Answer "+(i+1)+"</h3>"+answers.get(i)+"<br><br><br><br>";
                    }
                    final String dataInHtml = out+"</body>"+"</html>";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerView.loadUrl("about:blank");
                            System.out.println("IN NEW STRING" + dataInHtml);
                            answerView.loadData(dataInHtml, "text/html; charset=utf-8", "UTF-8");
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

            }

        }

    }

    /**
     * Shows the interstitial if one is loaded. For any query other than an exact empty string, it
     * clears the answers and links, resets currentIndex and loads the search; onPageFinished and
     * the bridge carry on from there.
     */
    public void search(View view) {
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        final EditText searchField = findViewById(R.id.search);
        if(searchField.getText().toString().equalsIgnoreCase("")){
            searchField.setError("Please Enter Search Value");
        }else{
            progressBar.setVisibility(View.VISIBLE);

            answers.clear();
            answerUrls.clear();
            currentIndex = 0;


            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    browser.loadUrl("about:blank");
                    answerView.loadUrl("about:blank");
                    // Only the user's text goes through Uri.encode; the fixed "stackoverflow "
                    // prefix is passed as written.
                    browser.loadUrl("https://www.google.co.in/search?q=stackoverflow "+Uri.encode(searchField.getText().toString()));
                }
            });

        }}}
