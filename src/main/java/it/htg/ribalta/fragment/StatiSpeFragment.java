/*
 * Lists the status entries of one shipment. onCreate reads three codes and a parcelable L_1 list
 * from the arguments under the same "schedaspe" key the sheet fragment uses. onViewCreated titles
 * the page with E_101 of the first record, then copies that record's L_2 entries into a list and
 * hands it to a SchedaSpeRecyclerViewAdapter. Only the first L_1 is used.
 */
package it.htg.ribalta.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.SchedaSpedizioneActivity;
import it.htg.ribalta.adapter.SchedaSpeRecyclerViewAdapter;
import it.htg.ribalta.model.L_1;
import it.htg.ribalta.model.L_2;

import java.util.ArrayList;

public class StatiSpeFragment extends Fragment {

    private static final String TAG = "StatiSpeFragment";
    public static final String OPERATOR_CODE = "operatorcode";

    public static final String AUTISTA_CODE = "autistacode";
    public static final String SCHEDA_SPE = "schedaspe";
    public static final String OPERATION_CODE = "operationcode";

    private String operatorCode = "";
    private String autistacode = "";
    private String codiceOperazione = "";

    private ArrayList<L_1> shipmentSheetList = null;
    /**
     * This list lives as long as the fragment and is the same object every adapter built here is
     * given.
     */
    ArrayList<L_2> shipmentSheetDetailList = new ArrayList<L_2>();

    private RecyclerView statiSpeListRecycler;

    private Resources res;
    /**
     * The field is not assigned anywhere in this class, so the adapter receives null for it.
     */
    private SchedaSpedizioneActivity schedaSpedizioneActivity;

    public StatiSpeFragment() {
        // Required empty public constructor
    }

    /**
     * Holds the adapter built last in onViewCreated, or stays null when the first record has no
     * L_2 entries.
     */
    public SchedaSpeRecyclerViewAdapter schedaSpeRecyclerViewAdapter=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, res and shipmentSheetList stay null and onViewCreated dereferences
        // both, so the fragment needs arguments with a non-empty SCHEDA_SPE list.
        if (getArguments() != null) {
            operatorCode = getArguments().getString(OPERATOR_CODE);
            autistacode = getArguments().getString(AUTISTA_CODE);
            codiceOperazione = getArguments().getString(OPERATION_CODE);
            shipmentSheetList = getArguments().getParcelableArrayList(SCHEDA_SPE);
            res = getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stati_spe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView nome_operazione = view.findViewById(R.id.lista_stati_spedizione);
        // String.format fills the resource's placeholder with E_101 of the first record.
        nome_operazione.setText(String.format(res.getString(R.string.lista_stati_spedizione), shipmentSheetList.get(0).getE_101()));
        nome_operazione.setTextColor(Color.WHITE);
        nome_operazione.setBackgroundColor(getResources().getColor(R.color.DarkOrchid));

        statiSpeListRecycler = view.findViewById(R.id.recyclerview_stati_spe_List);
        statiSpeListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no L_2 entries the loop body never runs, so no adapter is set and the recycler
        // keeps its inflated visibility. shipmentSheetDetailList lives as long as the fragment,
        // not the view, so it is cleared before a new view is filled.
        shipmentSheetDetailList.clear();
        // Each pass adds one entry, then builds a fresh adapter over the same list and sets it.
        // With three entries, three adapters are created, and the recycler keeps the one set on
        // the third pass, which sees all three entries.
        for (int i = 0; i < shipmentSheetList.get(0).getL_2().size(); i++) {
            // Elements from getL_2() are cast one by one, so an element of another type throws
            // ClassCastException here.
            shipmentSheetDetailList.add((L_2) shipmentSheetList.get(0).getL_2().get(i));
            statiSpeListRecycler.setVisibility(View.VISIBLE);
            schedaSpeRecyclerViewAdapter = new SchedaSpeRecyclerViewAdapter(getActivity(), shipmentSheetDetailList, operatorCode, "", autistacode, codiceOperazione, schedaSpedizioneActivity);

            // This tells the RecyclerView that changes in adapter content won't alter its own
            // size, so it can skip a relayout of itself on such changes.
            statiSpeListRecycler.setHasFixedSize(true);

            if (shipmentSheetDetailList != null) {
                statiSpeListRecycler.setAdapter(schedaSpeRecyclerViewAdapter);
            }
        }
    }
}
