/*
 * Reads the status of an XML reply, a code and a text taken from rows under the root list element,
 * and supplies the parsing helpers that the list responses in this package reuse. The string
 * constructor parses into code and text through readResult. The no-argument constructor parses
 * nothing, and subclasses call it before running their own readers. The helpers readText, readInt,
 * readDouble and skip each expect the parser on a start tag and leave it on the matching end tag,
 * which keeps every caller's loop in step.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseResponse {

    private static final String TAG =
            BaseResponse.class.getSimpleName();

    private static final String BASE_RESULT_TAG = "L_1";
    private static final String BASE_TAG = "R_65535_0";
    private static final String BASE_CODE_TAG = "E_101";
    private static final String BASE_TEXT_TAG = "E_102";

    private static final String BASE_RESULT_OK = "OK";
    private static final String BASE_RESULT_SI = "SI";
   
    // We don't use namespaces
    protected static final String ns = null;

    private String  code;
    private String  text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * True only for a non-null code equal to OK or SI in any letter case: "si" passes, while "" or
     * null fails.
     */
    public boolean isOk() { 
        return code != null && 
                (code.equalsIgnoreCase(BASE_RESULT_OK) || code.equalsIgnoreCase(BASE_RESULT_SI)); 
        
    }
    
    public BaseResponse() { }

    public BaseResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            // Null or empty input skips parsing, so code and text stay null.
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parser.nextTag();
                readResult(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    /**
     * Each row's E_101 and E_102 overwrite code and text, so with several rows the last one wins,
     * and every other element is skipped whole.
     */
    private void readResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, BASE_RESULT_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(BASE_TAG)) {
                parser.require(XmlPullParser.START_TAG, ns, BASE_TAG);
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name1 = parser.getName();
                    if (name1.equals(BASE_CODE_TAG)) {
                        code = readText(parser, BASE_CODE_TAG);
                    } else if (name1.equals(BASE_TEXT_TAG)) {
                        text = readText(parser, BASE_TEXT_TAG);
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }  
    }

    /**
     * Gives "" for an empty element such as <E_101/>, since next() then lands on its end tag at
     * once; a child element inside makes the last require throw.
     */
    protected String readText(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, field);
        if (parser.next()==XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        } 
        parser.require(XmlPullParser.END_TAG, ns, field);
        return result;
    }

    protected int readInt(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        String val = readText(parser, field);
        int i = 0;
        try {
            // Example: "42" gives 42, while "" or "4.2" is logged and gives 0.
            i = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            DLog.e(TAG, "readInt NumberFormatException " + e.getMessage());
        }
        return i;
    }

    protected double readDouble(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        String val = readText(parser, field);
        // Treats a comma as the decimal mark: "3,5" becomes "3.5" and parses as 3.5, but "1.234,5"
        // becomes "1.234.5", fails to parse, and gives 0.
        if (val.contains(",")) {
            val = val.replace(",", ".");
        }
        double d = 0;
        try {
            d = Double.parseDouble(val);
        } catch (NumberFormatException e) {
            DLog.e(TAG, "readDouble NumberFormatException " + e.getMessage());
        }
        return d;
    }

    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting: starting on <a> in <a><b/></a>, b's start raises depth to 2, its end
        // drops it to 1, and a's end drops it to 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
