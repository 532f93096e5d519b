/*
 * Lists the package codes (colli) of one shipment, each with a checkbox that shows whether
 * PackagesManager already holds a check for that code. When the isChkcfcarnolet setting is on,
 * tapping a card or its checkbox clears the checkbox and passes the code to an
 * OnColloActionListener. When it is off, no click listener is set and the checkbox is made
 * non-clickable. Check state is read from the PackagesManager singleton at bind time, so a rebind
 * reflects any change stored there.
 */
package it.htg.ribalta.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.DettaglioSpedizioneActivity;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.Spe;

import java.util.ArrayList;

public class SpeColliRecyclerViewAdapter extends RecyclerView.Adapter<SpeColliRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = SpeColliRecyclerViewAdapter.class.getSimpleName();
    protected AlertDialog dialog = null;
    private boolean trovato;
    private ArrayList<String> colliList;
    private Context context;
    private LayoutInflater mInflater;
    private final Resources resources;
    private Spe spe;
    private OnColloActionListener actionListener;
    private SpeColliRecyclerViewAdapter recyclerViewColliAdapter;
    private ArrayList<Spe> listSpe;
    private String operatorcode;
    private String codiceOperazione;
    private String autistacode;
    private String targacode;
    private String servizicode;
    private String dataOdierna = "";
    private DettaglioSpedizioneActivity mActivity;

    public SpeColliRecyclerViewAdapter(Context context, ArrayList<String> colliList, Spe spe, OnColloActionListener actionListener, final ArrayList<Spe> listSpe, final String operatorcode, final String codiceOperazione, final String autistacode, final String targacode, final String servizicode, String dataOdierna) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.colliList = colliList;
        resources = context.getResources();
        this.spe = spe;
        this.actionListener = actionListener;
        recyclerViewColliAdapter = this;
        this.listSpe = listSpe;
        this.operatorcode = operatorcode;
        this.codiceOperazione = codiceOperazione;
        this.autistacode = autistacode;
        this.targacode = targacode;
        this.servizicode = servizicode;
        this.dataOdierna = dataOdierna;
    }


    @NonNull
    @Override
    public SpeColliRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = mInflater.inflate(R.layout.recyclerview_colli_list_item, parent, false);
        return new SpeColliRecyclerViewAdapter.ViewHolder(view, context);

    }

    @Override
    public void onBindViewHolder(@NonNull SpeColliRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.collo.setText(colliList.get(position));

        // PackagesManager returns 0 for a collo not yet checked. Any other value marks it checked
        // and locks both the checkbox and the card; 0 unlocks them again.
        if (PackagesManager.getInstance(context).findSpeCheckBySpeUnique(colliList.get(position)) == 0) {
            holder.mSolvedCheckBox.setChecked(false);
            holder.mSolvedCheckBox.setEnabled(true);
            holder.collo_card_container.setEnabled(true);
        } else {
            holder.mSolvedCheckBox.setChecked(true);
            holder.mSolvedCheckBox.setEnabled(false);
            holder.collo_card_container.setEnabled(false);
        }

        // With the setting off the checkbox is also made non-clickable, so a tap does not toggle
        // it.
        if (!SettingsManager.getInstance(context).isChkcfcarnolet()) {
            holder.mSolvedCheckBox.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if colliList is null, so the constructor must receive a non-null list.
        return colliList.size();
    }

    /**
     * Implemented by the caller to handle a tapped package code, which is passed as the only
     * argument.
     */
    public interface OnColloActionListener {
        void onForzaturaCollo(String colloSenzaBolla);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView collo;
        private final CheckBox mSolvedCheckBox;
        private final CardView collo_card_container;

        public ViewHolder(View view, Context context) {
            super(view);
            SpeColliRecyclerViewAdapter.this.context = context;
            collo = view.findViewById(R.id.collo);
            mSolvedCheckBox = view.findViewById(R.id.collo_solved);
            collo_card_container = view.findViewById(R.id.collo_card_container);

            // The setting is read once per holder, when it is created. A holder built while the
            // setting was off has no click listeners even if the setting is turned on later.
            if (SettingsManager.getInstance(SpeColliRecyclerViewAdapter.this.context).isChkcfcarnolet()) {
                mSolvedCheckBox.setOnClickListener(this);
                collo_card_container.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            String colliBolla = colliList.get(position);

            // The card and the checkbox share this handler, so the view id tells which of the two
            // was tapped. Both take the same path below.
            int id = view.getId(); // get the id of the item that calls this method
            if (id == R.id.collo_card_container ||
                    id == R.id.collo_solved) {

                // A CheckBox toggles itself before its click listener runs. Clearing it here means
                // a tap never leaves it checked, whether it came from the box or from the card.
                // The real state shows again on the next bind from PackagesManager.
                mSolvedCheckBox.setChecked(false);
                // Without a listener a tap only clears the checkbox.
                if (actionListener != null) {
                    actionListener.onForzaturaCollo(colliBolla);
                }
            }
        }
    }

}
