/*
 * Serves three fixed pages from a local HTTP server and checks which tag LinkPreviewParser takes
 * for a preview's title, description and image. It also checks what the parser returns when a page
 * does not load, and that previewFirstLink reads only the first URL in a text. The server is
 * created before each test and stopped after it, so each test gets its own port.
 */
package com.dalderen.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalderen.helpers.LinkPreviewParser;
import com.dalderen.response.LinkPreviewResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A post's link preview from the linked page's og, twitter and plain tags, against local pages. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewParserTest {

    private HttpServer server;
    private String site;

    @Before
    public void servePages() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into site as host:port
        // without a scheme.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This page carries all three kinds of tag, so each preview field shows which kind wins.
        page("/og", "<title>Plain</title><meta name=\"twitter:title\" content=\"Tweet\"><meta property=\"og:title\" content=\"Open graph\">"
                + "<meta property=\"og:description\" content=\"OG text\"><meta name=\"description\" content=\"Plain text\">"
                + "<meta property=\"og:image\" content=\"http://img/og.png\"><meta name=\"twitter:image\" content=\"http://img/tw.png\">");
        page("/twitter", "<title>Plain</title><meta name=\"twitter:title\" content=\"Tweet\">"
                + "<meta name=\"twitter:description\" content=\"Tweet text\"><meta name=\"twitter:image\" content=\"http://img/tw.png\">");
        page("/plain", "<title>Just a title</title>");
        server.start();
        site = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void page(String path, String head) {
        // The page is encoded once, so the length sent in the headers matches the body written.
        byte[] html = ("<html><head>" + head + "</head><body>Page</body></html>").getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
    }

    @Test
    public void openGraphComesFirstThenTwitterThenThePageTitle() {
        LinkPreviewResponse og = LinkPreviewParser.parseLinkPreview("http://" + site + "/og");
        assertEquals("Open graph", og.getTitle());
        // The description comes from the plain description meta, chosen over og:description, while
        // title and image take the og values.
        assertEquals("Plain text", og.getDescription());
        assertEquals("http://img/og.png", og.getImageUrl());
        // The site URL is the requested URL as given.
        assertEquals("http://" + site + "/og", og.getSiteUrl());

        LinkPreviewResponse twitter = LinkPreviewParser.parseLinkPreview("http://" + site + "/twitter");
        assertEquals("Tweet", twitter.getTitle());
        assertEquals("Tweet text", twitter.getDescription());
        assertEquals("http://img/tw.png", twitter.getImageUrl());

        LinkPreviewResponse plain = LinkPreviewParser.parseLinkPreview("http://" + site + "/plain");
        assertEquals("Just a title", plain.getTitle());
        // With only a title tag the description stays null rather than empty.
        assertNull(plain.getDescription());
    }

    @Test
    public void aPageThatDoesNotLoadIsTitledWithItsSiteAndOnlyTheFirstLinkIsRead() {
        // No context serves this path, so the server answers 404 and the title falls back to the
        // host and port.
        LinkPreviewResponse missing = LinkPreviewParser.parseLinkPreview("http://" + site + "/gone/page");
        assertEquals(site, missing.getTitle());
        assertNull(missing.getDescription());

        LinkPreviewResponse first = LinkPreviewParser.previewFirstLink("See http://" + site + "/plain and http://" + site + "/og");
        assertEquals("Just a title", first.getTitle());
        // Text without any URL gives the empty instance, not null.
        assertTrue(LinkPreviewParser.previewFirstLink("No link here").isEmptyInstance());
    }
}
