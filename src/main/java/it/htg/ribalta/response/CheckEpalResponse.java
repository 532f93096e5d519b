/*
 * Turns an XML reply string into a list of CheckEpal records. The constructor logs the raw reply,
 * builds a pull parser with namespace processing off, moves to the first element and hands it to
 * readCheckEpalList. That method insists on an L_1 root, sends every R_65535_0 child to
 * readCheckEpal and passes any other child to skip. Parsing or I/O errors are caught and only
 * logged, so the caller sees whatever the list held at that point. The ns value, readText and skip
 * come from BaseResponse.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckEpal;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckEpalResponse extends BaseResponse {

    private static final String TAG = CheckEpalResponse.class.getSimpleName();

    /**
     * These are the element names the parser matches. E_101 to E_107 feed the seven CheckEpal
     * constructor arguments in order.
     */
    private static final String CheckEpal_LIST_TAG = "L_1";
    private static final String CheckEpal_TAG = "R_65535_0";
    private static final String CheckEpal_ID_TAG = "E_101";
    private static final String CheckEpal_CODE_TAG = "E_102";
    private static final String CheckEpal_DESCRIPTION_TAG = "E_103";
    private static final String CheckEpal_ERROR_TAG = "E_104";
    private static final String CheckEpal_SPEIDF_TAG = "E_105";
    private static final String CheckEpal_COMMITTENTE_TAG = "E_106";
    private static final String CheckEpal_NOTE_TAG = "E_107";

    private ArrayList<CheckEpal> checkEpalList;

    public CheckEpalResponse(String _response){
        DLog.i(TAG, "response " + _response);
        // A null or empty reply skips parsing entirely, which leaves checkEpalList null.
        if(_response!=null && !_response.isEmpty()){
            try {
                InputStream inputStream = new ByteArrayInputStream(_response.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream itself.
                pullParser.setInput(inputStream,null);
                // Skips the prolog and whitespace to reach the root start tag that
                // readCheckEpalList requires. Any text other than whitespace here makes nextTag
                // throw.
                pullParser.nextTag();
                readCheckEpalList(pullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException "+e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    public ArrayList<CheckEpal> getCheckEpalList() {
        return checkEpalList;
    }

    private void readCheckEpalList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root check, so a reply with a wrong root still ends with
        // an empty list rather than null.
        checkEpalList = new ArrayList<CheckEpal>();
        parser.require(XmlPullParser.START_TAG, ns, CheckEpal_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckEpal_TAG)) {
                checkEpalList.add(readCheckEpal(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry.
    private CheckEpal readCheckEpal(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckEpal_TAG);
        String id = null;
        String code = null;
        String description = null;
        String error = null;
        String speidf = null;
        String committente = null;
        String note = null;
        // Fields may come in any order. An absent element leaves its value null, and a repeated
        // one keeps the last text read. For example, a record holding only E_101 with SI builds a
        // CheckEpal that is ok, with every other field null.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckEpal_ID_TAG)) {
                id = readText(parser, CheckEpal_ID_TAG);
            } else if (nome.equals(CheckEpal_CODE_TAG)) {
            	code = readText(parser, CheckEpal_CODE_TAG);
            } else if (nome.equals(CheckEpal_DESCRIPTION_TAG)) {
            	description = readText(parser, CheckEpal_DESCRIPTION_TAG);
            } else if (nome.equals(CheckEpal_ERROR_TAG)) {
            	error = readText(parser, CheckEpal_ERROR_TAG);
            } else if (nome.equals(CheckEpal_SPEIDF_TAG)) {
            	speidf = readText(parser, CheckEpal_SPEIDF_TAG);
            } else if (nome.equals(CheckEpal_COMMITTENTE_TAG)) {
            	committente = readText(parser, CheckEpal_COMMITTENTE_TAG);
            } else if (nome.equals(CheckEpal_NOTE_TAG)) {
            	note = readText(parser, CheckEpal_NOTE_TAG);
            } else {
                skip(parser);
            }
        }
        return new CheckEpal(id, code, description, error, speidf, committente, note);
    }
}
