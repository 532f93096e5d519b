/*
 * Shows each shipment of a list as a card with its number, date, sender reference, company name
 * and a packages label, and opens the shipment detail screen when a card is tapped. Each bind asks
 * PackagesManager for the number of packages already read for that shipment, so the label is
 * recomputed every time a row is shown. A tap passes the operator code, the tapped shipment and
 * the whole list to DettaglioSpedizioneActivity.
 */
package it.htg.ribalta.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.BordereauSpuntaColliActivity;
import it.htg.ribalta.activity.DettaglioSpedizioneActivity;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.model.Spe;

import java.util.ArrayList;

public class RecyclerViewBordereauSpuntaColliAdapter extends RecyclerView.Adapter<RecyclerViewBordereauSpuntaColliAdapter.ViewHolder> {

    /**
     * Backing list used by binding, the item count and clicks alike; setSpeList swaps it, and the
     * rows show the new list once the adapter is notified of the change.
     */
    private ArrayList<Spe> speList;
    private String operatorCode;
    private LayoutInflater mInflater;
    private Context context;
    private final Resources resources;
    private BordereauSpuntaColliActivity mActivity;
    /**
     * Outer field set by every ViewHolder constructor, so it holds the card of the most recently
     * created holder.
     */
    private CardView speCardContainer;

    public RecyclerViewBordereauSpuntaColliAdapter(Context context, ArrayList<Spe> colliList, String operatorCode, BordereauSpuntaColliActivity mActivity) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.speList = colliList;
        this.operatorCode = operatorCode;
        resources = context.getResources();
        this.mActivity = mActivity;
    }

    public void setSpeList(ArrayList<Spe> speList) {
        this.speList = speList;
    }

    @Override
    public RecyclerViewBordereauSpuntaColliAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_bordereau_spuntacolli_list_item, parent, false);
        return new RecyclerViewBordereauSpuntaColliAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerViewBordereauSpuntaColliAdapter.ViewHolder holder, int position) {
        Spe spe = speList.get(position);
        // Counts the packages of this shipment stored with the flag "true", looked up by its
        // unique id; this number fills the first slot of the label.
        long countPackagesLettiSpe = PackagesManager.getInstance(context).getCountPackagesLettiSpe(spe.getSpeditionId_univoco(),"true");
        holder.speCode.setText(spe.getSpeditionNumber());
        holder.speDate.setText(spe.getSpeditionDate());
        holder.speCommittente.setText(spe.getSenderReference());
        holder.speDestinatario.setText(spe.getCompanyName());
        holder.speTotColli.setText(spe.getTotal_packages_read_for_delivery());
        // Remaining packages are the for-delivery total minus the of-delivery total, e.g. "10" and
        // "4" give 6; both strings must parse as integers, or parseInt throws
        // NumberFormatException.
        int mColliInCaricoRim = Integer.parseInt(spe.getTotal_packages_read_for_delivery()) - Integer.parseInt(spe.getTotal_packages_read_of_delivery());
        // The shown label is R.string.labelColliSpe filled with the read count first and the
        // remaining count second.
        holder.speTotColli.setText(String.format(resources.getString(R.string.labelColliSpe),String.valueOf(countPackagesLettiSpe),String.valueOf(mColliInCaricoRim)));
    }

    @Override
    public int getItemCount() {
        return speList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView speCode;
        private final TextView speDate;
        private final TextView speCommittente;
        private final TextView speDestinatario;
        private final TextView speTotColli;

        /**
         * Also stores ctx in the outer context field, which onClick uses to start the activity;
         * only the card container gets the click listener.
         */
        public ViewHolder(View convertView, Context ctx) {
            super(convertView);
            context = ctx;
            speCode = convertView.findViewById(R.id.shipmentCode);
            speDate = convertView.findViewById(R.id.shipmentDate);
            speCommittente = convertView.findViewById(R.id.committente);
            speDestinatario = convertView.findViewById(R.id.destinatario);
            speTotColli = convertView.findViewById(R.id.shipmentPackage);
            speCardContainer = convertView.findViewById(R.id.spe_colli_card_container);
            speCardContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row no longer maps to an item, e.g. while it is being removed,
            // so the tap is dropped instead of indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Spe spe = speList.get(position);
            Intent intent = new Intent(context, DettaglioSpedizioneActivity.class);
            intent.putExtra("operatorcode", operatorCode);
            intent.putExtra("ElencoColli", spe);
            // Sending the list as a parcelable array list extra requires Spe to be Parcelable,
            // which also lets the single shipment travel under "ElencoColli".
            intent.putParcelableArrayListExtra("SpeList", speList);
            context.startActivity(intent);
        }

    }
}
