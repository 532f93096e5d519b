/*
 * Shows the disclaimer layout and records whether the user accepts it. Accepting writes true into
 * the "user_conditions" preferences, under the key read from the str_accepted string resource, and
 * closes the screen with RESULT_OK. Cancelling closes it with RESULT_CANCELED and writes nothing.
 * A dialog version saves the same flag on Agree and ends the whole process on Disagree.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.htg.ribalta.R;

public class DisclaimerActivity extends Activity {




    /**
     * Assigned in onCreate before any listener can run, so both click handlers and the dialog can
     * resolve the preference key through it.
     */
    private Resources res;
    /**
     * Public so other code can open the same preferences file and read the acceptance flag stored
     * there.
     */
    public static final String PREFS_NAME = "user_conditions";
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        setContentView(R.layout.activity_disclaimer);

        Button BtnDisclaimer = findViewById(R.id.disclaimerButton);
        BtnDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(res.getString(R.string.str_accepted), true);
                // apply() writes to disk in the background, but later reads of these preferences
                // in this process see the new value at once.
                editor.apply();
                // The result is set before finish() so that a caller using startActivityForResult
                // receives it.
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        });

        Button BtnDisclaimerBack = findViewById(R.id.disclaimerCancelButton);
        BtnDisclaimerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No preference is written, so any earlier acceptance stays as it was.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        });

    }

    private void showSuccessErrAccDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog cannot be cancelled, the back key cannot dismiss it and the user has
        // to choose a button.
        builder.setMessage( "LEGAL DISCLAIMER: ... " )
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(res.getString(R.string.str_accepted), true);

                        // Commit the edits!
                        editor.apply();

                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // System.exit(0) ends the whole app process, not only this activity.
                        System.exit(0);

                    }
                });

        builder.show();
    }

}
