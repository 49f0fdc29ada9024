/*
 * Builds a read-only model of one XML document from a StringReader, in a single pull-parser pass
 * run entirely by the XmlParser constructor. The constructor checks the root element and its first
 * child: one child name becomes a VastException, any other unexpected name becomes InvalidVastXML,
 * and otherwise the child's elements fill string fields. Nested elements are handed to the
 * Creative, CompanionAdParser and IconParser constructors, which read from the same parser. Each
 * of these must stop on an END_TAG that its caller can step past. AdParamsParser turns element
 * text into JSON-backed settings with fixed defaults. Every element, attribute and log text is
 * rebuilt at run time by a class-local decodeString from a byte table.
 */
package com.velmetro.mraid;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Package-private and final. It is usable only after its constructor has consumed the document;
 * every getter afterwards returns what that single pass stored, or null where the matching element
 * never appeared.
 */
final class XmlParser
{
    /**
     * Step table for the outer decodeString. Entries are also used as arguments to decodeString
     * calls throughout the constructor, so editing, inserting or removing any byte changes both
     * the steps and the arguments of many names at once.
     */
    private static final byte[] encodedStrings = {83, 38, -105, -115, 30, 6, -8, -3, 18, 36, -67, 85, -10, 12, -7, -6, -42, -25, -11,
            79, -12, 13, -7, -42, -25, -12, -4, 2, 11, 36, -67, 38, 46, 1, -2, 4, -55, -25, 41, 4, 5, 6, -88, 53, 14, 7,
            -44, -25, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25, 36, -16, 39, -4, -14, 9, -76,
            87, -16, 14, 2, -9, 7, 0, -51, -25, -11, 81, 3, -8, -5, 3, -42, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77,
            42, 28, -41, -25, -20, 19, 2, -25, -25, 19, -2, 1, -12, 10, -10, 23, -16, 14, 2, -9, 7, 0, 38, 9, -20, 12,
            -2, -4, -67, 87, -20, 19, 2, -83, 57, -10, 32, 37, 4, 3, -12, 15, 1, -9, 7, 0, 13, 0, 7, -14, 10, 7, -17, 0,
            18, -11, 86, -2, -8, -46, -25, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72,
            -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1,
            -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, 35, -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, -11, 68, 19, -2,
            -55, -25, 35, -8, -5, 7, 6, -6, 34, 15, -15, -66, 27, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 10, -9,
            0, -1, 18, -13, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0, -51, -25, 36, -26, -4, 2, -18, 20, 2, -1, -20, 19,
            2, 3, -10, 2, 8, -49, -25, 48, -12, -3, 20, -10, 14, -16, 3, -10, 2, 8, 4, 6, -4, -41, -25, 36, 19, -16, 14,
            3, -10, 11, -13, 14, -4, 36, 38, 46, 1, -2, 4, -55, -25, 34, -18, 20, 2, -1, -56, -25, 35, -2, 5, -16, 21,
            34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 36, -16, 39, -5, 2, -14, 9, 36, -15, 22, 12, -7, -6, 46, 1, -2, 4, 18,
            18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1};
    /**
     * Mixed into decodeString arguments with bit operations, for example seed | 0x46 gives 206 and
     * seed - 4 gives 132. It is static and not final, so changing it at run time would change
     * every name built from it.
     */
    private static int seed = 136;
    /**
     * Static and shared by all inner classes; every require and getAttributeValue call passes it.
     * In XmlPullParser.require a null namespace means the namespace is not checked.
     */
    private static String namespace = null;
    /**
     * Maps a decoded key to either a CompanionAdParser or a Creative. It is created at the start
     * of the constructor, so after construction it is never null, though it may be empty.
     */
    private HashMap<String, Object> adMedia;
    /**
     * Read from the root element's attribute, so it is null when that attribute is absent.
     */
    private String version;
    /**
     * Read from the first child's start tag before its children are scanned, so Creative.getId
     * sees it from inside the same constructor.
     */
    private String adId;
    private String adTagUrl;
    private String trackingId;
    private String trackingUrl;
    private String errorUrl;
    private String adSystem;
    private String verificationUrl;
    private String description;
    /**
     * Holds three entries keyed by the same decoded names used to read them: two attributes and
     * the element text. It is replaced each time its element appears, so only the last occurrence
     * survives; it stays null if the element never appears.
     */
    private HashMap<String, String> attributeMap;
    /**
     * Null until the first matching element, then one map per occurrence in document order;
     * duplicates are kept.
     */
    private List<HashMap<String, String>> extensions;

    /**
     * Takes the reader positioned at the document start and walks it forward once; on any throw
     * the object is not built. XmlPullParserException, IOException subclasses and a JSONException
     * from AdParamsParser inside Creative can all escape. The first child of the root decides the
     * mode: an error element throws, an unknown one throws, and the expected one is scanned.
     */
    public XmlParser(StringReader stringReader) throws
            VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        // Logs through Logger directly, without the prefix that log adds.
        Logger.logInfo(decodeString(encodedStrings[1], encodedStrings[112], encodedStrings[76]));
        adMedia = new HashMap<String, Object>();
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        // Namespace awareness must be set on the factory before newPullParser, or the parser it
        // makes will not have it.
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        // Turns off a parser feature whose name is rebuilt by decodeString. setFeature throws
        // XmlPullParserException if the implementation does not support that feature name, which
        // aborts construction.
        parser.setFeature(decodeString(encodedStrings[44], encodedStrings[183], seed | 0x46), false);
        parser.setInput(stringReader);
        // The first nextTag from the document start skips whitespace and lands on the root
        // START_TAG; non-whitespace text before the root makes it throw.
        parser.nextTag();

        // Throws XmlPullParserException unless the root has the expected local name.
        parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedStrings[133], encodedStrings[27], encodedStrings[27] | 0x50));
        // The trackingId lookup further down uses identical decodeString arguments, so both fields
        // read the same attribute name, here on the root and there on a child.
        version = parser.getAttributeValue(namespace, decodeString(encodedStrings[76], encodedStrings[40], seed | 0x73));
        Logger.logInfo(new StringBuilder().append(decodeString(encodedStrings[133], encodedStrings[13], 103)).append(version).toString());
        // Moves to the first child. If the root has no children, this lands on the root END_TAG,
        // and getName then returns the root's name, which takes the InvalidVastXML path below.
        parser.nextTag();

        String childName = parser.getName();
        // The name checked here is built with the same arguments as the first branch of the loop
        // below. The same element name therefore throws when it is the first child, but fills
        // adTagUrl when it appears further in.
        if (childName.equals(decodeString(-encodedStrings[289], encodedStrings[52], encodedStrings[35])))
        {
            // The attribute must be read while the parser is still on the start tag, because
            // readText moves it to the END_TAG.
            String errorCode = parser.getAttributeValue(namespace, decodeString(encodedStrings[52], encodedStrings[35], encodedStrings[70]));
            String errorMsg = readText(parser);
            log(new StringBuilder().append(decodeString(encodedStrings[215], encodedStrings[5], encodedStrings[65]))
                    .append(errorCode)
                    .append(decodeString(encodedStrings[153], encodedStrings[5], encodedStrings[32]))
                    .append(errorMsg)
                    .toString());

            // The message is the element text and the code is the raw attribute. VastException
            // falls back to code 0 when the attribute is missing or not an integer.
            throw new VastException(errorMsg, errorCode);
        }
        else if (!childName.equals(decodeString(encodedStrings[43], encodedStrings[76], encodedStrings[76] | 0x2f)))
        {
            // Any first child other than the two recognized names ends parsing with a fixed
            // decoded message.
            throw new InvalidVastXML(decodeString(-encodedStrings[379], encodedStrings[44], 245));
        }

        log(decodeString(-encodedStrings[379], encodedStrings[28], 121));
        // The attribute name decoded here is also used as a map key for each extensions entry
        // below.
        adId = parser.getAttributeValue(namespace, decodeString(encodedStrings[21], encodedStrings[76], encodedStrings[291]));
        // Scans the first child's content and stops at the first END_TAG that next() returns at
        // this level. Every handled element must therefore leave the parser on its own END_TAG. A
        // non-empty element that matches no branch is entered without being consumed, and its
        // END_TAG then ends this loop, so later siblings are not read.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            // Text, whitespace and other events between elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            // For a self-closing tag the parser reports a START_TAG followed by a separate
            // END_TAG. Without consuming that END_TAG here, it would end the surrounding loop.
            if (parser.isEmptyElementTag())
            {
                log(new StringBuilder().append(decodeString(-encodedStrings[289], encodedStrings[68], 326)).append(name).toString());
                // After this call the parser sits on the empty element's END_TAG, so the next
                // next() continues with its sibling.
                parser.nextTag();
                continue;
            }
            if (name.equals(decodeString(-encodedStrings[289], encodedStrings[52], encodedStrings[35])))
            {
                // If this element occurs more than once, the last text wins; the same holds for
                // every plain string field below.
                adTagUrl = readText(parser);
                log(new StringBuilder().append(decodeString(encodedStrings[43], encodedStrings[288], encodedStrings[288] | 0x147)).append(adTagUrl).toString());
            }
            else if (name.equals(decodeString(encodedStrings[43], encodedStrings[5], -encodedStrings[149])))
            {
                // Reads the same attribute name as version did on the root, this time from this
                // element.
                trackingId = parser.getAttributeValue(namespace, decodeString(encodedStrings[76], encodedStrings[40], seed | 0x73));
                trackingUrl = readText(parser);
                log(new StringBuilder().append(decodeString(encodedStrings[43], encodedStrings[91], 301))
                        .append(trackingId)
                        .append(decodeString(encodedStrings[164], encodedStrings[5], 346))
                        .append(trackingUrl)
                        .toString());
            }
            else if (name.equals(decodeString(encodedStrings[43], encodedStrings[40], encodedStrings[110])))
            {
                errorUrl = readText(parser);
                log(new StringBuilder().append(decodeString(encodedStrings[43], encodedStrings[288], 355)).append(errorUrl).toString());

            }
            else if (name.equals(decodeString(50, encodedStrings[68], encodedStrings[242])))
            {
                adSystem = readText(parser);
                log(new StringBuilder().append(decodeString(50, encodedStrings[35], encodedStrings[35] | 0x7a)).append(adSystem).toString());
            }
            else if (name.equals(decodeString(encodedStrings[43], encodedStrings[288], encodedStrings[131])))
            {
                verificationUrl = readText(parser);
                log(new StringBuilder().append(decodeString(encodedStrings[43], encodedStrings[44], 316)).append(verificationUrl).toString());
            }
            else if (name.equals(decodeString(encodedStrings[215], encodedStrings[35], encodedStrings[133])))
            {
                description = readText(parser);
                log(new StringBuilder().append(decodeString(encodedStrings[215], encodedStrings[110], 149)).append(description).toString());
            }
            else if (name.equals(decodeString(encodedStrings[1], encodedStrings[40], seed - 4)))
            {
                // A fresh map on every match, so earlier occurrences are discarded rather than
                // merged.
                attributeMap = new HashMap<String, String>();
                String attributeValue = parser.getAttributeValue(namespace, decodeString(encodedStrings[68], encodedStrings[52], encodedStrings[172]));
                String secondAttributeValue = parser.getAttributeValue(namespace, decodeString(encodedStrings[49], encodedStrings[5], 258));
                String text = readText(parser);
                // The keys are the same decoded strings used for the attribute lookups and the
                // element name. A missing attribute is stored as a null value under its key.
                attributeMap.put(decodeString(encodedStrings[68], encodedStrings[52], encodedStrings[172]), attributeValue);
                attributeMap.put(decodeString(encodedStrings[49], encodedStrings[5], 258), secondAttributeValue);
                attributeMap.put(decodeString(encodedStrings[1], encodedStrings[40], seed - 4), text);
                log(new StringBuilder().append(decodeString(encodedStrings[68], encodedStrings[40], encodedStrings[19]))
                        .append(attributeValue)
                        .append(decodeString(encodedStrings[164], encodedStrings[40], seed + 2))
                        .append(secondAttributeValue)
                        .append(decodeString(encodedStrings[164], encodedStrings[45], 285))
                        .append(text)
                        .toString());
            }
            else if (name.equals(decodeString(-encodedStrings[379], encodedStrings[288], 230)))
            {
                // Created lazily, so getExtensions returns null rather than an empty list when no
                // such element exists.
                if (extensions == null) extensions = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                String attribute = parser.getAttributeValue(namespace, decodeString(encodedStrings[21], encodedStrings[76], encodedStrings[291]));
                String text = readText(parser);
                map.put(decodeString(encodedStrings[21], encodedStrings[76], encodedStrings[291]), attribute);
                // The element text is keyed by the element's own name, alongside the attribute
                // value under the attribute's name.
                map.put(decodeString(-encodedStrings[379], encodedStrings[288], 230), text);
                extensions.add(map);
                log(new StringBuilder().append(decodeString(-encodedStrings[379], encodedStrings[21], 277))
                        .append(attribute)
                        .append(decodeString(encodedStrings[164], encodedStrings[40], 212))
                        .append(text)
                        .toString());
            }
            else if (name.equals(decodeString(-encodedStrings[77], encodedStrings[5], encodedStrings[164] - 1)))
            {
                // This attribute selects how the element's content is parsed. It has to be read
                // before either parser moves off this start tag.
                String companionType = parser.getAttributeValue(namespace, decodeString(encodedStrings[43], encodedStrings[27], encodedStrings[27] | 0x58));
                log(new StringBuilder().append(decodeString(encodedStrings[219], encodedStrings[35], encodedStrings[35] | 0x3a)).append(companionType).toString());
                // adMedia was already assigned at the top of the constructor, so this only creates
                // the map if that earlier assignment is ever removed.
                if (this.adMedia == null) this.adMedia = new HashMap<String, Object>();
                // The key stored on a match is built with the same arguments as the value
                // compared, so the map key equals the attribute value. A second element of the
                // same type replaces the first.
                if ((companionType != null) && (companionType.equals(decodeString(-encodedStrings[149], encodedStrings[40], encodedStrings[40] | 0x68))))
                {
                    // CompanionAdParser starts on this wrapping START_TAG, steps into its inner
                    // element, and returns on that inner element's END_TAG.
                    adMedia.put(decodeString(-encodedStrings[149], encodedStrings[40], encodedStrings[40] | 0x68), new CompanionAdParser(parser));
                    // Moves from the inner END_TAG to the next tag, which is the wrapping
                    // element's END_TAG when it has just the one child. The outer loop's next()
                    // then continues past it.
                    parser.nextTag();
                }
                else if ((companionType != null) && (companionType.equals(decodeString(encodedStrings[49], encodedStrings[288], encodedStrings[288] | 0xd5))))
                {
                    // A second companion kind under its own key. Since getCompanion returns
                    // whichever CompanionAdParser the HashMap yields first, which one it returns
                    // is not fixed when both keys are present.
                    adMedia.put(decodeString(encodedStrings[49], encodedStrings[288], encodedStrings[288] | 0xd5), new CompanionAdParser(parser));
                    parser.nextTag();
                }
                else
                {
                    // Taken for a missing attribute as well as any other value. It steps to the
                    // first inner tag; nextTag throws if non-whitespace text comes first.
                    parser.nextTag();
                    String creativeName = parser.getName();
                    // If the inner element has another name, nothing is stored and the parser
                    // stays on that inner START_TAG. The outer loop then scans its children and
                    // stops at its END_TAG.
                    if ((creativeName != null) && (creativeName.equals(decodeString(encodedStrings[97], encodedStrings[35], 360))))
                    {
                        // Stored under a key decoded independently of the compared element name.
                        // It is the only place a Creative enters adMedia, so at most one is kept.
                        adMedia.put(decodeString(encodedStrings[76], encodedStrings[52], encodedStrings[52] | 0x150), new Creative(parser));
                        // Creative returns on the inner element's END_TAG; this step moves to the
                        // wrapping element's END_TAG.
                        parser.nextTag();
                    }
                }
            }
        }
    }

    /**
     * Turns an attribute string into an int, using 0 for anything Integer.parseInt rejects. For
     * example, null, "", " 12" (no trimming), "12px" and "3000000000" (overflow) all give 0, while
     * "-5" gives -5.
     */
    private static int parseIntOrZero(String field)
    {
        try
        {
            return Integer.parseInt(field);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Precondition: the parser is on a START_TAG whose content is text only. nextText throws if a
     * child element is found, and returns an empty string for an element with no text. By the
     * XmlPullParser contract nextText leaves the parser on that element's END_TAG, so the nextTag
     * call runs only if an implementation leaves it elsewhere. Attributes must be read before
     * calling this.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Locks the parser object, so two threads using this helper on the same parser cannot
        // interleave their text reads.
        synchronized (parser)
        {
            String result = parser.nextText();
            if (parser.getEventType() != XmlPullParser.END_TAG)
            {
                parser.nextTag();
            }
            return result;
        }
    }

    /**
     * Every message is prefixed with one fixed decoded string and sent to Logger.logInfo. The
     * prefix is rebuilt on each call.
     */
    private static void log(CharSequence msg)
    {
        StringBuilder stringBuilder = new StringBuilder();
        String message = decodeString(encodedStrings[133], encodedStrings[35], encodedStrings[35] | 0x103);
        Logger.logInfo(stringBuilder.append(message).append(msg).toString());
    }

    public final String getErrorUrl()
    {
        return this.errorUrl;
    }

    /**
     * Null when no matching element was seen, otherwise the live list held by this object.
     */
    public final List<HashMap<String, String>> getExtensions()
    {
        return this.extensions;
    }

    public final String getAdSystem()
    {
        return this.adSystem;
    }

    public final String getVerificationUrl()
    {
        return this.verificationUrl;
    }

    public final String getAdTagUrl()
    {
        return this.adTagUrl;
    }

    /**
     * Returns the field itself, so changes a caller makes to the map are seen by getCreative and
     * getCompanion.
     */
    public final HashMap<String, Object> getAdMedia()
    {
        return this.adMedia;
    }

    /** The linear creative among the media, or null; VpaidLayout plays it. */
    final Creative getCreative()
    {
        // Only one key ever holds a Creative, so iteration order does not affect which one is
        // found. adMedia is set in the constructor, so this does not meet a null map.
        for (Object media : adMedia.values()) if (media instanceof Creative) return (Creative) media;
        return null;
    }

    /** A companion among the media, or null; VpaidLayout shows it as the endcard. */
    final CompanionAdParser getCompanion()
    {
        // With both companion keys filled, the result depends on HashMap iteration order, not on
        // document order.
        for (Object media : adMedia.values()) if (media instanceof CompanionAdParser) return (CompanionAdParser) media;
        return null;
    }

    // Rebuilds an obfuscated string from the encoded table.
    private static String decodeString(int start, int lengthSeed, int offsetSeed)
    {
        int length = lengthSeed + 2;
        int index = 363 - offsetSeed;
        int pos = 0;
        int value = 118 - start;
        byte[] data = encodedStrings;
        byte[] decodedBytes = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            value = last + index - 1;
        }
        while (true)
        {
            index++;
            decodedBytes[pos] = (byte) value;
            if (pos == last)
            {
                // The deprecated String(byte[], int hibyte) constructor with hibyte 0 maps each
                // byte to the char with the same unsigned value. The result is interned, so equal
                // names are the same object.
                return new String(decodedBytes, 0).intern();
            }
            pos++;
            value = value + data[index] - 1;
        }
    }

    /**
     * An inner, non-static class: it exists only for an XmlParser instance and reads that
     * instance's adId through getId. The XmlParser constructor builds it on the START_TAG of the
     * element to parse, and the parse must stop on that element's END_TAG.
     */
    public class Creative
    {
        /**
         * Step table for Creative.decodeString only. Entries also serve as arguments to that
         * method, so the table cannot be changed without changing those names.
         */
        private static final byte[] encodedStrings = {101, 52, -122, -11, 29, 5, -9, -4, 17, 12, -11, 1, -2, -12, 77, -4, 5, -44, 39,
                11, -2, -17, 19, -15, -43, -26, -12, 67, 12, -11, 1, -2, -41, -26, 47, -13, -4, 19, -11, 13, -17, -69,
                46, 19, 12, -8, -43, -26, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84, -12, 10, -3, 6, -14, 1, -72,
                85, -3, -6, -50, -26, 17, -17, 9, 6, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, -12, 72, -3, 4, -2, 1,
                12, -58, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 77, -8, -1, 5, -8, -39, -26, 24, -1, 5, -8,
                -65, 73, -5, -42, -26, 49, -3, -17, 19, -11, 6, -1, -52, -26, -12, 83, -16, -2, 11, -11, 1, 10, -7, -43,
                -26, -12, 77, -12, 23, -54, 39, 11, -2, -17, 19, -15, -43, -26, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12,
                -1, -78, 70, -5, 8, 3, -7, -1, -42, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, 40, 3, 4, 5, -89,
                84, -19, 6, -71, 73, 5, -78, 67, 15, -13, -4, 19, -11, 13, -17, -43, -26, -12, 65, 18, -3, -11, -2, 17,
                -84, 82, -17, 19, -11, 6, -53, -26, 1, 7, -3, 13, -17, 13, 7, 19, -5, 1, 10, -79, 35, 50, -2, 1, -5, -2,
                -77, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, -12, 84, 5, -9, -11,
                -43, -26, -12, 23, -54, 39, 11, -2, -17, 19, -15, -4, 5, -44, 39, 11, -2, -17, 19, -15, 19, -5, 1, 10,
                -44, 41, -3, -6, 8, 8, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 84, -2, -17, 2, 8, -2, 5, -7, -45,
                -26, 30, -17, 2, 8, -2, 5, -7, -12, 65, 15, -7, -35, 44, -17, 12, -8, 10, 8, -5, -7, -49, -26, -12, 51,
                24, -2, 7, -80, 79, -9, 0, 13, -14, 15, -58, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, -57,
                -26, -12, 87, -14, -5, 16, -12, -46, -26, 30, -17, 2, 8, -2, 5, -7, -34, 49, -17, 9, 6, -1, -12, 53, -3,
                -9, -15, -26, 17, 17, 1, -10, 5, -7, -71, 35, 47, -13, -4, 19, -11, 13, -17, -69, 68, -3, 19, -19, 5,
                -9, -11, 30, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -58, -26, -3, 4, -2, 1, 12, 50, -2, 1, -5,
                -2, -42, 41, -3, -6, 8, -14, -5, 16, -12, 24, -1, 5, -8, -27, 35, 3, -7, -11, -1, -39, 41, -11, 12, -11,
                1, -1, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -12, 85, -3, -6, -50, -26, 24, -1, 5, -8, -27, 35,
                3, -7, 14, -5, -12, 8, 5, 6, -19, 8, 5, -45, 50, -3, -11, -2, 17, -34, 15, 19, -11, 6, 26, 12, -1, 5,
                -16, -2, 11, -11, 1, 10, -7, 49, -3, -17, 19, -11, 6, -1, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84,
                -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, 35, -17, 24, -2, 7, -15, 1, 10, -7, -43, -26, -12, 88,
                -11, -1, -39, 41, -11, 12, -11, 1, -1, -42, -26, -8, -2, 7, -1, -9, 0, 13, -14, 15, 5, 5, -10, -5, 1,
                -69, 84, -2, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -70, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14,
                1, -12, 68, 1, 7, -3, 13, -17, 13, 7, -63, -26, 7, 11, -2, -17, 19, -15, -12, 66, 7, 11, -2, -17, 19,
                -15, -43, -26};
        /**
         * Combined with constants in arguments, for example seed | 0x182 gives 391 and seed | 0x32
         * gives 55.
         */
        private static int seed = 5;
        /**
         * True exactly when the offset attribute is present and non-empty; skipOffSet is then that
         * raw string, otherwise it stays null.
         */
        private boolean adLinearSkipable;
        private String skipOffSet;
        private IconParser iconParser;
        private String duration;
        /**
         * Groups URLs by the event attribute of each tracking element. Each set drops repeated
         * URLs, and a missing attribute is grouped under a null key.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        private AdParamsParser adParams;
        private String videoClickThrough;
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        /**
         * Keyed by one attribute of each media file element; each value maps attribute names to
         * their String, Integer or Boolean values plus the element text.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;

        /**
         * Throws XmlPullParserException unless the parser is on the expected START_TAG. It scans
         * that element's children until the first END_TAG at its level. JSONException from
         * AdParamsParser is not caught here and ends the whole outer parse.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable
        {
            log(decodeString(seed | 0x182, encodedStrings[96], encodedStrings[22]));
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedStrings[110], encodedStrings[79], encodedStrings[90]));
            String skipOffset = parser.getAttributeValue(namespace, decodeString(577, seed, encodedStrings[57]));

            // An empty attribute counts the same as a missing one.
            if (skipOffset == null || skipOffset.isEmpty())
            {
                adLinearSkipable = false;
                log(new StringBuilder().append(decodeString(553, seed | 0x32, encodedStrings[51])).append(adLinearSkipable).toString());
            }
            else
            {
                adLinearSkipable = true;
                skipOffSet = skipOffset;
                log(new StringBuilder().append(decodeString(553, seed | 0x32, encodedStrings[51]))
                        .append(adLinearSkipable)
                        .append(decodeString(337, encodedStrings[14] - 1, encodedStrings[39]))
                        .append(skipOffSet)
                        .toString());
            }
            // Same scanning rule as the outer loop: handled children end on their END_TAG, and an
            // unmatched non-empty child's END_TAG ends this loop early.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;
                String name = parser.getName();
                // Every child start tag is logged before dispatch, including empty and unmatched
                // ones.
                log(new StringBuilder().append(decodeString(encodedStrings[4], encodedStrings[391], encodedStrings[39])).append(name).toString());
                if (parser.isEmptyElementTag())
                {
                    log(new StringBuilder().append(decodeString(seed | 0xb2, encodedStrings[343], seed | 0x10)).append(name).toString());
                    parser.nextTag();
                    continue;
                }
                if (name.equals(decodeString(seed | 0x1fa, encodedStrings[34], encodedStrings[85])))
                {
                    // Any exception from IconParser is logged and dropped, and iconParser stays
                    // null. This includes a NumberFormatException for a missing width or height.
                    // Parsing continues from wherever IconParser stopped, or past the inner
                    // element when it stopped on that element's START_TAG.
                    try
                    {
                        iconParser = new IconParser(parser);
                    }
                    catch (Exception ex)
                    {
                        Logger.logWarning(new StringBuilder().append(decodeString(152, encodedStrings[96], encodedStrings[22])).append(ex.getMessage()).toString());
                        // A throw on the START_TAG of the inner element, as for a missing width or
                        // height, leaves it unread; its children are passed over to its END_TAG.
                        int depth = parser.getEventType() == XmlPullParser.START_TAG ? 1 : 0;
                        // Counts nesting from 1 on the skipped start tag. For <a><b/></a>,
                        // entering b raises depth to 2, b's end lowers it to 1, and a's end lowers
                        // it to 0, leaving the parser on a's END_TAG.
                        while (depth > 0)
                        {
                            int event = parser.next();
                            if (event == XmlPullParser.START_TAG) depth++;
                            else if (event == XmlPullParser.END_TAG) depth--;
                        }
                    }
                    // On success IconParser stops on its inner element's END_TAG, and in the catch
                    // path the depth loop stops there too. This call then steps to the wrapping
                    // element's END_TAG, assuming that wrapper holds only the one inner element.
                    parser.nextTag();
                }
                else if (name.equals(decodeString(522, encodedStrings[1], encodedStrings[63])))
                {
                    // Kept as the raw text and not parsed, so any format passes through unchanged.
                    duration = readText(parser);
                    log(new StringBuilder()
                            .append(decodeString(seed | 0x72, encodedStrings[1], encodedStrings[57]))
                            .append(duration)
                            .toString());
                }
                else if (name.equals(decodeString(372, 36, encodedStrings[9])))
                {
                    // Logs entry into the tracking container, whose children are scanned by the
                    // nested loop below until its END_TAG.
                    log(decodeString(586, encodedStrings[76], encodedStrings[617]));
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                            continue;
                        String trackingTag = parser.getName();
                        if (parser.isEmptyElementTag())
                        {
                            log(new StringBuilder().append(decodeString(seed | 0x120, encodedStrings[343], seed | 0x10)).append(trackingTag).toString());
                            parser.nextTag();
                            continue;
                        }
                        // Only children with this name are recorded; other empty children are
                        // skipped, and a non-empty unmatched one ends the container loop at its
                        // END_TAG.
                        if (trackingTag.equals(decodeString(315, encodedStrings[177] + 1, encodedStrings[63])))
                        {
                            if (trackingEventMap == null) trackingEventMap = new HashMap<String, Set<String>>();
                            // Read before readText, since the attribute is only available on the
                            // start tag.
                            String eventValue = parser.getAttributeValue(namespace, decodeString(encodedStrings[27], encodedStrings[22], encodedStrings[85]));
                            String text = readText(parser);

                            log(new StringBuilder().append(decodeString(414, encodedStrings[177] + 1, encodedStrings[496])).append(eventValue).append(decodeString(seed | 0x1d8, (seed | 0x1d8) & 0x6e, seed)).append(text).toString());

                            // For example, three children with the same event and URLs u1, u1 and
                            // u2 leave that event mapped to the set {u1, u2}.
                            if (trackingEventMap.containsKey(eventValue))
                            {
                                trackingEventMap.get(eventValue).add(text);
                            }
                            else
                            {
                                HashSet<String> values = new HashSet<String>();
                                values.add(text);
                                trackingEventMap.put(eventValue, values);
                            }
                        }
                    }
                }
                else if (name.equals(decodeString(172, seed | 0x32, encodedStrings[51])))
                {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                    // missing attribute means false.
                    boolean replace = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(456, encodedStrings[350], encodedStrings[57])));
                    String text = readText(parser);
                    // The element text is handed over as JSON. Empty or malformed text makes
                    // AdParamsParser throw JSONException, which propagates out of both
                    // constructors. A later occurrence replaces the earlier object.
                    adParams = new AdParamsParser(text, replace);
                    log(new StringBuilder().append(decodeString(seed | 0x15a, seed | 0x32, encodedStrings[9])).append(text).append(decodeString(564, encodedStrings[14] - 1, encodedStrings[9])).append(replace).toString());
                }
                else if (name.equals(decodeString(283, -encodedStrings[384], encodedStrings[54])))
                {
                    // Click container: its children are scanned until its END_TAG, with the same
                    // early-stop rule for unmatched non-empty children.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                            continue;
                        String clickTag = parser.getName();
                        if (parser.isEmptyElementTag())
                        {
                            log(new StringBuilder().append(decodeString(seed | 0xb2, encodedStrings[343], seed | 0x10)).append(clickTag).toString());
                            parser.nextTag();
                            continue;
                        }

                        if (clickTag.equals(decodeString(seed | 0x25a, encodedStrings[391], encodedStrings[51])))
                        {
                            // The last occurrence wins if there are several.
                            videoClickThrough = readText(parser);
                            log(new StringBuilder().append(decodeString(-encodedStrings[24], -encodedStrings[384], encodedStrings[147])).append(videoClickThrough).toString());
                        }
                        else if (clickTag.equals(decodeString(465, encodedStrings[391], encodedStrings[19])))
                        {
                            // Keys are the attribute's decoded name and the element's decoded
                            // name; a missing attribute is stored as null.
                            HashMap<String, String> linearTrackingEvents = new HashMap<String, String>();
                            String attributeValue = parser.getAttributeValue(namespace, decodeString(492, encodedStrings[76], encodedStrings[350]));
                            String text = readText(parser);
                            linearTrackingEvents.put(decodeString(492, encodedStrings[76], encodedStrings[350]), attributeValue);
                            linearTrackingEvents.put(decodeString(465, encodedStrings[391], encodedStrings[19]), text);
                            // Created lazily, so the getter returns null when no such element
                            // exists; entries keep document order and duplicates.
                            if (videoClickTracking == null) videoClickTracking = new ArrayList<HashMap<String, String>>();
                            videoClickTracking.add(linearTrackingEvents);

                            log(new StringBuilder()
                                    .append(decodeString(529, -encodedStrings[384], encodedStrings[147]))
                                    .append(attributeValue)
                                    .append(decodeString(seed | 0x1d8, (seed | 0x1d8) & 0x6e, seed))
                                    .append(text)
                                    .toString());
                        }
                        else if (clickTag.equals(decodeString(434, encodedStrings[391], encodedStrings[54])))
                        {
                            HashMap<String, String> customClickTracking = new HashMap<String, String>();
                            String attributeValue = parser.getAttributeValue(namespace, decodeString(492, encodedStrings[76], encodedStrings[350]));
                            String text = readText(parser);
                            customClickTracking.put(decodeString(492, encodedStrings[76], encodedStrings[350]), attributeValue);
                            customClickTracking.put(decodeString(434, encodedStrings[391], encodedStrings[54]), text);
                            if (videoCustomClickTracking == null)
                            {
                                // Kept separately from videoClickTracking but built the same way:
                                // one map per element, in document order.
                                videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoCustomClickTracking.add(customClickTracking);
                            log(new StringBuilder()
                                    .append(decodeString(227, -encodedStrings[384], encodedStrings[320]))
                                    .append(attributeValue)
                                    .append(decodeString(seed | 0x1d8, (seed | 0x1d8) & 0x6e, seed))
                                    .append(text)
                                    .toString());
                        }
                    }
                }
                else if (name.equals(decodeString(483, -encodedStrings[24], encodedStrings[57])))
                {
                    // Media file container: each matching child becomes one entry in mediaFiles.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                            continue;
                        String mediaFileTag = parser.getName();
                        if (parser.isEmptyElementTag())
                        {
                            log(new StringBuilder().append(decodeString(91, encodedStrings[343], encodedStrings[83])).append(mediaFileTag).toString());
                            parser.nextTag();
                            continue;
                        }
                        if (mediaFileTag.equals(decodeString(448, -encodedStrings[24], encodedStrings[226])))
                        {
                            // All attributes are read first because readText moves the parser off
                            // the start tag. The three integer attributes and the two further ones
                            // fall back to 0 through parseIntOrZero, and the two flags fall back
                            // to false.
                            String firstAttribute = parser.getAttributeValue(namespace, decodeString(492, encodedStrings[76], encodedStrings[350]));
                            String secondAttribute = parser.getAttributeValue(namespace, decodeString(220, encodedStrings[617], encodedStrings[63]));
                            String mediaFileKey = parser.getAttributeValue(namespace, decodeString(411, encodedStrings[90], encodedStrings[253]));
                            int firstNumber = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(seed | 0x270, encodedStrings[147] - 1, seed)));
                            int secondNumber = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(444, encodedStrings[11], encodedStrings[85])));
                            int thirdNumber = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(seed | 0x1a8, encodedStrings[373], encodedStrings[90])));
                            boolean firstFlag = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(515, seed, encodedStrings[63])));
                            boolean secondFlag = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(seed | 0x1e8, encodedStrings[19], encodedStrings[8])));
                            String fourthAttribute = parser.getAttributeValue(namespace, decodeString(-encodedStrings[104], encodedStrings[147], encodedStrings[51]));
                            String fifthAttribute = parser.getAttributeValue(namespace, decodeString(encodedStrings[90], encodedStrings[90] | 0x11, encodedStrings[85]));
                            int fourthNumber = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(265, encodedStrings[19], encodedStrings[57])));
                            int fifthNumber = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(274, encodedStrings[19], encodedStrings[57])));
                            // The element text is the last value read and goes into the map under
                            // the element's own name.
                            String text = readText(parser);

                            log(new StringBuilder()
                                    .append(decodeString(110, -encodedStrings[24], encodedStrings[57]))
                                    .append(firstAttribute)
                                    .append(decodeString(618, encodedStrings[14] - 1, encodedStrings[51]))
                                    .append(secondAttribute)
                                    .append(decodeString(258, encodedStrings[14] - 1, encodedStrings[63]))
                                    .append(mediaFileKey)
                                    .append(decodeString(635, encodedStrings[14] - 1, encodedStrings[54]))
                                    .append(firstNumber)
                                    .append(decodeString(364, 76, encodedStrings[226]))
                                    .append(secondNumber)
                                    .append(decodeString(encodedStrings[218], encodedStrings[14] - 1, encodedStrings[57]))
                                    .append(thirdNumber)
                                    .append(decodeString(128, encodedStrings[14] - 1, encodedStrings[51]))
                                    .append(firstFlag)
                                    .append(decodeString(seed | 0xc8, (seed | 0xc8) & 0x17e, encodedStrings[496]))
                                    .append(secondFlag)
                                    .append(decodeString(322, encodedStrings[14] - 1, encodedStrings[496]))
                                    .append(fourthAttribute)
                                    .append(decodeString(seed | 0x10, encodedStrings[14] - 1, encodedStrings[226]))
                                    .append(fifthAttribute)
                                    .append(decodeString(139, encodedStrings[14] - 1, encodedStrings[9]))
                                    .append(fourthNumber)
                                    .append(decodeString(encodedStrings[57], encodedStrings[57] | 0x44, encodedStrings[9]))
                                    .append(fifthNumber)
                                    .append(decodeString(385, encodedStrings[14] - 1, seed))
                                    .append(text)
                                    .toString());

                            // Every key is the same decoded name used to read the value, so
                            // lookups must use those names. Integer and Boolean values are
                            // autoboxed, so callers must cast accordingly.
                            HashMap<String, Object> mediaFile = new HashMap<String, Object>();
                            mediaFile.put(decodeString(492, encodedStrings[76], encodedStrings[350]), firstAttribute);
                            mediaFile.put(decodeString(220, encodedStrings[617], encodedStrings[63]), secondAttribute);
                            mediaFile.put(decodeString(411, encodedStrings[90], encodedStrings[253]), mediaFileKey);
                            mediaFile.put(decodeString(seed | 0x270, encodedStrings[147] - 1, seed), firstNumber);
                            mediaFile.put(decodeString(444, encodedStrings[11], encodedStrings[85]), secondNumber);
                            mediaFile.put(decodeString(seed | 0x1a8, encodedStrings[373], encodedStrings[90]), thirdNumber);
                            mediaFile.put(decodeString(515, seed, encodedStrings[63]), firstFlag);
                            mediaFile.put(decodeString(seed | 0x1e8, encodedStrings[19], encodedStrings[8]), secondFlag);
                            mediaFile.put(decodeString(-encodedStrings[104], encodedStrings[147], encodedStrings[51]), fourthAttribute);
                            mediaFile.put(decodeString(encodedStrings[90], encodedStrings[90] | 0x11, encodedStrings[85]), fifthAttribute);
                            mediaFile.put(decodeString(265, encodedStrings[19], encodedStrings[57]), fourthNumber);
                            mediaFile.put(decodeString(274, encodedStrings[19], encodedStrings[57]), fifthNumber);
                            mediaFile.put(decodeString(448, -encodedStrings[24], encodedStrings[226]), text);
                            if (mediaFiles == null)
                                mediaFiles = new HashMap<String, HashMap<String, Object>>();
                            // Entries with the same key, including a missing (null) key, replace
                            // earlier ones, so only the last file per key survives.
                            mediaFiles.put(mediaFileKey, mediaFile);
                        }
                    }
                }
            }
        }

        public boolean isAdLinearSkipable()
        {
            return adLinearSkipable;
        }

        public String getSkipOffSet()
        {
            return skipOffSet;
        }

        /**
         * Returns the outer XmlParser's adId, not a value parsed by this class.
         */
        public String getId()
        {
            return adId;
        }

        public IconParser getIconParser()
        {
            return iconParser;
        }

        public String getDuration() { return duration; }

        /**
         * Null when no tracking element was matched; otherwise the live map.
         */
        public HashMap<String, Set<String>> getTrackingEventMap()
        {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams()
        {
            return adParams;
        }

        public String getVideoClickThrough() { return videoClickThrough; }

        public List<HashMap<String, String>> getVideoClickTracking()
        {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking(){
            return videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles()
        {
            return mediaFiles;
        }

        /** The address of a media file (the element text, stored under the element's name), or null. */
        String getMediaFileUrl()
        {
            // Null when no media file was stored. The loop returns the text of whichever entry
            // HashMap iterates first, so with several files which one is returned is not fixed. A
            // stored text that is null also gives null.
            if (mediaFiles == null) return null;
            for (HashMap<String, Object> file : mediaFiles.values()) return (String) file.get(decodeString(448, -encodedStrings[24], encodedStrings[226]));
            return null;
        }

        // Rebuilds an obfuscated string from this class's encoded table.
        private static String decodeString(int start, int valueSeed, int lengthSeed)
        {
            // Builds lengthSeed + 2 bytes. The first byte is 120 - valueSeed, and each later byte
            // adds data[index] after index is incremented from start + 4, so steps begin at entry
            // start + 5. Values are cut to 8 bits and mapped to chars by the hibyte-0 String
            // constructor, then interned.
            int value = 120 - valueSeed;
            int index = start + 4;
            int length = lengthSeed + 2;
            byte[] data = encodedStrings;
            int pos = 0;
            byte[] decodedBytes = new byte[length];
            int last = length - 1;
            if (data == null)
            {
                value = last + index;
            }
            while (true)
            {
                decodedBytes[pos] = (byte) value;
                // The post-increment compares before advancing, so exactly length bytes are
                // written before returning.
                if (pos++ == last)
                {
                    return new String(decodedBytes, 0).intern();
                }
                index++;
                value += data[index];
            }
        }
    }

    /**
     * A static nested class, so it needs no XmlParser instance. It reads settings from a JSON
     * object string; each key missing or null in the JSON takes a fixed default.
     */
    public static class AdParamsParser
    {
        private static final byte[] encodedStrings = {20, -97, -110, 27, 0, -17, -10, 1, -29, 11, -24, -2, -21, 10, -22, -10, -4, 0,
                -22, -11, 8, 0, -17, 0, -22, -8, 1, -16, -37, 20, 3, -26, 3, -17, 0, -10, 0, -8, -9, -22, -8, 3, -22, 5,
                -20, 3, -20, -5, -17, 1, -8, -28, -3, -43, 32, -19, -10, -11, 8, -23, -11, -26, -7, -1, -21, 13, -12,
                -15, 1, -8, -28, -3, -45, 35, -10, -3, -24, 0, -3, -27, -10, 8, 50, 6, -10, -5, -65, -22, -14, -8, 1,
                -54, 28, 66, -5, -15, -4, -66, -6, -9, -42, 32, -6, -5, -23, -6, 3, -24, 8, -26, 3, -3, 61, -1, -66,
                -13, -20, 15, -29, 4, -51, 20, -5, -11, -8, 3, 3, -10, -3, -24, 0, -3, -59, 22, 8, -51, 20, -5, -11, -8,
                3, -3, -15, 3, -10, 50, 3, -6, -62, 6, -7, -6, 7, -4, -18, -20, 56, 4, -66, 3, -10, -3, -24, 0, -3, -59,
                22, 8};
        /**
         * Used as seed >>> 2 (33), seed >>> 1 (67) and seed + 2 (137) in decodeString arguments.
         */
        private static int seed = 135;
        private String adtype;
        private boolean sdkRedirect;
        private long delay;
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private int doubleClick;
        private long closeDelay;
        private String videoPlayerBg;
        private String cicon;
        private boolean addClose;
        private int contentBar;
        private String adParams;
        private int tagTypeEndcard;
        private int tagTypeContentbar;
        /**
         * These initializers are always overwritten by the constructor, which applies the same
         * defaults again when the key is missing.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private String trackUrl;
        private int enableIframe = 0;


        /**
         * Throws JSONException when the text, after optional rewriting, is not a JSON object, or
         * when a present value cannot be converted to the type requested. Either way no settings
         * are kept.
         */
        public AdParamsParser(String source, boolean replace) throws JSONException
        {
            // When replace is true, five regular-expression replacements run in a fixed order,
            // each on the previous result. replaceAll treats the first argument as a regex and
            // gives $ and backslash special meaning in the second, so reordering them can change
            // the output.
            if (replace)
            {
                source = source.replaceAll(decodeString(141, encodedStrings[119], encodedStrings[119]), decodeString(30, encodedStrings[4], encodedStrings[119]));
                source = source.replaceAll(decodeString(78, encodedStrings[43], encodedStrings[119]), decodeString(30, encodedStrings[4], encodedStrings[43]));
                source = source.replaceAll(decodeString(89, encodedStrings[43], encodedStrings[119]), decodeString(-encodedStrings[55], encodedStrings[4], encodedStrings[4]));
                source = source.replaceAll(decodeString(108, encodedStrings[30], encodedStrings[119]), decodeString(encodedStrings[73], encodedStrings[4], -encodedStrings[31]));
                source = source.replaceAll(decodeString(152, encodedStrings[30], encodedStrings[119]), decodeString(encodedStrings[73], encodedStrings[4], encodedStrings[92]));
            }
            // Parsed only after all replacements, so the JSON must be valid in its rewritten form.
            JSONObject jsonObject = new JSONObject(source);
            // isNull is true both for an absent key and for an explicit JSON null, so both give
            // the default.
            adtype = jsonObject.isNull(decodeString(147, encodedStrings[43], encodedStrings[43] | 0x3a)) ? null : jsonObject.getString(decodeString(147, encodedStrings[43], encodedStrings[43] | 0x3a));
            // The three refresh values each default to 45 independently.
            refreshTime = jsonObject.isNull(decodeString(encodedStrings[73], encodedStrings[13], 80)) ? 45 : jsonObject.getInt(decodeString(encodedStrings[73], encodedStrings[13], 80));
            closeRefreshTime = jsonObject.isNull(decodeString(145, -encodedStrings[11], -encodedStrings[86])) ? 45 : jsonObject.getInt(decodeString(145, -encodedStrings[11], -encodedStrings[86]));
            clickRefreshTime = jsonObject.isNull(decodeString(30, encodedStrings[30], -encodedStrings[86])) ? 45 : jsonObject.getInt(decodeString(30, encodedStrings[30], -encodedStrings[86]));
            // Defaults to true, so only an explicit false turns it off.
            sdkRedirect = jsonObject.isNull(decodeString(encodedStrings[30], -encodedStrings[88], 71)) ? true : jsonObject.getBoolean(decodeString(encodedStrings[30], -encodedStrings[88], 71));
            // Taken as given with a default of 500, unlike closeDelay, which is scaled.
            delay = jsonObject.isNull(decodeString(-encodedStrings[5], -encodedStrings[11], -encodedStrings[86])) ? 500L : jsonObject.getLong(decodeString(-encodedStrings[5], -encodedStrings[11], -encodedStrings[86]));
            doubleClick = jsonObject.isNull(decodeString(encodedStrings[4], encodedStrings[30], -encodedStrings[86])) ? 0 : jsonObject.getInt(decodeString(encodedStrings[4], encodedStrings[30], -encodedStrings[86]));
            // The int from JSON is multiplied by the long 1000L, so it is widened before
            // multiplying and cannot overflow an int. A value of 3 gives 3000, and the default
            // 1000 equals what a value of 1 would give.
            closeDelay = jsonObject.isNull(decodeString(seed >>> 2, -encodedStrings[11], -encodedStrings[86])) ? 1000L : jsonObject.getInt(decodeString(seed >>> 2, -encodedStrings[11], -encodedStrings[86])) * 1000L;
            // Defaults to true, like sdkRedirect.
            addClose = jsonObject.isNull(decodeString(94, encodedStrings[152], encodedStrings[152] | 0x38)) ? true : jsonObject.getBoolean(decodeString(94, encodedStrings[152], encodedStrings[152] | 0x38));
            contentBar = jsonObject.isNull(decodeString(155, -encodedStrings[38], -encodedStrings[86])) ? 0 : jsonObject.getInt(decodeString(155, -encodedStrings[38], -encodedStrings[86]));
            adParams = jsonObject.isNull(decodeString(101, encodedStrings[152], encodedStrings[152] | 0x38)) ? null : jsonObject.getString(decodeString(101, encodedStrings[152], encodedStrings[152] | 0x38));
            cicon = jsonObject.isNull(decodeString(seed + 2, encodedStrings[119], -encodedStrings[86])) ? null : jsonObject.getString(decodeString(seed + 2, encodedStrings[119], -encodedStrings[86]));
            videoPlayerBg = jsonObject.isNull(decodeString(83, encodedStrings[83], 84)) ? null : jsonObject.getString(decodeString(83, encodedStrings[83], 84));
            tagTypeContentbar = jsonObject.isNull(decodeString(64, -encodedStrings[88], 71)) ? 0 : jsonObject.getInt(decodeString(64, -encodedStrings[88], 71));
            tagTypeEndcard = jsonObject.isNull(decodeString(-encodedStrings[72], encodedStrings[9], 71)) ? 0 : jsonObject.getInt(decodeString(-encodedStrings[72], encodedStrings[9], 71));
            // Two sizes with defaults of 180 and 50; a JSON value of 0 is kept as 0, not replaced
            // by the default.
            playerHeight = jsonObject.isNull(decodeString(111, encodedStrings[9], 78)) ? 180 : jsonObject.getInt(decodeString(111, encodedStrings[9], 78));
            contentBarHeight = jsonObject.isNull(decodeString(122, encodedStrings[117], -encodedStrings[86])) ? 50 : jsonObject.getInt(decodeString(122, encodedStrings[117], -encodedStrings[86]));
            enableIframe = jsonObject.isNull(decodeString(-encodedStrings[55], encodedStrings[9], seed >>> 1)) ? 0 : jsonObject.getInt(decodeString(-encodedStrings[55], encodedStrings[9], seed >>> 1));
            // Left null when absent, like the other string settings.
            trackUrl = jsonObject.isNull(decodeString(encodedStrings[156], encodedStrings[20], 82)) ? null : jsonObject.getString(decodeString(encodedStrings[156], encodedStrings[20], 82));

        }

        public String getAdtype() {
            return adtype;
        }

        public String getAdParams() {
            return adParams;
        }

        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return videoPlayerBg;
        }

        public String getCicon() {
            return cicon;
        }

        public long getDelay()
        {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }

        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }

        public int getContentBarHeight() {
                return contentBarHeight;
        }

        public int getEnableIframe(){return enableIframe;}

        public String getTrackUrl(){return trackUrl;}

        // Rebuilds an obfuscated string from this class's encoded table.
        private static String decodeString(int start, int lengthSeed, int valueSeed)
        {
            int length = lengthSeed + 1;
            int index = start + 4;
            byte[] data = encodedStrings;
            int pos = 0;
            int value = valueSeed + 34;
            byte[] decodedBytes = new byte[length];
            int last = length - 1;
            if (data == null)
            {
                value = last + value + 9;
                index++;
            }
            while (true)
            {
                decodedBytes[pos] = (byte) value;
                if (pos == last)
                {
                    return new String(decodedBytes, 0).intern();
                }
                pos++;
                value = value + data[index] + 9;
                index++;
            }
        }
    }

    /**
     * An inner class built on the START_TAG of a wrapping element. It steps into one required
     * inner element, reads a sizing child and its nested resources, and stops on the inner
     * element's END_TAG. Every field stays at its default when its element is missing.
     */
    public class CompanionAdParser
    {
        /**
         * Step table for CompanionAdParser.decodeString; entries are also reused as its arguments.
         */
        private static final byte[] encodedStrings = {33, 6, -45, -25, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22,
                -12, 1, -8, 12, -3, 44, 24, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15,
                -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 68, -19, 15, -11, -8, 10, -74, 1, -6, 0, -3, -14, 56, 24,
                -42, -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8, -1,
                -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, -46, 0, -5, 13, -15, 3, -8, -1, 76, -54, -32, 15, -4, -10,
                0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24, -20, 3, -18, 10, 44, 24, -46, 5, -1, 74, -55, -31, 4, 48,
                24, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8,
                -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24, -42, -5, -6, -7, 87, -86, 17, -8, 69,
                -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10, 0, -7, 5, 43, 24, -32, 15,
                -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, 1, -46, 15, -14, 6, 17, -21, -16, 2, -8, 1, 13, -4, 1, -6,
                0, -3, -14, -45, -10, 30, -19, -21, 2, 56, 24, -14, 5, -1, -8, -21, -16, 2, -8, 1, 13, -4, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3, -45, -10, 30, -19, -21, 2, 12, 3,
                -18, 10, 10, -53, -35, 17, -21, 9, 4, 65, -87, 1, 4, 48, 24, 10, -87, 1, 4, 48, 24, -35, 17, -21, 9, 4,
                15, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 41, 24, -46, 0, -5, 13, -15,
                3, -8, -1, 43, -37, -17, 13, -19, -3, 8, -7, 5, 69, -69, -14, 0, -5, 13, -15, 3, -8, -1, 76, -67, -5};
        /**
         * Used as seed + 4, seed - 5, seed & 0x16b and seed & 0x3ef in decodeString arguments.
         */
        private static int seed = 214;
        private int width;
        private int height;
        private String htmlUrl;
        private String iframeUrl;
        private String staticUrl;
        private String creativeType;
        private String altText;
        private String companionClickThrough;
        /**
         * Sets, so repeated URLs are kept once and document order is not preserved.
         */
        private Set<String> companionClickTracking;
        private Set<String> trackingEvents;

        /**
         * Precondition: the parser is on the wrapping START_TAG. nextTag throws if non-whitespace
         * text comes before the inner element, and require throws if that element has another
         * name.
         */
        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            log(decodeString(encodedStrings[130], encodedStrings[5], encodedStrings[7]));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(52, encodedStrings[84], encodedStrings[17]));
            // Ends at the inner element's END_TAG, or earlier at the END_TAG of a non-empty child
            // that matches no branch.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();
                if (parser.isEmptyElementTag())
                {
                    log(new StringBuilder().append(decodeString(50, 311, encodedStrings[61])).append(name).toString());
                    // Moves onto the empty element's END_TAG so the loop's next() does not stop
                    // there.
                    parser.nextTag();
                }
                else if (name.equals(decodeString(52, 268, encodedStrings[25])))
                {
                    // Width and height go through parseIntOrZero, so missing or invalid values
                    // become 0 instead of throwing, unlike in IconParser.
                    this.width = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(encodedStrings[5], encodedStrings[5] | 0x3c, (encodedStrings[5] | 0x3c) & 0x5f)));
                    this.height = parseIntOrZero(parser.getAttributeValue(namespace, decodeString(encodedStrings[44], 110, 27)));
                    log(new StringBuilder()
                            .append(decodeString(encodedStrings[252], encodedStrings[252] | 0xc0, 26))
                            .append(this.width)
                            .append(decodeString(-encodedStrings[79], 320, encodedStrings[25] - 1))
                            .append(this.height)
                            .toString());

                    // Scans the sizing element's children. Each resource element below is read
                    // with readText, so it must contain text only.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }
                        String companionTag = parser.getName();
                        if (parser.isEmptyElementTag())
                        {
                            log(new StringBuilder().append(decodeString(50, 311, encodedStrings[61])).append(companionTag).toString());
                            parser.nextTag();
                            continue;
                        }
                        if (companionTag.equals(decodeString(encodedStrings[170] - 1, 97, encodedStrings[17])))
                        {
                            // HTML, iframe and static resources each overwrite their own field, so
                            // one occurrence of each can coexist and the last of each kind wins.
                            htmlUrl = readText(parser);
                            log(new StringBuilder().append(decodeString(encodedStrings[170] - 1, seed + 4, encodedStrings[25] - 1)).append(htmlUrl).toString());
                        }
                        else if (companionTag.equals(decodeString(-encodedStrings[4], 123, -encodedStrings[52])))
                        {
                            iframeUrl = readText(parser);
                            log(new StringBuilder().append(decodeString(-encodedStrings[4], seed - 5, encodedStrings[17])).append(iframeUrl).toString());
                        }
                        else if (companionTag.equals(decodeString(36, -encodedStrings[32], -encodedStrings[52])))
                        {
                            // The attribute has to be read while the parser is still on the start tag.
                            creativeType = parser.getAttributeValue(namespace, decodeString(-encodedStrings[157], 260, encodedStrings[17]));
                            staticUrl = readText(parser);
                            log(new StringBuilder().append(decodeString(-encodedStrings[157], encodedStrings[25], -encodedStrings[52])).append(creativeType).append(decodeString(-encodedStrings[79], encodedStrings[68], -encodedStrings[52])).append(staticUrl).toString());
                        }
                        else if (companionTag.equals(decodeString(-encodedStrings[141], seed & 0x16b, 26)))
                        {
                            // The last occurrence wins if there are several.
                            altText = readText(parser);
                            log(new StringBuilder().append(decodeString(-encodedStrings[141], 105, encodedStrings[25])).append(altText).toString());
                        }
                        else if (companionTag.equals(decodeString(52, -encodedStrings[42], encodedStrings[22])))
                        {
                            companionClickThrough = readText(parser);
                            log(new StringBuilder().append(decodeString(52, 377, encodedStrings[61])).append(companionClickThrough).toString());
                        }
                        else if (companionTag.equals(decodeString(52, 289, encodedStrings[84])))
                        {
                            // Every occurrence is added, and the set keeps each distinct URL once.
                            String text = readText(parser);
                            if (companionClickTracking == null) companionClickTracking = new HashSet<String>();
                            companionClickTracking.add(text);
                            log(new StringBuilder().append(decodeString(52, 191, encodedStrings[87])).append(text).toString());
                        }
                        else if (companionTag.equals(decodeString(-encodedStrings[327], 136, -encodedStrings[52])))
                        {
                            // Logs entry into the tracking container; the loop below runs until
                            // its END_TAG.
                            log(decodeString(-encodedStrings[4], 355, encodedStrings[14]));
                            while (parser.next() != XmlPullParser.END_TAG)
                            {
                                if (parser.getEventType() != XmlPullParser.START_TAG)
                                {
                                    continue;
                                }
                                String trackingTag = parser.getName();
                                if (parser.isEmptyElementTag())
                                {
                                    log(new StringBuilder().append(decodeString(50, 168, encodedStrings[5])).append(trackingTag).toString());
                                    parser.nextTag();
                                    continue;
                                }
                                if (trackingTag.equals(decodeString(-encodedStrings[327], seed & 0x3ef, -encodedStrings[3])))
                                {
                                    if (trackingEvents == null) trackingEvents = new HashSet<String>();
                                    // This attribute value only appears in the log line;
                                    // trackingEvents keeps the URL text alone.
                                    String attributeValue = parser.getAttributeValue(namespace, decodeString(-encodedStrings[159], 324, 28));
                                    String text = readText(parser);
                                    log(new StringBuilder().append(decodeString(52, 249, encodedStrings[130])).append(attributeValue).append(decodeString(-encodedStrings[79], encodedStrings[211], 26)).append(text).toString());
                                    // Repeated URLs across different events collapse into one set
                                    // entry.
                                    trackingEvents.add(text);
                                }
                            }
                        }
                    }
                }
            }
        }

        public String getStaticUrl()
        {
            return staticUrl;
        }

        public String getCreativeType()
        {
            return creativeType;
        }

        public String getHtmlUrl()
        {
            return htmlUrl;
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }

        public String getAltText()
        {
            return altText;
        }

        public String getCompanionClickThrough()
        {
            return companionClickThrough;
        }

        /**
         * This returns a single set of URLs from all tracking children, with no event names kept.
         */
        public Set<String> getTrackingEvents()
        {
            return trackingEvents;
        }

        public Set<String> getCompanionClickTracking()
        {
            return companionClickTracking;
        }

        public String getIframeUrl()
        {
            return iframeUrl;
        }

        // Rebuilds an obfuscated string from this class's encoded table.
        private static String decodeString(int start, int indexSeed, int lengthSeed)
        {
            // Builds 33 - lengthSeed bytes starting from 119 - start. Each later byte subtracts
            // data[index] + 2 after index is incremented from 380 - indexSeed. A lengthSeed of 33
            // gives a zero-length array, and the first store throws
            // ArrayIndexOutOfBoundsException. The hibyte-0 String constructor maps each byte to a
            // char, and the result is interned.
            int index = 380 - indexSeed;
            int pos = 0;
            byte[] data = encodedStrings;
            int length = 33 - lengthSeed;
            int value = 119 - start;
            byte[] decodedBytes = new byte[length];
            if (data == null)
            {
                value = index + -value - 2;
            }
            while (true)
            {
                decodedBytes[pos++] = (byte) value;
                if (pos == length)
                {
                    return new String(decodedBytes, 0).intern();
                }
                index++;
                value = value + -data[index] - 2;
            }
        }
    }

    /**
     * An inner class built on the START_TAG of a wrapping element inside Creative. It steps into
     * one required inner element, reads its attributes and resource children, and stops on that
     * element's END_TAG. Creative catches anything it throws and keeps no IconParser in that case.
     */
    public class IconParser
    {
        /**
         * Step table for IconParser.decodeString; entries also serve as its arguments.
         */
        private static final byte[] encodedStrings = {51, 33, -103, -1, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7,
                12, -65, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 49, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12,
                -72, 3, -4, 2, -1, -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 11,
                -9, 3, 6, -8, 49, 26, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, -15, 13, 4,
                -19, 11, -13, 17, 17, -37, 9, 11, 12, -80, -2, 3, 8, -11, 17, -12, 51, 26, -26, -12, 1, 43, -41, 3, 6,
                -8, 23, -30, 17, -2, -8, 2, -5, 7, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43, -44, 7, 1, 76,
                -53, -29, 6, 50, 26, 41, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, -26,
                -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4,
                -6, 3, 15, -2, 3, -4, 2, -1, -12, -12, 7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 14, 5, -16, 12, -33, 19,
                -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6,
                14, -1, 46, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 52, 26, -2, 3, 8, -11, 17, -12, 40, -31, -4, 10, -11, 11, -6,
                1, -26, -12, 1, 43, -41, 3, 6, -8, -8, 6, -12, 1, 20, 26, -87, 14, 5, -16, 12, 46, 26, -17, -17, -1, 10,
                -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -79, 9, 0, -13, 14, -15, 58, 9, 0, -13, 14, -15, 12,
                -68, -17, 3, 17, -19, 11, -6, 1, 52, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, 12, -88,
                40, -31, -4, 10, -11, 11, -6, 1, 52, 26, -17, 3, 17, -19, 11, -6, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8,
                49, 26, -26, -12, 1};
        /**
         * Appears in arguments as seed & 0x15e and seed + 5.
         */
        private static int seed = 227;
        private int width;
        private int height;
        private String program;
        private String xPosition;
        private String yPosition;
        private String duration;
        private String apiFramework;
        private String offset;
        private String creativeType;
        private String staticUrl;
        private String htmlUrl;
        private String iframeUrl;
        private String iconClickThrough;
        private Set<String> iconClickTracking;
        private Set<String> iconViewTracking;

        /**
         * Precondition: the parser is on the wrapping START_TAG. It throws XmlPullParserException
         * or IOException for malformed input, and NumberFormatException for a missing or
         * non-integer width or height.
         */
        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            log(decodeString(81, encodedStrings[27], encodedStrings[11] + 1));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedStrings[339], encodedStrings[312], -encodedStrings[148]));
            // Integer.parseInt throws for null, so both size attributes are required. They are
            // parsed before the optional ones, and a failure here leaves the parser on the inner
            // START_TAG, where Creative's depth loop expects it.
            width = Integer.parseInt(parser.getAttributeValue(namespace, decodeString(185, encodedStrings[59], encodedStrings[243])));
            height = Integer.parseInt(parser.getAttributeValue(namespace, decodeString(201, -encodedStrings[10], 60)));
            // The remaining attributes are optional and stay null when absent; none of them is
            // parsed or range-checked.
            program = parser.getAttributeValue(namespace, decodeString(116, encodedStrings[13], -encodedStrings[350]));
            xPosition = parser.getAttributeValue(namespace, decodeString(110, encodedStrings[199], encodedStrings[146]));
            yPosition = parser.getAttributeValue(namespace, decodeString(250, encodedStrings[199], encodedStrings[64] - 1));
            duration = parser.getAttributeValue(namespace, decodeString(-encodedStrings[10], -encodedStrings[219], -encodedStrings[219] | 0x28));
            apiFramework = parser.getAttributeValue(namespace, decodeString(369, encodedStrings[19], -encodedStrings[147]));
            offset = parser.getAttributeValue(namespace, decodeString(encodedStrings[51], -encodedStrings[10], encodedStrings[366]));
            log(new StringBuilder()
                    .append(decodeString(93, encodedStrings[69], -encodedStrings[148]))
                    .append(width)
                    .append(decodeString(358, encodedStrings[217], encodedStrings[339]))
                    .append(height)
                    .append(decodeString(298, encodedStrings[94], encodedStrings[339]))
                    .append(program)
                    .append(decodeString(-encodedStrings[12], encodedStrings[69], encodedStrings[339]))
                    .append(xPosition)
                    .append(decodeString(-encodedStrings[147], encodedStrings[94], encodedStrings[339]))
                    .append(duration)
                    .append(decodeString(383, encodedStrings[102], encodedStrings[339]))
                    .append(apiFramework)
                    .append(decodeString(seed & 0x15e, encodedStrings[199], encodedStrings[339]))
                    .append(offset)
                    .toString());
            // Ends at the inner element's END_TAG, or earlier at the END_TAG of a non-empty
            // unmatched child, with the same rule as the other loops.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();
                log(new StringBuilder()
                        .append(decodeString(242, encodedStrings[94], -encodedStrings[148]))
                        .append(name)
                        .toString());
                if (parser.isEmptyElementTag())
                {
                    log(new StringBuilder().append(decodeString(134, encodedStrings[218], encodedStrings[52] - 1)).append(name).toString());
                    // Moves onto the empty element's END_TAG so the loop's next() steps past it.
                    parser.nextTag();
                }
                else if (name.equals(decodeString(181, encodedStrings[155], encodedStrings[292] - 1)))
                {
                    // creativeType is read first because readText leaves the start tag.
                    creativeType = parser.getAttributeValue(namespace, decodeString(309, encodedStrings[19], 55));
                    staticUrl = readText(parser);
                    log(new StringBuilder().append(decodeString(272, encodedStrings[155], encodedStrings[122])).append(creativeType).append(decodeString(encodedStrings[117], encodedStrings[155], encodedStrings[339])).append(staticUrl).toString());
                }
                else if (name.equals(decodeString(196, encodedStrings[19], encodedStrings[19] | 0x10)))
                {
                    htmlUrl = readText(parser);
                    log(new StringBuilder().append(decodeString(259, encodedStrings[217], encodedStrings[217] << 1)).append(htmlUrl).toString());
                }
                else if (name.equals(decodeString(214, encodedStrings[155], -encodedStrings[148])))
                {
                    // Stored without a log line, unlike the other resources; the last occurrence
                    // wins.
                    iframeUrl = readText(parser);
                }
                else if (name.equals(decodeString(102, encodedStrings[217], -encodedStrings[148])))
                {
                    // Scans the click container's children until its END_TAG; name is reused for
                    // each child and is not needed after the loop.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }
                        name = parser.getName();
                        log(new StringBuilder()
                                .append(decodeString(encodedStrings[69], encodedStrings[19], -encodedStrings[148]))
                                .append(name)
                                .toString());
                        if (parser.isEmptyElementTag())
                        {
                            log(new StringBuilder().append(decodeString(349, encodedStrings[339], encodedStrings[339] | 0x19)).append(name).toString());
                            parser.nextTag();
                        }
                        else if (name.equals(decodeString(149, encodedStrings[27], -encodedStrings[148])))
                        {
                            // The last occurrence wins if there are several.
                            iconClickThrough = readText(parser);
                            log(new StringBuilder().append(decodeString(168, encodedStrings[9], -encodedStrings[148])).append(iconClickThrough).toString());
                        }
                        else if (name.equals(decodeString(288, encodedStrings[18], -encodedStrings[148])))
                        {
                            String text = readText(parser);
                            // Created on first use; repeated URLs are stored once.
                            if (iconClickTracking == null) iconClickTracking = new HashSet<String>();
                            iconClickTracking.add(text);
                            log(new StringBuilder().append(decodeString(seed + 5, encodedStrings[218], -encodedStrings[148])).append(text).toString());
                        }
                    }
                }
                else if (name.equals(decodeString(398, encodedStrings[27], -encodedStrings[148])))
                {
                    // Each view tracking element adds its text; the set stays null when there are
                    // none.
                    String text = readText(parser);
                    if (iconViewTracking == null) iconViewTracking = new HashSet<String>();
                    iconViewTracking.add(text);
                    log(new StringBuilder().append(decodeString(326, encodedStrings[66], -encodedStrings[148])).append(text).toString());
                }
            }
        }

        public String getStaticUrl()
        {
            return staticUrl;

        }

        public String getCreativeType()
        {
            return creativeType;
        }

        public String getHtmlUrl()
        {
            return htmlUrl;
        }

        public String getIframeUrl() { return iframeUrl; }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }

        public String getIconClickThrough()
        {
            return iconClickThrough;
        }

        public Set<String> getIconViewTracking()
        {
            return iconViewTracking;
        }

        public Set<String> getIconClickTracking()
        {
            return iconClickTracking;
        }

        public String getDuration()
        {
            return duration;
        }

        public String getOffset()
        {
            return offset;
        }

        public String getxPosition()
        {
            return xPosition;
        }

        public String getyPosition()
        {
            return yPosition;
        }

        public String getApiFramework()
        {
            return apiFramework;
        }

        public String getProgram()
        {
            return program;
        }

        // Rebuilds an obfuscated string from this class's encoded table.
        private static String decodeString(int start, int lengthSeed, int valueSeed)
        {
            // Builds 24 - lengthSeed bytes starting from valueSeed + 44. Each later byte subtracts
            // data[index] after index is incremented from 401 - start. Bytes are cut to 8 bits,
            // mapped by the hibyte-0 String constructor and interned.
            int value = valueSeed + 44;
            int length = 24 - lengthSeed;
            int index = 401 - start;
            byte[] data = encodedStrings;
            int pos = 0;
            byte[] decodedBytes = new byte[length];
            if (data == null)
            {
                value += -index;
            }
            while (true)
            {
                decodedBytes[pos++] = (byte) value;
                if (pos == length)
                {
                    return new String(decodedBytes, 0).intern();
                }
                index++;
                value += -data[index];
            }
        }
    }

    /**
     * Extends IOException, so any catch of IOException around the XmlParser constructor also
     * catches it.
     */
    public static class VastException extends IOException
    {
        /**
         * Stays 0 unless the code string parses as an int.
         */
        private int code;

        public VastException(String detailMessage, String code)
        {
            super(detailMessage);
            // For example, "303" gives 303, while "E1", an empty string or null leaves 0.
            try
            {
                this.code = Integer.parseInt(code);
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        public int getCode()
        {
            return this.code;
        }
    }

    /**
     * Also an IOException subclass, thrown when the root's first child has neither of the two
     * recognized names.
     */
    public static class InvalidVastXML extends IOException
    {
        public InvalidVastXML(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
