/*
 * Shows one downloaded article in a WebView, reading its row from the local database by the "id"
 * extra and closing the screen if no row is found. The page is built as an HTML string: escaped
 * title and author, then either the stored HTML body or the stored base64 images followed by the
 * escaped plain text.
 */
package com.mivavio.fishinmobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.DatabaseHelper;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class ArticleDetailViewActivity extends BaseActivity
{
    WebView webView;
    long articleId;
    /**
     * Stays empty unless the article row was found; onCreate uses that emptiness to close the
     * screen.
     */
    HashMap<String, Object> articleData = new HashMap<>();

    /**
     * Copies the first matching row into articleData, or shows a failure toast when the cursor has
     * no rows.
     */
    private void loadArticle()
    {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getDownloadedArticle(articleId);
        if (cursor != null) {

            if(cursor.moveToFirst() && cursor.getCount() > 0) {
                articleData.put("IDArticles", cursor.getInt(cursor.getColumnIndex("IDArticles")));
                articleData.put("Author", cursor.getString(cursor.getColumnIndex("Author")));
                articleData.put("Title", cursor.getString(cursor.getColumnIndex("Title")));
                articleData.put("BodyHtml", cursor.getString(cursor.getColumnIndex("BodyHtml")));
                articleData.put("BodyText", cursor.getString(cursor.getColumnIndex("BodyText")));
                articleData.put("SuggestedBodyType", cursor.getString(cursor.getColumnIndex("SuggestedBodyType")));
                articleData.put("Images_base64", cursor.getString(cursor.getColumnIndex("Images_base64")));
                articleData.put("EditTimeStamp", cursor.getInt(cursor.getColumnIndex("EditTimeStamp")));
                articleData.put("TimeStamp", cursor.getInt(cursor.getColumnIndex("EditTimeStamp")));
                articleData.put("pinned", cursor.getInt(cursor.getColumnIndex("pinned")));
                articleData.put("SequenceNumber", cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
            }
            else {
                Toast toast = Toast.makeText(this, "Failed to load article.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 5, 5);
                toast.show();
            }

            cursor.close();
        }
        db.close();
    }

    @Override
    public int getLayoutXML() {return R.layout.article_web_view; }

    @Override
    public int getMenuId() {return 1; }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.article_webview);

        Bundle extras = getIntent().getExtras();
        // JavaScript is enabled so that scripts inside a stored HTML body can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Set by ArticleCategoriesActivity.openArticleDetail under the key "id".
        articleId = extras.getLong("id");
        loadArticle();
        // loadArticle has shown "Failed to load article." when the article is not there
        if (articleData.isEmpty()) {
            finish();
            return;
        }

        // Title and author are escaped so characters such as "<" or "&" show as text instead of
        // markup.
        String htmlToDisplay = "<h3><b>" + StringEscapeUtils.escapeHtml4((String)articleData.get("Title")) + "</b></h3>";
        htmlToDisplay += "<h4><b>by: " + StringEscapeUtils.escapeHtml4((String)articleData.get("Author")) + "</b></h4>";

        // When the suggested type is "html" in any letter case, BodyHtml is inserted as markup
        // without escaping.
        if(((String)articleData.get("SuggestedBodyType")).equalsIgnoreCase("html"))
            htmlToDisplay += (String)articleData.get("BodyHtml");
        else {
            String bodyText = (String)articleData.get("BodyText");
            // Images are stored as one comma-separated string of base64 data, e.g. "A,B" yields
            // two img tags, each shown as a PNG data URI.
            String items[] = ((String)articleData.get("Images_base64")).split(",");

            for(int i = 0; i < items.length; i ++)
                htmlToDisplay += "<img style='max-width: 100%; display: block; margin: 1em 0' src=\"data:image/png;base64," + StringEscapeUtils.escapeHtml4(items[i]) + "\" alt='' >\n";

            // pre-wrap keeps the line breaks and spacing of the plain text, which HTML would
            // otherwise collapse.
            htmlToDisplay += "<div style='white-space: pre-wrap'>" + StringEscapeUtils.escapeHtml4(bodyText) + "</div>";
        }

        webView.loadDataWithBaseURL("", htmlToDisplay, "text/html", "UTF-8", "");

        // send call to pinging system
        (new AppUsagePingingSystem(this)).execute("");
    }
}
