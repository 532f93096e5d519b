/*
 * Shows a blocking alert when the connection is lost, and when the user taps OK it closes the
 * passed dialog and ends the whole app. Nothing happens if the activity is null or already
 * finishing, and any exception, including a null ctx, is only logged.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import it.htg.ribalta.R;

public class AppUtils {

    /**
     * Gestisce perdita di connessione: chiude dialog, mostra alert, esce dall'app.
     * @param activity L'activity corrente
     * @param dialog Eventuale dialog da chiudere
     * @param ctx Context per accesso risorse/colori
     */
    public static void handleLostConnection(Activity activity, AlertDialog dialog, Context ctx) {
        try {
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Connessione persa")
                        .setMessage("Impossibile completare il login.\nL'app verrà chiusa.")
                        .setCancelable(false)
                        .setPositiveButton("OK", (di, i) -> {
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            activity.finishAffinity();
                            System.exit(0);
                        })
                        .show();
                Utils.showCustomToast(activity.getApplicationContext(), "Connessione assente. Chiudo l'app.", ctx.getColor(R.color.colorAccent));
            }
        } catch (Exception e) {
            Log.e("AppUtils", "Errore in handleLostConnection: " + e.getMessage());
        }
    }
}
