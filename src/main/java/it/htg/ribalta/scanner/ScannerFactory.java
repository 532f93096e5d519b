/*
 * Picks a barcode scanner backend for the running device by matching substrings of the lowercased
 * Build.MANUFACTURER and Build.MODEL. The Context variant also requires each vendor SDK class to
 * be loadable and builds the backend by reflection. When no SDK class is found, it falls back to
 * ZXing for known scanner hardware and to the camera scanner for everything else. The Activity
 * variant skips the SDK checks and constructs backends directly. When nothing matches, it chooses
 * between ZXing and ML Kit camera scanning depending on Google Play services. Checks run in a
 * fixed order, so the first match wins.
 */
package it.htg.ribalta.scanner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.htg.ribalta.utils.CameraScannerImpl;
import it.htg.ribalta.utils.CustomScannerImpl;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.DatalogicScannerImpl;
import it.htg.ribalta.utils.HoneywellScannerImpl;
import it.htg.ribalta.utils.MLKitScannerImpl;
import it.htg.ribalta.utils.RangerProScannerImpl;
import it.htg.ribalta.utils.UrovoScannerImpl;
import it.htg.ribalta.utils.Utils;
import it.htg.ribalta.utils.ZXingScannerImpl;
import it.htg.ribalta.utils.ZebraScannerImpl;

public class ScannerFactory {
    private static final String TAG = "ScannerFactory";

    /**
     * Order matters: manufacturer checks come before model checks, so a Datalogic or "ranger"
     * manufacturer with BarCodeReader present gets DatalogicScannerImpl even if its model also
     * names a RangerPro. Example: manufacturer "Honeywell" without AidcManager on the classpath
     * matches no later rule and ends at CameraScannerImpl.
     */
    public static ScannerInterface create(Context context) {

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();

        Utils.logError(context," - " + TAG + ": create() Manufacturer: [" + manufacturer + "] Model: [" + model + "]");

        if (isHoneywell(manufacturer) && isClassAvailable("com.honeywell.aidc.AidcManager")) {
            return createInstance("it.htg.ribalta.utils.HoneywellScannerImpl");
        }

        if (isUrovo(manufacturer) && isClassAvailable("android.device.ScanManager")) {
            return createInstance("it.htg.ribalta.utils.UrovoScannerImpl");
        }

        if (isZebra(manufacturer) && isClassAvailable("com.symbol.emdk.EMDKManager")) {
            return createInstance("it.htg.ribalta.utils.ZebraScannerImpl");
        }

        if (isDatalogic(manufacturer) && isClassAvailable("com.zebra.adc.decoder.BarCodeReader")) {
            return createInstance("it.htg.ribalta.utils.DatalogicScannerImpl");
        }

        // A v700 model takes this branch on its name alone, without the SDK check; if the class
        // then fails to load, createInstance returns the camera scanner instead.
        if (isV700(model) || (isCustom(manufacturer) && isRangerPro(model)
                && isClassAvailable("com.zebra.zebrascanner.ZebraScanner"))) {
            return createInstance("it.htg.ribalta.utils.RangerProScannerImpl");
        }

        if ((isV710(model) || isRangerPro(model))) {
            if (isClassAvailable("com.zebra.adc.decoder.BarCodeReader")) {
                return createInstance("it.htg.ribalta.utils.CustomScannerImpl");
            }
        }

        // Dispositivi con scanner ma senza SDK disponibile
        if (isRangerPro(model) || isV710(model) || isV700(model) || isCustom(manufacturer)) {
            return new ZXingScannerImpl();
        }

        return new CameraScannerImpl();
    }


    /**
     * Resolving the class by name turns a missing or failing backend into a caught exception. Any
     * Exception while loading, instantiating or casting is logged and replaced by
     * CameraScannerImpl, so callers get a scanner instead of an exception.
     */
    private static ScannerInterface createInstance(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (ScannerInterface) clazz.newInstance();
        } catch (Exception e) {
            DLog.w(TAG, "Fallback to Camera: " + e.getMessage());
            return new CameraScannerImpl();
        }
    }

    /**
     * Class.forName also initializes the class; only ClassNotFoundException maps to false, and any
     * other failure propagates to the caller.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isHoneywell(String mf) {
        return mf.contains("honeywell") || mf.contains("hand held");
    }

    private static boolean isUrovo(String mf) {
        return mf.contains("urovo") || mf.contains("idata");
    }

    private static boolean isZebra(String mf) {
        return mf.contains("zebra") || mf.contains("motorola solutions");
    }

    private static boolean isCustom(String mf) {
        return mf.contains("custom");
    }

    private static boolean isV700(String model) {
        return model.contains("v700");
    }

    private static boolean isV710(String model) {
        return model.contains("v710");
    }

    private static boolean isRanger_Pro(String model) {
        return model.contains("Ranger_Pro");
    }

    private static boolean isDatalogic(String mf) {
        return mf.contains("datalogic") || mf.contains("ranger");
    }


    /**
     * Unlike create(Context), this path checks no SDK classes and matches narrower names: only
     * "honeywell" and "zebra", not "hand held" or "motorola solutions". A vendor backend is
     * therefore constructed even when its SDK is absent.
     */
    public static ScannerInterface create(Activity activity) {

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();

        if (manufacturer.contains("honeywell")) {
            return new HoneywellScannerImpl();
        }

        if (manufacturer.contains("urovo") || manufacturer.contains("idata")) {
            return new UrovoScannerImpl();
        }

        if (manufacturer.contains("zebra")) {
            return new ZebraScannerImpl();
        }

        if (manufacturer.contains("datalogic")) {
            return new DatalogicScannerImpl();
        }

        // RangerPro / V700 / V710
        if (isV700(model) || (isCustom(manufacturer) && isRangerPro(model))) {
            return new RangerProScannerImpl();
        }

        if (isV710(model) || isRangerPro(model)) {
            return new CustomScannerImpl();
        }

        // =========================
        // Fallback camera
        // =========================
        return createCameraScanner(activity);
    }

    // =========================
    // Helper
    // =========================

    private static boolean isRangerPro(String model) {
        // Matches any of three spellings in the lowercased model, e.g. "p-ranger 2" or
        // "ranger_pro".
        return model.contains("ranger_pro")
                || model.contains("p-ranger")
                || model.contains("p_ranger");
    }

    /**
     * A v700 model gets ZXing; otherwise ML Kit is used when Google Play services report SUCCESS,
     * and ZXing when they do not.
     */
    private static ScannerInterface createCameraScanner(Activity activity) {
        String model = Build.MODEL.toLowerCase();

        if (model.contains("v700") || model.contains("Ranger_Pro") || isLowEndDevice()) {
            Utils.logError(activity," - ScannerFactory: camera fallback → ZXingScannerImpl");
            return new ZXingScannerImpl();
        }

        if (isGmsAvailable(activity)) {
            Utils.logError(activity," - ScannerFactory: camera fallback → MLKitScannerImpl");
            return new MLKitScannerImpl();
        }

        Utils.logError(activity," - ScannerFactory: camera fallback → ZXingScannerImpl (no GMS)");
        return new ZXingScannerImpl();
    }


    /**
     * Any result other than SUCCESS (missing, disabled or outdated services) and any exception
     * count as unavailable.
     */
    private static boolean isGmsAvailable(Activity activity) {
        try {
            return GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(activity)
                    == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isLowEndDevice() {
        return false; // opzionale
    }
}
