/*
 * Reads a single status code from an XML reply, taken from the E_100 element of the rows under the
 * root list element, and carries its own copies of the text, number and skip helpers. The string
 * constructor parses straight into code through readResult, and the no-argument constructor leaves
 * code null. It does not extend BaseResponse and has no text field.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseResponseRelease {

    private static final String TAG =
            BaseResponseRelease.class.getSimpleName();

    private static final String BASE_RESULT_TAG = "L_1";
    private static final String BASE_TAG = "R_65535_0";
    private static final String BASE_CODE_TAG = "E_100";
    private static final String BASE_RESULT_OK = "OK";
   
    // We don't use namespaces
    protected static final String ns = null;

    private String  code;

    public String getCode() {
        return code;
    }

    /**
     * Case-insensitive match on OK only, so "SI", which BaseResponse accepts, returns false here,
     * as does a null code.
     */
    public boolean isOk() { 
        return code != null && 
                (code.equalsIgnoreCase(BASE_RESULT_OK)); 
        
    }
    

    public BaseResponseRelease() { }

    public BaseResponseRelease(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            // Null or empty input skips parsing, so code stays null and isOk returns false.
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
     * Each row's E_100 overwrites code, so the last row wins; any other element, E_101 and E_102
     * included, is skipped with its contents.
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
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }  
    }

    protected String readText(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, field);
        // An empty element gives "" because next() reaches its end tag directly; after text,
        // nextTag moves to that end tag, and the final require throws if anything else sits
        // inside.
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
            // The "" returned for an empty element fails to parse, so it is logged and gives 0.
            i = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            DLog.e(TAG, "readInt NumberFormatException " + e.getMessage());
        }
        return i;
    }

    protected double readDouble(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        String val = readText(parser, field);
        // A comma is read as the decimal mark: "2,75" becomes "2.75" and parses as 2.75, while
        // text that still fails to parse is logged and gives 0.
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
        // The counter stops on the skipped element's own end tag, so the caller's next() continues
        // with the following sibling.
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
