/*
 * Lists the status entries (L_2) of one shipment as cards. Each card shows date, code, description
 * and note, each behind a fixed label. The card colour comes from the status code, compared
 * without regard to case with the str_ass and str_gia resource strings. The adapter holds the list
 * by reference, getItemCount and onBindViewHolder read it, and setL_2List swaps it.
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
import it.htg.ribalta.activity.SchedaSpedizioneActivity;
import it.htg.ribalta.model.L_2;

import java.text.MessageFormat;
import java.util.ArrayList;

public class SchedaSpeRecyclerViewAdapter  extends RecyclerView.Adapter<SchedaSpeRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = SchedaSpeRecyclerViewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater mInflater;
    private String autistaCode;
    private String operatorCode;
    private String codiceOperazione;
    private String dataodierna;
    private ArrayList<L_2> l_2List;
    private final Resources resources;
    private CardView statiCardContainer;
    private SchedaSpedizioneActivity mActivity;
    ISchedaRecycler mListener;

    public SchedaSpeRecyclerViewAdapter(Context context, ArrayList<L_2> l_2List, String operatorCode, String dataodierna,String autistaCode, String codiceOperazione, SchedaSpedizioneActivity mActivity) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.l_2List = l_2List;
        this.operatorCode=operatorCode;
        this.dataodierna=dataodierna;
        this.autistaCode=autistaCode;
        this.codiceOperazione=codiceOperazione;
        resources = context.getResources();
        this.mActivity=mActivity;
        this.mListener=mListener;

    }


    /**
     * Only replaces the reference. The caller must notify the adapter for the new entries to be
     * bound.
     */
    public void setL_2List(ArrayList<L_2> l_2List) {
        this.l_2List = l_2List;
    }

    @NonNull
    @Override
    public SchedaSpeRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.recyclerview_stati_scheda_list_item, parent, false);
        return new SchedaSpeRecyclerViewAdapter.ViewHolder(view,context,mListener);

    }

    @Override
    public void onBindViewHolder(@NonNull SchedaSpeRecyclerViewAdapter.ViewHolder holder, int position) {
        L_2 shipmentSheetDetail = l_2List.get(position);

        // The labels are fixed in code, and MessageFormat prints a null field as the text "null".
        holder.dataEsito.setText(MessageFormat.format("data. : {0}",shipmentSheetDetail.getE_201()));
        holder.codiceEsito.setText(MessageFormat.format("Stato: {0}",shipmentSheetDetail.getE_202()));
        holder.descrizioneEsito.setText(MessageFormat.format("Descrizione: {0}",shipmentSheetDetail.getE_203()));
        holder.notaEsito.setText(MessageFormat.format("Nota: {0}",shipmentSheetDetail.getE_204()));

        // getE_202 must be non-null, since equalsIgnoreCase is called on it. The match ignores
        // case, so any capitalisation of the str_ass text picks reclamation_bg and of str_gia
        // picks Fuchsia. Any other code, including an empty one, falls to
        // design_default_color_secondary.
        if(shipmentSheetDetail.getE_202().equalsIgnoreCase(resources.getString(R.string.str_ass))) {
            holder.statiCardContainer.setBackgroundColor(resources.getColor(R.color.reclamation_bg));
        }else if(shipmentSheetDetail.getE_202().equalsIgnoreCase(resources.getString(R.string.str_gia))){
                holder.statiCardContainer.setBackgroundColor(resources.getColor(R.color.Fuchsia));
        }
         else {
            holder.statiCardContainer.setBackgroundColor(resources.getColor(R.color.design_default_color_secondary));
        }


    }

    @Override
    public int getItemCount() {
        // Throws if l_2List is null, so the constructor and setL_2List need a non-null list.
        return l_2List.size();
    }

    public interface ISchedaRecycler{
        void gotoBrdDetails(L_2 shipmentSheetDetail);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView dataEsito;
        private final TextView codiceEsito;
        private final TextView descrizioneEsito;
        private final TextView notaEsito;
        private final CardView statiCardContainer;
        ISchedaRecycler mListener;

        public ViewHolder(View view, Context context, ISchedaRecycler mListener) {
            super(view);
            SchedaSpeRecyclerViewAdapter.this.context = context;
            this.mListener = mListener;
            // The views are looked up once per holder and reused on every bind.
            dataEsito = view.findViewById(R.id.data_esito);
            codiceEsito = view.findViewById(R.id.codice_esito);
            descrizioneEsito = view.findViewById(R.id.descrizione_esito);
            notaEsito = view.findViewById(R.id.nota_esito);
            statiCardContainer = view.findViewById(R.id.stati_card_container);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            L_2 shipmentSheetDetail = l_2List.get(position);

            mListener.gotoBrdDetails(shipmentSheetDetail);


        }
    }


}
