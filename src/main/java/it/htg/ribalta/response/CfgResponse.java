/*
 * Parses the configuration reply XML into a list of Cfg rows with a pull parser, inside a
 * constructor that never throws: parse errors are only logged.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.Cfg;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reply of the CFG command: L_1 > R_65535_0, one row per configuration. Every child element of a
 * row is one Cfg value, stored under the element's name (DB, DEVICE_AUTHORIZED, FTPPORT, ...).
 */
public class CfgResponse extends BaseResponse {

    private static final String TAG =
            CfgResponse.class.getSimpleName();

    private static final String CFG_LIST_TAG = "L_1";
        private static final String CFG_TAG = "R_65535_0";

    private ArrayList<Cfg> cfgList;

    public ArrayList<Cfg> getCfgList() {
        return cfgList;
    }

    public CfgResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {
            if (xml != null && !xml.isEmpty()) {
                // getBytes uses the platform default charset, and a null encoding in setInput lets
                // the parser take the encoding from the XML declaration.
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag moves past the prolog and whitespace to the root start tag, which
                // readCfgList then checks is L_1.
                parser.nextTag();
                readCfgList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readCfgList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // As in CFREPResponse: a wrong root gives an empty list, null or empty input leaves it null.
        cfgList = new ArrayList<Cfg>();
        parser.require(XmlPullParser.START_TAG, ns, CFG_LIST_TAG);
        // Loops over the root's children until the root's own end tag; text events between
        // elements are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CFG_TAG)) {
                cfgList.add(readCfg(parser));
            } else {
                // Any child other than a row is skipped whole, so unexpected elements don't stop
                // parsing.
                skip(parser);
            }
        }
    }

    private Cfg readCfg(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CFG_TAG);
        Cfg cfg = new Cfg();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Every child becomes a Cfg entry keyed by its element name, so new configuration
            // fields need no parser change; a repeated element keeps its last value.
            cfg.set(name, readText(parser, name));
        }
        return cfg;
    }
}
