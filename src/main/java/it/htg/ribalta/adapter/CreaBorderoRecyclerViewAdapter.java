/*
 * Lists bordereaux as cards that show the number and the shipment count, and forwards the tapped
 * InsBRD to an IBrdRecycler listener. The adapter keeps the list by reference. The ViewHolder
 * reads it by adapter position when a card is clicked, so the list must stay in step with what the
 * RecyclerView was last told about it.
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
import it.htg.ribalta.activity.CreaBorderoActivity;
import it.htg.ribalta.model.InsBRD;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CreaBorderoRecyclerViewAdapter  extends RecyclerView.Adapter<CreaBorderoRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = CreaBorderoRecyclerViewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater mInflater;
    private String autistaCode;
    private String operatorCode;
    private String codiceOperazione;
    private String dataodierna;
    private ArrayList<InsBRD> insBrdList;
    private final Resources resources;
    private CardView brdCardContainer;
    private CreaBorderoActivity mActivity;
    IBrdRecycler mListener;
    public CreaBorderoRecyclerViewAdapter(Context context, ArrayList<InsBRD> insBrdList, String operatorCode, String dataodierna,String autistaCode, String codiceOperazione, CreaBorderoActivity mActivity, IBrdRecycler mListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.insBrdList = insBrdList;
        this.operatorCode=operatorCode;
        this.dataodierna=dataodierna;
        this.autistaCode=autistaCode;
        this.codiceOperazione=codiceOperazione;

        resources = context.getResources();
        this.mActivity=mActivity;
        this.mListener=mListener;

    }


    /**
     * Only swaps the reference. The caller must notify the adapter for rows to be re-bound from
     * the new list.
     */
    public void setInsBrdList(ArrayList<InsBRD> insBrdList) {
        this.insBrdList = insBrdList;
    }

    @NonNull
    @Override
    public CreaBorderoRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row view itself. The parent only
        // supplies layout params.
        View view = mInflater.inflate(R.layout.recyclerview_crea_bordero_list_item, parent, false);
        // Each holder keeps its own reference to the adapter's listener, taken at creation.
        return new CreaBorderoRecyclerViewAdapter.ViewHolder(view,context,mListener);

    }

    @Override
    public void onBindViewHolder(@NonNull CreaBorderoRecyclerViewAdapter.ViewHolder holder, int position) {
        InsBRD brd = insBrdList.get(position);

        // The labels are fixed in code. If getBrdCodeId returns a number, MessageFormat formats it
        // with locale grouping, so 1234 shows as "1,234" in an English locale, and a null value is
        // printed as "null".
        holder.numeroBordero.setText(MessageFormat.format("Bordereau n. : {0}", brd.getBrdCodeId()));
        holder.numeroSpeAssociata.setText(MessageFormat.format("Tot. spedizioni : {0}",brd.getNumSpeAssBrd()));

        // Every row gets the same background colour, so this does not depend on the bordereau.
        holder.brdCardContainer.setBackgroundColor(resources.getColor(R.color.reclamation_bg));


    }

    @Override
    public int getItemCount() {
        // Throws if the list is null, so the constructor and setInsBrdList must receive a non-null
        // list.
        return insBrdList.size();
    }

    /**
     * Implemented by the caller to open a bordereau's details. It receives the InsBRD at the
     * tapped position.
     */
    public interface IBrdRecycler{
        void gotoBrdDetails(InsBRD brd);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView numeroBordero;
        private final TextView numeroSpeAssociata;
        private final CardView brdCardContainer;
        IBrdRecycler mListener;

        /**
         * The views are looked up once per holder. Only the card container is clickable, and this
         * holder is its handler.
         */
        public ViewHolder(View view, Context context, IBrdRecycler mListener) {
            super(view);
            CreaBorderoRecyclerViewAdapter.this.context = context;
            this.mListener = mListener;
            numeroBordero = view.findViewById(R.id.numero_bordero);
            numeroSpeAssociata = view.findViewById(R.id.numero_spe_associata);
            brdCardContainer = view.findViewById(R.id.bordero_card_container);

            brdCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so the item matches the list as it is when the
            // card is tapped. While the list is changing it is unknown (-1) and the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            InsBRD brd = insBrdList.get(position);

            mListener.gotoBrdDetails(brd);


        }
    }


}
