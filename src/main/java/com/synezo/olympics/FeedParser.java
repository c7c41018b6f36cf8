/*
 * Contract for turning a feed into a list of Message objects.
 */
package com.synezo.olympics;

import java.util.List;

public interface FeedParser {
    List<Message> parse();
}
