/*
 * Lists the packages of one shipment, each with a checkbox showing whether it is already recorded
 * as read, and lets the operator force the reading of an unread package when the chkcfcarnolet
 * setting is on. A tap asks for confirmation; on OK the package is saved through PackagesManager,
 * the shipment is marked as read, a local "ActionSpeAvailable" broadcast is sent and the list is
 * redrawn. When the number of read packages then equals the shipment's package total, the hosting
 * activity is closed. Cancel puts the checkbox and card back to their unread state.
 */
package it.htg.ribalta.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.DettaglioSpedizioneActivity;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ColloCo;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewSpeColliAdapter extends RecyclerView.Adapter<RecyclerViewSpeColliAdapter.ViewHolder> {
    private static final String TAG = "RecyclerViewSpeColliAdapter";
    private List<ColloCo> colliList;
    private LayoutInflater mInflater;
    private Context context;
    private final Resources resources;
    private Spe spe;
    private DettaglioSpedizioneActivity mActivity;
    /**
     * Points at this adapter so the dialog's anonymous listener can ask it to redraw all rows.
     */
    private RecyclerViewSpeColliAdapter recyclerViewColliAdapter;
    protected AlertDialog dialog = null;
    /**
     * Delivers broadcasts only to receivers registered inside this app process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private ArrayList<Spe> listSpe;

    public RecyclerViewSpeColliAdapter(Context context, ArrayList<ColloCo> colliList, Spe spe, DettaglioSpedizioneActivity mActivity, ArrayList<Spe> listSpe) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.colliList = colliList;
        resources = context.getResources();
        this.spe = spe;
        this.mActivity = mActivity;
        this.recyclerViewColliAdapter = this;
        this.listSpe = listSpe;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public RecyclerViewSpeColliAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_colli_list_item, parent, false);
        return new RecyclerViewSpeColliAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerViewSpeColliAdapter.ViewHolder holder, int position) {
        ColloCo co = colliList.get(position);
        holder.collo.setText(co.getCode());
        // A non-zero count means the package is already recorded as read. Its checkbox and card
        // are then disabled, so it cannot be forced twice; an unread one enables them again.
        long countCollo = PackagesManager.getInstance(context).findSpeCheckBySpeUnique(co.getCode());
        if (countCollo == 0) {
            holder.mSolvedCheckBox.setChecked(false);
            holder.mSolvedCheckBox.setEnabled(true);
            holder.collo_card_container.setEnabled(true);
        } else {
            holder.mSolvedCheckBox.setChecked(true);
            holder.mSolvedCheckBox.setEnabled(false);
            holder.collo_card_container.setEnabled(false);
        }

        // With the setting off, the checkbox only displays the state: taps do not toggle it, and
        // the holder attached no click listeners either.
        if(!SettingsManager.getInstance(context).isChkcfcarnolet()){
            holder.mSolvedCheckBox.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return colliList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView collo;
        private final CheckBox mSolvedCheckBox;
        private final CardView collo_card_container;

        public ViewHolder(View convertView, Context ctx) {
            super(convertView);
            // Overwrites the outer context field, which the dialog builder and the PackagesManager
            // calls then use.
            context = ctx;
            collo = convertView.findViewById(R.id.collo);
            mSolvedCheckBox = convertView.findViewById(R.id.collo_solved);
            collo_card_container = convertView.findViewById(R.id.collo_card_container);
            // The setting is read once per holder, so a change affects only holders created
            // afterwards; recycled rows keep the listeners, or lack of them, they were built with.
            if(SettingsManager.getInstance(context).isChkcfcarnolet()) {
                mSolvedCheckBox.setOnClickListener(this);
                collo_card_container.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row no longer maps to an item, e.g. during removal, so the tap
            // is ignored rather than reading index -1.
            if (position == RecyclerView.NO_POSITION) return;
            final ColloCo colloCo = colliList.get(position);
            int id = v.getId();
            // Both the card and the checkbox lead to the same confirmation dialog.
            if (id == R.id.collo_card_container || id == R.id.collo_solved) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.attention);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // Not cancelable, so the dialog ends only through OK or Cancel, and one of
                    // those listeners always settles the checkbox state.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records this package for the shipment, keyed by the shipment's
                            // unique id, together with the device id and the current log date from
                            // Utils.
                            PackagesManager.getInstance(context).savePackages(colloCo.getCode(), "4",
                                    spe.getSpeditionId_univoco(),
                                    Utils.getDeviceId(context), "CAR", "true", "false", Utils.getTodayDateLog(), "0", "0", "", "true", "true");

                            // Marks the shipment object held by this adapter as read.
                            spe.setBarcode_letto("true");

                            Intent intent = new Intent("ActionSpeAvailable");
                            localBroadcastManager.sendBroadcast(intent);

                            //Forzo il refresh della lista o se i colli li ho letti tutti riporto l'utente alla videata precedente
                            recyclerViewColliAdapter.notifyDataSetChanged();
                            // Read count after the save, compared as text with the shipment total:
                            // e.g. getPackages() "3" and a count of 3 close the screen, while a
                            // total written as "03" would not match.
                            long countPackagesLettiSpe = PackagesManager.getInstance(context).getCountPackagesLettiSpe(spe.getSpeditionId_univoco(),"true");
                            String totalPackages = spe.getPackages();
                            if(totalPackages.equalsIgnoreCase(String.valueOf(countPackagesLettiSpe))) {
                                mActivity.finish();
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clicking the checkbox has already toggled it to checked before the
                            // dialog appears, so Cancel unchecks it and re-enables the card.
                            mSolvedCheckBox.setChecked(false);
                            collo_card_container.setEnabled(true);
                        }
                    });

                    // The warning text is R.string.forzatura_lettura_collo with the package code
                    // filled in.
                    builder.setMessage(String.format(resources.getString(R.string.forzatura_lettura_collo), colloCo.getCode()));
                    builder.show();
            }

        }

    }
}
