/*
 * Shows each shipment of a list as a card in a RecyclerView and, on a tap, hands that shipment and
 * its package codes to a listener. onCreateViewHolder inflates the item layout and builds a
 * ViewHolder that wires the card's click. onBindViewHolder fills the texts from the Spe at that
 * position, then colours or hides the card by comparing the read and expected package counts. The
 * list is held by reference and read by getItemCount, onBindViewHolder and the click handler, so
 * all three see whatever list was last stored. On a tap the ViewHolder asks the BordereauManager
 * singleton for the package codes and passes them, with the Spe, to the ISpeRecycler listener.
 */
package it.htg.ribalta.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.BordereauSpuntaColliActivity;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;

public class BordereauSpuntaColliRecyclerViewAdapter  extends RecyclerView.Adapter<BordereauSpuntaColliRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = BordereauSpuntaColliRecyclerViewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater mInflater;
    private String autistaCode;
    private String operatorCode;
    private String codiceOperazione;
    private String targa;
    private String servizi;
    private ArrayList<Spe> speList;
    private final Resources resources;
    private CardView speCardContainer;
    private BordereauSpuntaColliActivity mActivity;
    /**
     * Handed to every ViewHolder when it is created; it receives the shipment and its package
     * codes on a card tap.
     */
    ISpeRecycler mListener;
    public BordereauSpuntaColliRecyclerViewAdapter(Context context, ArrayList<Spe> speList, String operatorCode, String autistaCode, String codiceOperazione, String targa, String servizi, BordereauSpuntaColliActivity mActivity, ISpeRecycler mListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.speList = speList;
        this.operatorCode=operatorCode;
        this.autistaCode=autistaCode;
        this.codiceOperazione=codiceOperazione;
        this.targa=targa;
        this.servizi=servizi;
        resources = context.getResources();
        this.mActivity=mActivity;
        this.mListener=mListener;

    }


    /**
     * Only swaps the reference. The RecyclerView redraws from the new list after the caller
     * notifies the adapter, because getItemCount and onBindViewHolder read this field.
     */
    public void setSpeList(ArrayList<Spe> speList) {
        this.speList = speList;
    }

    @NonNull
    @Override
    public BordereauSpuntaColliRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The parent supplies layout params, and attachToRoot is false because the RecyclerView
        // attaches the row view itself.
        View view = mInflater.inflate(R.layout.recyclerview_bordereau_spuntacolli_list_item, parent, false);
        return new BordereauSpuntaColliRecyclerViewAdapter.ViewHolder(view,context,mListener);

    }

    @Override
    public void onBindViewHolder(@NonNull BordereauSpuntaColliRecyclerViewAdapter.ViewHolder holder, int position) {
        Spe spe = speList.get(position);

        holder.speCode.setText(spe.getSpeditionNumber());
        holder.speDate.setText(spe.getSpeditionDate());
        // An empty string is passed as the fallback to Utils.getValueOrDefault, so a missing
        // sender reference or company name does not leave the previous row's text in a recycled
        // holder.
        holder.speCommittente.setText(Utils.getValueOrDefault(spe.getSenderReference(),""));
        holder.speDestinatario.setText(Utils.getValueOrDefault(spe.getCompanyName(),""));
        holder.speDestinazione.setText(String.format(resources.getString(R.string.label_Spe_District_place),spe.getDistrict(),spe.getPlace()));

        // The read count is the first format argument and the expected count the second. Both are
        // strings, which are also parsed as integers further down.
        holder.speTotColli.setText(String.format(resources.getString(R.string.labelColliSpe),String.valueOf(spe.getSpe_total_packages_istante_call()),String.valueOf(spe.getSpe_total_packages_to_read())));


        // Both values are trimmed so that whitespace-only gates or weights count as empty in the
        // choice below.
        String gate = Utils.getValueOrDefault(spe.getSpe_gate(),"").trim();
        String peso = Utils.getValueOrDefault(spe.getWeight(),"").trim();

        String gatePeso;

        // There are three cases. With no gate only the weight is shown, even when it is empty too.
        // A gate with no weight shows only the gate, and both together use str_gate_peso. Example:
        // gate "A3" with weight " " trims to "" and picks str_gate_only.
        if (gate.isEmpty()) {
            gatePeso = String.format(resources.getString(R.string.str_peso_only),peso);
        } else {
            if (peso.isEmpty()) {
                gatePeso = String.format(resources.getString(R.string.str_gate_only),gate);
            } else {
                gatePeso = String.format(resources.getString(R.string.str_gate_peso),gate,peso);
            }
        }

       holder.speGate.setText(gatePeso);
       // The text is kept to one line when at most one of the two values is present. With both it
       // may wrap.
       holder.speGate.setSingleLine(gate.isEmpty() || peso.isEmpty());


        // Colour rule. A partly read shipment (0 < read < expected, for example 2 of 5) gets
        // reclamation_bg. Read equal to expected and nonzero (5 of 5) hides the card. Anything
        // else, such as 0 read or more than expected, gets status_text. Both counts must be
        // numeric strings, because Integer.parseInt throws NumberFormatException on null or
        // non-digits. A recycled holder may come from a hidden card, so the card is shown first.
        holder.speCardContainer.setVisibility(View.VISIBLE);
        if (Integer.parseInt(spe.getSpe_total_packages_istante_call()) < Integer.parseInt(spe.getSpe_total_packages_to_read()) && Integer.parseInt(spe.getSpe_total_packages_istante_call()) != 0) {
            holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.reclamation_bg));
             DLog.e(TAG, "onBindViewHolder Istante_call "+spe.getSpe_total_packages_istante_call());
        }else if (Integer.parseInt(spe.getSpe_total_packages_istante_call()) == Integer.parseInt(spe.getSpe_total_packages_to_read()) && Integer.parseInt(spe.getSpe_total_packages_istante_call()) != 0) {
            holder.speCardContainer.setVisibility(View.GONE);

                  holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.HotPink));
            DLog.e(TAG, "onBindViewHolder Istante_call "+spe.getSpe_total_packages_istante_call());
        }
        else {
            holder.speCardContainer.setBackgroundColor(resources.getColor(R.color.status_text));
        }

    }

    @Override
    public int getItemCount() {
        // Throws if speList is null, so the list given to the constructor or to setSpeList must be
        // non-null.
        return speList.size();
    }

    /**
     * Implemented by the screen that opens a shipment's detail. It receives the tapped Spe and the
     * package codes found for it.
     */
    public interface ISpeRecycler{
        void gotoSpeDetails(Spe spe, ArrayList<String> listacolli);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView speCode;
        private final TextView speDate;
        private final TextView speCommittente;
        private final TextView speDestinatario;
        private final TextView speDestinazione;
        private final TextView speTotColli;
        private final TextView speGate;
        private final CardView speCardContainer;
        ISpeRecycler mListener;
        /**
         * Also stores the context on the outer adapter. Only the card gets a click listener, with
         * this holder as the handler.
         */
        public ViewHolder(View view, Context context, ISpeRecycler mListener) {
            super(view);
            BordereauSpuntaColliRecyclerViewAdapter.this.context = context;
            this.mListener = mListener;
            speCode = view.findViewById(R.id.shipmentCode);
            speDate = view.findViewById(R.id.shipmentDate);
            speCommittente = view.findViewById(R.id.committente);
            speDestinatario = view.findViewById(R.id.destinatario);
            speDestinazione = view.findViewById(R.id.destinazione);
            speTotColli = view.findViewById(R.id.shipmentPackage);
            speGate = view.findViewById(R.id.shipmentGate);
            speCardContainer = view.findViewById(R.id.spe_colli_card_container);

            speCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time, so the item matches the current list. It is NO_POSITION while
            // the adapter is updating, and then the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Spe spe = speList.get(position);

            // The package codes come from the list kept by BordereauManager, matched by the
            // shipment's unique id, not from this adapter's speList.
            ArrayList<Spe> speListConColliArr = BordereauManager.getInstance().getSpeList();
            ArrayList<String> listacolli=BordereauManager.getInstance().getColliFromCodiceSpedizioneUscita(speListConColliArr, spe.getSpeditionId_univoco());

            mListener.gotoSpeDetails(spe,listacolli);


        }
    }


}
