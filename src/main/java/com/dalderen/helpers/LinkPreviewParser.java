/*
 * Builds a link preview (title, description and image URL) for a web page by fetching it with
 * Jsoup and reading its meta tags. parseLinkPreview tries Open Graph, Twitter and plain tags in a
 * fixed order, and if anything throws it falls back to the host part of the URL as the title.
 * findMetaContent does the tag lookup, and previewFirstLink finds the first URL in free text and
 * passes it on. The fetch blocks on the network, so these methods belong off the main thread.
 */
package com.dalderen.helpers;

import android.util.Log;

import com.dalderen.listeners.Patterns;
import com.dalderen.response.LinkPreviewResponse;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

import java.util.Iterator;
import java.util.regex.Matcher;

public class LinkPreviewParser {
    public static LinkPreviewResponse parseLinkPreview(String url) {
        String siteName = "";
        LinkPreviewResponse linkPreview = new LinkPreviewResponse();
        linkPreview.setSiteUrl(url);
        try {
            String[] urlParts = url.split("//");
            if (urlParts.length > 1) {
                urlParts[0] = urlParts[1].replaceAll("//", "").trim();
            }
            if (urlParts[0].contains("/")) {
                siteName = urlParts[0].substring(0, urlParts[0].indexOf("/"));
            } else {
                siteName = urlParts[0];
            }

            Connection connection = Jsoup.connect(url);
            // The timeout is 2000 ms; a slow or unreachable site throws and ends in the fallback
            // title.
            connection.timeout(2000);
            Document document = connection.get();

            String title = findMetaContent(document, "og:title");
            // The title comes from og:title, then twitter:title, then the <title> element. isBlank
            // treats an empty content value the same as a missing tag.
            if (StringUtils.isBlank(title))
                title = findMetaContent(document, "twitter:title");
            if (StringUtils.isBlank(title))
                title = document.title();
            linkPreview.setTitle(title);

            // The description tries the plain description tag, then Open Graph, then Twitter. The
            // image has no last fallback, so it can stay null.
            String description = findMetaContent(document, "description");
            if (StringUtils.isBlank(description))
                description = findMetaContent(document, "og:description");
            if (StringUtils.isBlank(description))
                description = findMetaContent(document, "twitter:description");
            linkPreview.setDescription(description);

            String imageUrl = findMetaContent(document, "og:image");
            if (StringUtils.isBlank(imageUrl))
                imageUrl = findMetaContent(document, "twitter:image");

            linkPreview.setImageUrl(imageUrl);
        } catch (Exception e) {
            Log.e("com.dalderen", "Exception occurred while parsing the link: " + e.getMessage(), e);
            // The fallback title is the host when one was parsed, otherwise the raw URL;
            // description and image stay unset.
            linkPreview.setTitle(url);
            if (!StringUtils.isBlank(siteName)) {
                linkPreview.setTitle(siteName);
            }
        }
        return linkPreview;
    }

    /**
     * Checks name attributes before property attributes and returns the content of the first
     * matching meta tag. Jsoup's attr returns an empty string, never null, when content is
     * missing, so the first match wins even when empty and the callers' isBlank checks do the
     * fallback. Null means no tag matched.
     */
    private static String findMetaContent(Document document, String propertyName) {
        Element metaTag;

        //find by name
        Iterator<Element> iterator = document.select("meta[name=" + propertyName + "]").iterator();
        while (iterator.hasNext()) {
            metaTag = iterator.next();
            String content = metaTag.attr("content");
            if (content != null) return content;
        }

        //find by property
        iterator = document.select("meta[property=" + propertyName + "]").iterator();
        while (iterator.hasNext()) {
            metaTag = iterator.next();
            String content = metaTag.attr("content");
            if (content != null) return content;
        }

        return null;
    }

    public static LinkPreviewResponse previewFirstLink(String text) {
        Matcher matcher = Patterns.URL_PATTERN.matcher(text);
        String firstUrl = "";
        // Only the first match of Patterns.URL_PATTERN is previewed. Text with no match returns
        // the empty instance without any network call.
        if (matcher.find()) {
            firstUrl = text.substring(matcher.start(), matcher.end());
        }

        if (!StringUtils.isBlank(firstUrl)) {
            return parseLinkPreview(firstUrl);
        }
        return LinkPreviewResponse.emptyInstance();
    }
}
