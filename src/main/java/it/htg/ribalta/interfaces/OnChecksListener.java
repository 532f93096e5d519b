/*
 * Reports the outcome of a set of checks: success, or failure with an alert dialog and one of the
 * KO codes below.
 */
package it.htg.ribalta.interfaces;

import android.app.AlertDialog;

public interface OnChecksListener {

    public static final int KO_NETWORK = 0;
    public static final int KO_GPS = 1;
    
    public void onChecksOK();

    public void onChecksKO(AlertDialog alert, int code);
    
}
