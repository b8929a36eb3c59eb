/*
 * Downloads the feed at the link given to the constructor and walks it once with an XmlPullParser.
 * Each item or entry start tag opens a new RssData, and the title, link and date tags that follow
 * fill it, until the next item starts.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.drasavik.community_app.android.models.data.RssData;

/**
 * Fetches a municipality's news feed, RSS 2.0 (item, pubDate), RSS 1.0 (item, dc:date) or Atom
 * (entry, link href, updated), as rows of title, link and date. Any failure yields null.
 */
public class RequestRssBasedOnGroupCode extends AsyncTask<Void, Void, List<RssData>> {

    private String mRssLink;

    public RequestRssBasedOnGroupCode(String rssLink, Context context) {
        this.mRssLink = rssLink;
    }

    @Override
    protected List<RssData> doInBackground(Void... params) {
        try {
            Request request = new Request.Builder().url(mRssLink).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response.body().string()));
            List<RssData> result = new ArrayList<>();
            RssData rssData = null;
            // Only start tags matter; text and end tags are skipped. nextText moves the parser to
            // the matching end tag, so the loop continues after that element.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Each new item goes into the list at once, and the setters below fill the object
                // already in the result. An item that lacks a tag simply never has that setter
                // called.
                if (name.equals("item") || name.equals("entry")) {
                    rssData = new RssData();
                    result.add(rssData);
                } else if (rssData == null) {
                    // channel or feed elements before the first item
                } else if (name.equals("title")) {
                    rssData.setmTitleOfRss(parser.nextText());
                } else if (name.equals("link")) {
                    // Atom puts the URL in an href attribute of an empty link element, while RSS
                    // puts it in the text. When the attribute is present, nextText is not called.
                    String href = parser.getAttributeValue(null, "href");
                    rssData.setmLinkOfRss(href != null ? href : parser.nextText());
                } else if (name.equals("pubDate") || name.equals("date") || name.equals("updated")) {
                    // A later date tag in the same item overwrites an earlier one, because each
                    // match calls the setter again.
                    rssData.setmTimeOfCreate(parser.nextText());
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
