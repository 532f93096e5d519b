/*
 * Shows one shipment sheet as read-only text. onCreate pulls three codes and a parcelable list of
 * L_1 records from the fragment arguments. onViewCreated then writes fields of the list's first
 * record into the inflated layout's TextViews, and any further records are ignored. Labels come
 * partly from string resources filled by String.format and partly from literal MessageFormat
 * patterns. The two DDT views and the note view are filled and made visible only when their value
 * holds non-blank text.
 */
package it.htg.ribalta.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.htg.ribalta.R;
import it.htg.ribalta.model.L_1;
import it.htg.ribalta.model.L_2;
import it.htg.ribalta.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class SchedaSpeFragment extends Fragment {
    private static final String TAG = "SchedaSpeFragment";
    public static final String OPERATOR_CODE = "operatorcode";
    public static final String SPELIST = "SpeList";
    public static final String ElencoColli = "ElencoColli";
    public static final String SERVIZI = "servizi";
    public static final String SCOLLO = "scollo";

    public static final String AUTISTA_CODE = "autistacode";
    public static final String SPEDIZIONE = "spedizione";
    public static final String SCHEDA_SPE = "schedaspe";
    public static final String OPERATION_CODE = "operationcode";
    public static final String TARGA_CODE = "targacode";

    private String operatorCode = "";
    private String autistaCode = "";
    private String operationCode = "";

    /**
     * This stays null unless the arguments supply a SCHEDA_SPE list.
     */
    private ArrayList<L_1> shipmentSheetList = null;
    ArrayList<L_2> shipmentSheetDetailList = new ArrayList<L_2>();
    private Resources res;


    public SchedaSpeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the codes keep their "" defaults while res and shipmentSheetList stay
        // null, and onViewCreated dereferences both without checks. So the fragment must be
        // created with arguments holding a SCHEDA_SPE list of at least one L_1. A key missing from
        // a present Bundle makes getString return null, which replaces the "" default.
        if (getArguments() != null) {
            operatorCode = getArguments().getString(OPERATOR_CODE);
            autistaCode = getArguments().getString(AUTISTA_CODE);
            operationCode = getArguments().getString(OPERATION_CODE);
            shipmentSheetList = getArguments().getParcelableArrayList(SCHEDA_SPE);
            // res is cached only inside this branch, so it is set only when arguments exist.
            res = getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scheda_spe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView nota;
        TextView mittente;
        TextView numspedid;
        TextView indirizzo;
        TextView provlocdest;
        TextView provlocmitt;
        TextView committente;
        TextView datespe;
        TextView destinatario;
        TextView ddtCliente;
        TextView ddtAusilario;
        TextView operazione;
        TextView indirizzoMittente;
        TextView palColliPesoVolume;
        TextView indirizzoDestinatario;
        TextView scadenzaConsegna;

        nota = view.findViewById(R.id.note);
        mittente = view.findViewById(R.id.mittente);
        numspedid = view.findViewById(R.id.numSpedID);
        indirizzo = view.findViewById(R.id.indirizzo);
        provlocdest = view.findViewById(R.id.capLocprovDest);
        provlocmitt = view.findViewById(R.id.capLocprovMitt);
        committente = view.findViewById(R.id.committente);
        datespe = view.findViewById(R.id.shipmentDate);
        destinatario = view.findViewById(R.id.destinatario);
        ddtCliente = view.findViewById(R.id.ddt_cliente);
        ddtAusilario = view.findViewById(R.id.ddt_ausilario);
        operazione = view.findViewById(R.id.titoloperazione);
        indirizzoMittente = view.findViewById(R.id.indirizzoMittente);
        palColliPesoVolume = view.findViewById(R.id.palletColliPesoVolume);
        indirizzoDestinatario = view.findViewById(R.id.indirizzoDestinatario);
        scadenzaConsegna = view.findViewById(R.id.shipmentDateExpiration);

        operazione.setText(res.getString(R.string.scheda_spe_title));
        operazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // With MessageFormat, a null argument prints as the text "null", and a numeric one gets
        // locale grouping (12345 becomes "12,345" in an English locale). E_101 is passed without
        // getValueOrDefault, so it is exposed to both.
        numspedid.setText(MessageFormat.format("N. sped: {0}", shipmentSheetList.get(0).getE_101()));
        // TextView shows empty text for a null CharSequence, so a missing date or expiry leaves
        // the view blank.
        datespe.setText(shipmentSheetList.get(0).getE_103());
        scadenzaConsegna.setText(shipmentSheetList.get(0).getE_106());

        // Null becomes "" so that trim() can run. A value of "  " trims to empty and leaves the
        // view as the layout set it, while "123" makes it visible with "Ddt n. 123". There is no
        // else branch, so the view is never hidden here.
        String ddt_cliente = (shipmentSheetList.get(0).getE_104() == null ? "" : shipmentSheetList.get(0).getE_104());
        if (!ddt_cliente.trim().isEmpty()) {
            ddtCliente.setVisibility(View.VISIBLE);
            ddtCliente.setText(MessageFormat.format("Ddt n. {0}", Utils.getValueOrDefault(shipmentSheetList.get(0).getE_104(), "")));
        }
        // E_105 gets the same blank test and is shown as "Ddt-aux: ..." only when it has non-blank
        // text.
        String AuxDdtCliente = (shipmentSheetList.get(0).getE_105() == null ? "" : shipmentSheetList.get(0).getE_105());
        if (!AuxDdtCliente.trim().isEmpty()) {
            ddtAusilario.setVisibility(View.VISIBLE);
            ddtAusilario.setText(MessageFormat.format("Ddt-aux: {0}", Utils.getValueOrDefault(shipmentSheetList.get(0).getE_105(), "")));
        }

        // The resource string is the format, and it receives one argument. If the resource asks
        // for more placeholders than supplied, String.format throws
        // MissingFormatArgumentException.
        committente.setText(String.format(res.getString(R.string.committente_dettaglio_spe), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_123(), "")));
        mittente.setText(MessageFormat.format("Mittente: {0}", Utils.getValueOrDefault(shipmentSheetList.get(0).getE_110(), "")));
        // Arguments go in the order E_112 then E_111, as the recipient line uses E_115 then E_114.
        // Both share one resource, whose placeholders decide where each value lands.
        indirizzoMittente.setText(String.format(res.getString(R.string.address_indirizzo_cap_localita_pro_scheda), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_112(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_111(), "")));
        destinatario.setText(MessageFormat.format("Destinatario: {0}", Utils.getValueOrDefault(shipmentSheetList.get(0).getE_113(), "")));
        indirizzoDestinatario.setText(String.format(res.getString(R.string.address_indirizzo_cap_localita_pro_scheda), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_115(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_114(), "")));
        // Five values, E_116 through E_120 in that order, fill the placeholders of one resource
        // string. Adding or removing a placeholder there requires changing this argument list to
        // match.
        palColliPesoVolume.setText(String.format(res.getString(R.string.message_pallet_colli_peso_volume_epal), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_116(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_117(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_118(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_119(), ""), Utils.getValueOrDefault(shipmentSheetList.get(0).getE_120(), "")));
        // As with the DDT fields, a null or whitespace-only note leaves the note view as the
        // layout set it, and only non-blank text is shown.
        String notashipment = (shipmentSheetList.get(0).getE_122() == null ? "" : shipmentSheetList.get(0).getE_122());
        if (!notashipment.trim().isEmpty()) {
            nota.setVisibility(View.VISIBLE);
            nota.setText(Utils.getValueOrDefault(shipmentSheetList.get(0).getE_122(), ""));
        }

    }

}
