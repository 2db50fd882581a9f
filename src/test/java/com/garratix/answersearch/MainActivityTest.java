/*
 * Drives MainActivity's search flow under Robolectric without any network. setUp reads the real
 * browser view's WebViewClient and its HTMLOUT bridge, then replaces the view with one that only
 * records loadUrl calls in loaded. Each test acts as the web page: it calls the bridge's showHTML
 * with the prefixed strings a page script would send, or calls onPageFinished on the client. It
 * then checks the URLs and javascript: scripts the activity queued, its answer lists, the progress
 * bar and the HTML given to the answer view.
 */
package com.garratix.answersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The trailing space belongs to the expected prefix: the encoded query follows it directly in
     * the search assertion.
     */
    private static final String SEARCH_PAGE = "https://www.google.co.in/search?q=stackoverflow ";
    /**
     * Question-page URLs that the tests feed through the bridge as search results.
     */
    private static final String FIRST = "https://stackoverflow.com/questions/12345678/first";
    private static final String SECOND = "https://stackoverflow.com/questions/23456789/second";

    private MainActivity activity;
    private WebViewClient client;
    /**
     * This is the very object the activity registered, so calling showHTML on it changes the
     * activity's own state.
     */
    private MainActivity.HtmlBridge page;
    // Every URL and script that the activity asks its browser view to load, in order
    private final List<String> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        // The order matters: the client and the bridge must be read from the original view before
        // the field is replaced.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        client = shadowOf(activity.browser).getWebViewClient();
        page = (MainActivity.HtmlBridge) shadowOf(activity.browser).getJavascriptInterface("HTMLOUT");
        // The replacement is not in the layout and has no client, so nothing really loads. Tests
        // call the saved client themselves, passing this view.
        activity.browser = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
    }

    /**
     * Only plain Buttons are clicked. CheckBox is a CompoundButton, which extends Button, so a
     * check box whose text matched would otherwise be toggled.
     */
    private void search(String query) {
        ((EditText) activity.findViewById(R.id.search)).setText(query);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
        // every matching button gets clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.search),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && !(view instanceof CompoundButton)) {
                view.performClick();
            }
        }
    }

    private String answerShown() {
        // The HTML most recently passed to loadData on the answer view.
        return shadowOf(activity.answerView).getLastLoadData().data;
    }

    @Test
    public void emptySearchAsksForAValueAndLoadsNothing() {
        search("");
        assertEquals("Please Enter Search Value",
                ((EditText) activity.findViewById(R.id.search)).getError().toString());
        assertTrue(loaded.isEmpty());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void searchLoadsTheSearchPageAndForgetsTheLastSearch() {
        // Leaves one stored link and one answer from an earlier search, so the test can check that
        // a new search clears them.
        page.showHTML("loadsuburl" + FIRST);
        page.showHTML("post-text:<p>Old</p>");

        search("C# & C++ intent");
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The view is blanked first, then the query is percent-encoded: '#' becomes %23, space
        // %20, '&' %26 and '+' %2B.
        assertEquals(Arrays.asList("about:blank", SEARCH_PAGE + "C%23%20%26%20C%2B%2B%20intent"), loaded);
        assertEquals("about:blank", shadowOf(activity.answerView).getLastLoadedUrl());
        assertTrue(activity.answers.isEmpty());
        assertTrue(activity.answerUrls.isEmpty());
    }

    @Test
    public void searchPageHandsOverItsQuestionLinksAndTheFirstLoads() {
        search("intent");
        loaded.clear();
        // A finished search page queues ten scripts, one for each block of class 'rc' at indexes 0
        // to 9; only the tenth (i = 9) reports with the loadsuburllast prefix.
        client.onPageFinished(activity.browser, SEARCH_PAGE + "intent");
        assertEquals(10, loaded.size());
        for (int i = 0; i < 10; i++) {
            assertTrue(loaded.get(i).contains("showHTML('loadsuburl" + (i == 9 ? "last" : "") + "'+"));
            assertTrue(loaded.get(i).contains("getElementsByClassName('rc')[" + i + "]"));
        }

        loaded.clear();
        page.showHTML("loadsuburl" + FIRST);
        // The tags link is not kept, as the next assertion shows.
        page.showHTML("loadsuburlhttps://stackoverflow.com/tags/1234");
        page.showHTML("loadsuburl" + SECOND);
        assertEquals(Arrays.asList(FIRST, SECOND), activity.answerUrls);
        page.showHTML("loadsuburllasthttps://stackoverflow.com/questions/34567890/last");
        // Nothing loads until the last link arrives, and then only the first stored link loads,
        // even though the last link is stored as well, making three.
        assertEquals(Arrays.asList(FIRST), loaded);
        assertEquals(3, activity.answerUrls.size());
    }

    @Test
    public void fewerResultsStillLoadTheFirstLinkOrEndTheSearch() {
        search("intent");
        loaded.clear();
        // A last report with no URL and no earlier links ends the search: nothing loads and the
        // progress bar is hidden.
        page.showHTML("loadsuburllast");
        assertTrue(loaded.isEmpty());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A last report that carries a URL loads it even when no earlier links came in.
        page.showHTML("loadsuburllast" + FIRST);
        assertEquals(Arrays.asList(FIRST), loaded);
    }

    @Test
    public void answerPageRunsTheScriptsTheCheckBoxesAskForThenTheNextLinkLoads() {
        page.showHTML("loadsuburl" + FIRST);
        page.showHTML("loadsuburl" + SECOND);
        // The answer-status script is queued unless only the vote box is checked, the counter
        // script is queued only when the vote box is checked, and pageread always comes last.
        assertPageScripts(false, false, "answerstatus:", "pageread");
        assertPageScripts(true, false, "answerstatus:", "pageread");
        assertPageScripts(false, true, "counter:", "pageread");
        assertPageScripts(true, true, "answerstatus:", "counter:", "pageread");
    }

    @Test
    public void nextLinkLoadsOnlyAfterTheAnswerAskedForOnThisPageIsRead() {
        page.showHTML("loadsuburl" + FIRST);
        page.showHTML("loadsuburl" + SECOND);
        // loaded[0] and loaded[1] hold the two scripts queued with the check boxes as the layout
        // leaves them. The accepted status adds the post-text request at index 2, and pageread
        // adds a nextpage script at index 3 instead of loading SECOND.
        client.onPageFinished(activity.browser, FIRST);
        page.showHTML("answerstatus:Accepted");
        page.showHTML("pageread");
        assertFalse(loaded.contains(SECOND));
        assertTrue(loaded.get(2).contains("showHTML('post-text:'"));
        assertEquals("javascript:window.HTMLOUT.showHTML('nextpage');", loaded.get(3));

        page.showHTML("post-text:<p>Use an Intent.</p>");
        page.showHTML("nextpage");
        // SECOND loads only once the requested answer has come back and nextpage fires;
        // answerFound is reset for the new page.
        assertEquals(SECOND, loaded.get(4));
        assertFalse(activity.answerFound);
        client.onPageFinished(activity.browser, SECOND);
        page.showHTML("nextpage");
        // SECOND's two page scripts make six entries. The nextpage after it adds only one more,
        // leaving seven.
        assertEquals(7, loaded.size());
    }

    private void assertPageScripts(boolean correct, boolean vote, String... expected) {
        activity.correctCheckBox.setChecked(correct);
        activity.voteCheckBox.setChecked(vote);
        loaded.clear();
        client.onPageFinished(activity.browser, FIRST);
        assertEquals(expected.length, loaded.size());
        for (int i = 0; i < expected.length; i++) {
            String wanted = expected[i].startsWith("https:") ? expected[i]
                    : "javascript:window.HTMLOUT.showHTML('" + expected[i];
            // The actual script is the failure message, so a mismatch shows what was queued.
            assertTrue(loaded.get(i), loaded.get(i).startsWith(wanted));
        }
    }

    @Test
    public void acceptedOrVotedUpAnswersAreFetchedAndShownOnce() {
        // The request asks the page for the innerHTML of the element at index 1 of class
        // post-text.
        String askForAnswer = "javascript:window.HTMLOUT.showHTML('post-text:'+"
                + "document.getElementsByClassName('post-text')[1].innerHTML);";
        page.showHTML("answerstatus:");
        page.showHTML("answerstatus:none");
        page.showHTML("counter:0");
        // An empty status, "none" and a zero count all fetch nothing.
        assertTrue(loaded.isEmpty());
        page.showHTML("answerstatus:Accepted");
        page.showHTML("counter:7");
        // An accepted status and a positive count each queue the same request.
        assertEquals(Arrays.asList(askForAnswer, askForAnswer), loaded);

        activity.progressBar.setVisibility(View.VISIBLE);
        page.showHTML("post-text:<p>Use an Intent.</p>");
        // The repeated answer is stored only once, so two answers remain, and the arrival of an
        // answer hides the progress bar.
        page.showHTML("post-text:<p>Use an Intent.</p>");
        page.showHTML("post-text:<pre class=\"lang-java prettyprint prettyprinted\" style=\"\"><code>"
                + "if (ok) { List&lt;String&gt; list; }</code></pre>");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(2, activity.answers.size());
        // The answers are numbered in h3 headings, and each is followed by four br tags. In code
        // blocks the style becomes a light grey background, '{' turns into "<br>{<br>", and ';'
        // and '}' each gain a trailing <br>.
        assertEquals("<html><body><h3>Answer 1</h3><p>Use an Intent.</p><br><br><br><br>"
                + "<h3>Answer 2</h3><pre class=\"lang-java prettyprint prettyprinted\" "
                + "style=\"background: lightgrey;\"><code>if (ok) <br>{<br> List&lt;String&gt; list;<br> }<br>"
                + "</code></pre>"
                + "<br><br><br><br></body></html>", answerShown());

        loaded.clear();
        // Once an answer has been found on this page, further counters queue nothing.
        page.showHTML("counter:3");
        assertTrue("an answer was found on this page already", loaded.isEmpty());
    }

    @Test
    public void sslErrorAsksWhetherToGoOn() {
        // The handler only records the choice, so the test can see which one the dialog passed on.
        Handler handler = new Handler();
        SslCertificate certificate = new SslCertificate("site", "authority", "today", "tomorrow");
        client.onReceivedSslError(activity.browser, handler, new SslError(SslError.SSL_EXPIRED, certificate));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The certificate has expired. Do you want to continue anyway?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal after a button click is posted to the main looper, so pending
        // tasks must run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed", handler.answer);
        assertFalse(dialog.isShowing());

        handler = new Handler();
        // Any error other than an expired certificate gets the generic certificate message.
        client.onReceivedSslError(activity.browser, handler, new SslError(SslError.SSL_INVALID, certificate));
        assertEquals("SSL Certificate error. Do you want to continue anyway?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", handler.answer);
    }

    private static class Handler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void extractDigitsGivesTheFirstRunOfDigits() {
        // Only the first run of digits is returned: "12345", not "123457".
        assertEquals("12345", MainActivity.extractDigits("questions/12345/x-7"));
        assertEquals("", MainActivity.extractDigits("no digits"));
        assertEquals("", MainActivity.extractDigits(""));
        // Null, empty input and input without digits all give an empty string.
        assertEquals("", MainActivity.extractDigits(null));
    }
}
