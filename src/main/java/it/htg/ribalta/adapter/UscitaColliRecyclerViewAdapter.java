/*
 * Shows a list of Spe shipments as cards, one per row, and fills each card from the shipment's
 * fields and from string resources. onBindViewHolder builds a gate/weight line and chooses how the
 * card looks by comparing two package counts read as integers: istante_call below to_read, equal
 * to it, or any other case. The adapter's speList is read by binding, by getItemCount and by each
 * holder's click handler, so it must match what the RecyclerView was last told about. A tap looks
 * up the shipment's package list through the BordereauManager singleton and passes both to the
 * IUscitaColliRecycler listener.
 */
package it.htg.ribalta.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.model.ColloLetto;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UscitaColliRecyclerViewAdapter extends RecyclerView.Adapter<UscitaColliRecyclerViewAdapter.ViewHolder>{
    private List<ColloLetto> listaColliLetti = new ArrayList<>();
    private final Resources resources;
    private LetturaColliActivity lmActivity;
    private String operatorCode;
    private String autistaCode;
    private ArrayList<Spe> speList;
    private Context context;
    IUscitaColliRecycler mListener;
    private LayoutInflater mInflater;
    private String codiceOperazione;
    private String targa, servizi, dataOdierna;
    private CardView speCardContainer;

    // data is passed into the constructor
    public UscitaColliRecyclerViewAdapter(Context context, ArrayList<Spe> list, String operatorCode, String autistaCode, String codiceOperazione, String targa, String servizi, String dataOdierna, LetturaColliActivity lmActivity, IUscitaColliRecycler listener) {
        this.context = context;
        // The inflater is taken once from the given context and reused by every onCreateViewHolder
        // call.
        this.mInflater = LayoutInflater.from(context);
        this.speList = list;
        this.operatorCode = operatorCode;
        this.autistaCode = autistaCode;
        this.codiceOperazione = codiceOperazione;
        this.targa = targa;
        this.servizi = servizi;
        this.dataOdierna = dataOdierna;
        resources = context.getResources();
        this.lmActivity = lmActivity;
        mListener = listener;

    }

    /**
     * Only the list reference is replaced and no notify call is made here, so the rows on screen
     * change only after the caller notifies the adapter, while getItemCount reports the new size
     * at once.
     */
    public void setSpeList(ArrayList<Spe> list){
        this.speList = list;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.recyclerview_bordereau_spuntacolli_list_item, parent, false);
        return new ViewHolder(view,context,mListener);
    }


    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position indexes speList directly, so the list must not be shorter than the count last
        // reported to the RecyclerView.
        final Spe s = speList.get(position);
        listaColliLetti = BordereauManager.getInstance().getColliletti(speList);
        holder.speCode.setText(s.getSpeditionNumber());
        holder.speDate.setText(s.getSpeditionDate());
        holder.speCommittente.setText(Utils.getValueOrDefault(s.getSenderReference(), ""));
        holder.speDestinatario.setText(Utils.getValueOrDefault(s.getCompanyName(), ""));
        holder.speDestinazione.setText(String.format(resources.getString(R.string.label_Spe_District_place),s.getDistrict(),s.getPlace()));
        // labelColliSpe gets the istante_call count as its first argument and the to_read count as
        // its second.
        holder.speTotColli.setText(String.format(resources.getString(R.string.labelColliSpe),String.valueOf(s.getSpe_total_packages_istante_call()), String.valueOf(s.getSpe_total_packages_to_read())));


        final String sGate = Utils.getValueOrDefault(s.getSpe_gate(), "").trim();
        final String sPeso = Utils.getValueOrDefault(s.getWeight(), "").trim();
        String sGatePeso;
        // The gate is tested first, so when both parts are blank the weight-only string is used
        // with an empty weight. Example: gate "B2" with weight "" gives str_gate_only, and gate ""
        // with weight "12" gives str_peso_only.
        if (sGate.isEmpty()) {
            sGatePeso = String.format(resources.getString(R.string.str_peso_only), sPeso);
        } else if (sPeso.isEmpty()) {
            sGatePeso = String.format(resources.getString(R.string.str_gate_only), sGate);
        } else {
            sGatePeso = String.format(resources.getString(R.string.str_gate_peso), sGate, sPeso);
        }
        holder.speGate.setText(sGatePeso);
        // Single-line is set only when one part is missing, so with both gate and weight the
        // combined text may wrap.
        holder.speGate.setSingleLine(sGate.isEmpty() || sPeso.isEmpty());


        // Both counts must be numeric strings, or parseInt throws NumberFormatException. A partial
        // read such as 3 of 5 gets the reclamation background. A recycled holder may come from a
        // hidden card, so the card is shown first.
        holder.speCardContainer.setVisibility(View.VISIBLE);
        if((Integer.parseInt(s.getSpe_total_packages_istante_call())) < Integer.parseInt(s.getSpe_total_packages_to_read()) && (Integer.parseInt(s.getSpe_total_packages_istante_call())) != 0) {

            holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.reclamation_bg));

        }else if((Integer.parseInt(s.getSpe_total_packages_istante_call())) == Integer.parseInt(s.getSpe_total_packages_to_read()) && (Integer.parseInt(s.getSpe_total_packages_istante_call())) != 0) {
            // Example: 5 of 5 read collapses the whole card, so the row takes no space but keeps
            // its position in the list.
            holder.speCardContainer.setVisibility(View.GONE);
            holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.HotPink));

        }else {

            // This branch is reached for 0 read against any total. It is also reached when more
            // are read than expected, for example 6 of 5, because neither branch above matches.
            holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.status_text));
        }
    }


    // total number of rows
    @Override
    public int getItemCount() {
        // Hidden cards are counted too, because fully read shipments stay in speList and are only
        // collapsed during binding.
        return speList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The views are looked up once per holder in the constructor and reused across rebinds, so
         * onBindViewHolder never has to search the row layout.
         */
        private final TextView speCode;
        private final TextView speDate;
        private final TextView speCommittente;
        private final TextView speDestinatario;
        private final TextView speDestinazione;
        private final TextView speTotColli;
        private final TextView speGate;

        private final CardView speCardContainer;

        IUscitaColliRecycler mListener;

        public ViewHolder(View itemView, Context context, IUscitaColliRecycler listener) {
            super(itemView);
            /** store the context and view **/
            UscitaColliRecyclerViewAdapter.this.context = context;
            mListener = listener;
            this.speCode = itemView.findViewById(R.id.shipmentCode);
            this.speDate = itemView.findViewById(R.id.shipmentDate);
            this.speCommittente = itemView.findViewById(R.id.committente);
            this.speDestinatario = itemView.findViewById(R.id.destinatario);
            this.speDestinazione = itemView.findViewById(R.id.destinazione);
            this.speTotColli = itemView.findViewById(R.id.shipmentPackage);
            this.speGate = itemView.findViewById(R.id.shipmentGate);
            this.speCardContainer = itemView.findViewById(R.id.spe_colli_card_container);
            // Only the card container listens for taps, and the holder itself is the listener, so
            // clicks go to onClick below.
            speCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the row is waiting for a layout update, and the
            // tap is then ignored.
            int position =  getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Spe sped = speList.get(position);
            // The tapped Spe comes from this adapter's list, but its packages are resolved against
            // BordereauManager's own list and matched by getSpeditionId_univoco.
            ArrayList<Spe> listSpe=BordereauManager.getInstance().getSpeList();

            ArrayList<String> arrayListColliSpe = BordereauManager.getInstance().getColliFromCodiceSpedizioneUscita(listSpe, sped.getSpeditionId_univoco());
            mListener.gotoSpeDetails(sped,arrayListColliSpe);
        }
    }



    /**
     * The host implements this interface and receives the tapped shipment together with the
     * strings BordereauManager returns for it, called from the click handler on the UI thread.
     */
    public interface IUscitaColliRecycler{
        void gotoSpeDetails(Spe spe, ArrayList<String> arrayListColliSpe);
    }
}
