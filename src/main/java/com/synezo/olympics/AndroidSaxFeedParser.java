/*
 * Turns an RSS feed into a list of Message objects. It first wires listeners onto an android.sax
 * element tree, then fetches the feed text with EasyHttpClient and feeds it to a namespace-aware
 * SAX reader whose content handler comes from that tree. The listeners share one scratch Message
 * that an item's child elements fill in and that is copied when the item ends, so every listener
 * must be set before reader.parse runs.
 */
package com.synezo.olympics;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 feed with the android.sax element listeners: one Message for each
 * channel/item. parse() throws when the feed can't be fetched or read.
 */
public class AndroidSaxFeedParser implements FeedParser {
    private final String feedUrl;

    public AndroidSaxFeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    @Override
    public List<Message> parse() {
        // Reused for every item; only copies reach the list, so later items can't change entries
        // already added.
        final Message currentMessage = new Message();
        final List<Message> messages = new ArrayList<Message>();
        RootElement root = new RootElement("rss");
        Element item = root.getChild("channel").getChild("item");
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                messages.add(currentMessage.copy());
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setTitle(body);
            }
        });
        item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setLink(body);
            }
        });
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setDescription(body);
            }
        });
        // The image address is an attribute, so it is read when the element starts rather than
        // from its text.
        item.getChild("enclosure").setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                currentMessage.setEnclosure(attributes.getValue("url"));
            }
        });
        String feed = new EasyHttpClient().get(feedUrl);
        if (feed == null) {
            throw new RuntimeException("Could not fetch " + feedUrl);
        }
        try {
            // The JDK's SAX parser, namespace aware so the elements match by local name.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(feed)));
        } catch (Exception e) {
            // Any reader or parser failure reaches the caller as an unchecked exception wrapping
            // the cause.
            throw new RuntimeException(e);
        }
        // A feed whose channel has no item elements yields an empty list.
        return messages;
    }
}
