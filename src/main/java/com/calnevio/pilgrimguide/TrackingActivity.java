/*
 * Shows a fixed help page in a WebView under the colour theme saved in preferences. onCreate
 * applies the theme first, then inflates the layout and builds the page as an HTML string. It
 * hands that string to setWebViewDefaults, which chooses between fetching a URL and rendering the
 * string as inline data. The choice depends on the first ten characters of the string.
 */
package com.calnevio.pilgrimguide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calnevio.pilgrimguide.Utils.Utility;

/**
 * Holds no state beyond its two fields; the page content is fixed, so nothing is fetched or saved
 * apart from the theme value.
 */
public class TrackingActivity extends AppCompatActivity {
    /**
     * Found in onCreate after setContentView; setWebViewDefaults reads it, so it must be assigned
     * before that call.
     */
    WebView wv;
    Utility utility;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A stored value of "no" is replaced by "Green" and saved, so later launches take the
        // Green branch; any value other than no, Green or Blue leaves the theme declared for the
        // activity.
        utility=new Utility(this);
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme","Green");
            setTheme(R.style.AppTheme);
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
                setTheme(R.style.AppTheme);
            } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
                setTheme(R.style.AppThemeBlue);

            }
        }
        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the old theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        wv = (WebView) findViewById(R.id.wvProfile);

        // The body text is written as Unicode escapes and the head declares utf-8; the contact
        // lines use tel:, mailto: and skype: links, which the WebView receives as ordinary
        // anchors.
        String html="<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <title>Profile</title>\n" +
                "</head>\n" +
                "<body class=\"o-page\">\n" +
                "<div class=\"text-center text-info\">\n" +
                "    \u09b8\u09ae\u09cd\u09ae\u09be\u09a8\u09bf\u09a4 \u09ac\u09cd\u09af\u09be\u09ac\u09b9\u09be\u09b0\u0995\u09be\u09b0\u09c0 ,\n" +
                "\n" +
                "    <h4>\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6\u09c0 \u09b9\u099c\u09af\u09be\u09a4\u09cd\u09b0\u09c0 ?</h4>\n" +
                "    \u098f\u0987 \u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u0985\u09cd\u09af\u09be\u09aa\u09cd\u09b2\u09bf\u0995\u09c7\u09b6\u09a8\u09c7\u09b0 \u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6\u09c0 \u09b9\u099c\u09af\u09be\u09a4\u09cd\u09b0\u09c0 \u09b8\u09ae\u09cd\u09aa\u09b0\u09cd\u0995\u09bf\u09a4 \u09ab\u09c0\u099a\u09be\u09b0 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09a4\u09c7 \u09b9\u099c\u09c7\u09b0 \u09aa\u09cd\u09b0\u09be\u0995\u09cd\u200c-\u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8\u09c7\u09b0 \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u0982 \u09ac\u09cd\u09af\u09be\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964\n" +
                "\n" +
                "    <h4>\u09aa\u09cd\u09b0\u09be\u0995\u09cd\u200c-\u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8\u09c7\u09b0 \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u0982 \u0995\u09bf?</h4>\n" +
                "    \u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09bf \u09b9\u099c\u09af\u09be\u09a4\u09cd\u09b0\u09be\u09b0 \u0986\u09ac\u09c7\u09a6\u09a8\u0995\u09c7 \u0986\u09b2\u09be\u09a6\u09be\u09ad\u09be\u09ac\u09c7 \u09b8\u09a8\u09be\u0995\u09cd\u09a4 \u0995\u09b0\u09c7 \u09a6\u09be\u09aa\u09cd\u09a4\u09b0\u09bf\u09a4 \u0995\u09be\u099c\u09c7\u09b0 \u09b8\u09c1\u09ac\u09bf\u09a7\u09be\u09b0\u09cd\u09a4\u09c7 \u098f\u0995\u099f\u09bf \u09a8\u09ae\u09cd\u09ac\u09b0 \u09b8\u09bf\u09b8\u09cd\u099f\u09c7\u09ae \u09b9\u09a4\u09c7 \u09a6\u09c7\u09df\u09be \u09b9\u09df, \u09af\u09be\n" +
                "    \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a8\u09be\u09ae\u09c7 \u09aa\u09b0\u09bf\u099a\u09bf\u09a4\u0964 \u0986\u09aa\u09a8\u09bf \u0986\u09aa\u09a8\u09be\u09b0 \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u09ae\u09cd\u09ac\u09b0\u099f\u09bf \u09a8\u09be \u099c\u09be\u09a8\u09b2\u09c7, \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09af\u09c7 \u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u09b8\u09cd\u09a5\u09be\u09a8 \u09b9\u09a4\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 \u0986\u09ac\u09c7\u09a6\u09a8\n" +
                "    \u0995\u09b0\u09c7\u099b\u09c7\u09a8, \u09a4\u09be\u09a6\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c7 \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u09ae\u09cd\u09ac\u09b0\u099f\u09bf \u099c\u09c7\u09a8\u09c7 \u09a8\u09c7\u09ac\u09c7\u09a8\u0964 \u09aa\u09cd\u09b0\u09be\u0995-\u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8\u09c7\u09b0 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09ad\u09be\u0989\u099a\u09be\u09b0, \u09aa\u09cd\u09b0\u09be\u0995-\u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u09b8\u09a8\u09a6,\n" +
                "    \u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8\u09c7\u09b0 \u09ad\u09be\u0989\u099a\u09be\u09b0 \u09ac\u09be \u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u09b8\u09a8\u09a6\u09c7\u0993 \u099f\u09cd\u09b0\u09cd\u09af\u09be\u0995\u09bf\u0982 \u09a8\u09ae\u09cd\u09ac\u09b0\u099f\u09bf \u09aa\u09be\u09ac\u09c7\u09a8\u0964\n" +
                "\n" +
                "    <h5>\u0986\u09b0\u09cb \u09a4\u09a5\u09cd\u09af \u099c\u09be\u09a8\u09a4\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8:</h5>\n" +
                "    \u09b9\u099c \u09a4\u09a5\u09cd\u09af \u09b8\u09c7\u09ac\u09be \u0995\u09c7\u09a8\u09cd\u09a6\u09cd\u09b0\u09c7\u09b0 \u09ab\u09cb\u09a8 \u09a8\u0982: <a href=\"tel:+8800000000000\">+8800000000000</a><br/>\n" +
                "    \u0987\u09ae\u09c7\u0987\u09b2 \u0986\u09a1\u09cd\u09b0\u09c7\u09b8 : <a href=\"mailto:helpdesk@support.example\">helpdesk@support.example</a><br/>\n" +
                "    \u09b8\u09cd\u0995\u09be\u0987\u09aa : <a href=\"skype:helpdesk.user?chat\">Chat with Help Desk</a>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>";

        // The string starts with "<html>\n", which is longer than ten characters and has no http
        // scheme, so it takes the last branch and is rendered as data.
        setWebViewDefaults(html);

    }

    /**
     * Despite the parameter name, the argument may be either a full web address or a whole HTML
     * document. JavaScript is switched on before loading, so scripts in either kind of content can
     * run.
     */
    private void setWebViewDefaults(String url) {
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Concatenating onto "" turns a null argument into the text "null" (length 4), so the
        // length check below never sees null and the page simply shows that word.
        String generatedHtml = "";
        generatedHtml += url;
        // This test must come first: substring(0, 10) on a shorter string would throw
        // StringIndexOutOfBoundsException.
        if (generatedHtml.length() < 10) {
            // The asset base URL makes relative links and images in the HTML resolve inside the
            // app's pilgrimguide asset folder.
            wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", generatedHtml, "text/html", "UTF-8", "");
        } else if (generatedHtml.substring(0, 10).contains("http://") || generatedHtml.substring(0, 10).contains("https://")) {
            wv.loadUrl(generatedHtml);
        } else {
            wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", generatedHtml, "text/html", "UTF-8", "");
        }
    }
}
