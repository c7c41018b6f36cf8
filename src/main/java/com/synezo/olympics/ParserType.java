package com.synezo.olympics;

/**
 * News builds an AndroidSaxFeedParser directly and does not choose by this type.
 */
public enum ParserType
{
	// DOM: XML document object model parsing
	// SAX: XML streaming parser, ANDROID_SAX: Android SAX parser, XML PULL Parsers
	SAX, DOM, ANDROID_SAX, XML_PULL;
}
