/*
 * Stand-in for the company's backend (shwl.aspx), used by the tests and the README command: it is
 * not the company's server. It holds the data of stubs/server/backend.txt and answers every command
 * the app sends from that data and from what earlier commands changed (kept in memory only), in the
 * row layout the app's response classes parse. The PIN activation is a licence check and is always
 * refused here.
 */
package stub.backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every command goes through rispondi. The maps the constructor fills and the read sets are the
 * only state, and they live in memory only. Package, operator and segnacollo keys are stored
 * through su, so every lookup must pass its code through su as well.
 */
class Backend {

	/** The CFG command name: fixed in the app (SettingsManager.cfg), not a setting. */
	static final String CMD_CFG = "@PLM.CFG.E02";

	/** Each configured command (key of htgrb) with the database key it is sent to. */
	private static final String[][] COMANDI = {
			{"CMDCHKOPE", "DBCHKGTE"}, {"CMDCHKOPEMAG", "DB"}, {"CMDWSINSBRD", "DB"}, {"CMDELENCOSPECOLLI", "DB"},
			{"CMDASSIMMCOLLO", "DB"}, {"CMDWSCOLTRC", "DB"}, {"CMDCONFERMACARICOCOLLO", "DB"}, {"CMDCFCHIUSURAOPECAR", "DB"},
			{"CMDCHKSPE", "DBCHKGTE"}, {"CMDCHKGTE", "DBCHKGTE"}, {"CMDINSPMIX", "DBINSPMIX"}, {"CMDWSPMIX", "DBCHKGTE"},
			{"CMDREPA", "DBCHKGTE"}, {"CMDCFREP", "DBCHKGTE"}, {"CMDWSADDEPALBRD", "DBCHKGTE"}, {"CMDWSCOLTRCVRT", "DBCHKGTE"}};

	/**
	 * servizi holds the code/description pairs of the servizio records; chkOpeMag returns them as
	 * E_101/E_102. interno is what chkOpe returns in E_102.
	 */
	static class Operatore { String codice, tipo, nome, interno; final List<String[]> servizi = new ArrayList<>(); }
	/**
	 * Stored under interno, which must parse as an integer because insBrd derives the next number
	 * from every key. chiuso is set only by chiusura and is never cleared.
	 */
	static class Bordero { String interno, nome, autista, data, epal; boolean chiuso; }
	/**
	 * peso is the shipment's total weight; pesoCollo shares it evenly among colli. bordero holds a
	 * Bordero's interno, and only assImmCollo changes it.
	 */
	static class Spedizione {
		String id, numero, data, mittente, destinatario, localita, provincia, gate, epal, bordero;
		double peso;
		final List<String> colli = new ArrayList<>();
	}

	/**
	 * The app's htgrb properties. rispondi compares command names and database keys against them,
	 * and configurazione echoes every key back.
	 */
	final Properties cfg = new Properties();
	private final Map<String, String> stringhe = new HashMap<>();
	/**
	 * LinkedHashMaps keep file order, which sets the row order of insBrd, borderi and spe.
	 */
	private final Map<String, Operatore> operatori = new LinkedHashMap<>();
	private final Map<String, Bordero> borderi = new LinkedHashMap<>();
	/**
	 * Keyed by id exactly as written in the file, without su, unlike the package maps.
	 */
	private final Map<String, Spedizione> spedizioni = new LinkedHashMap<>();
	/**
	 * Uppercased package code to its shipment; all packages of one shipment share the same
	 * Spedizione object.
	 */
	private final Map<String, Spedizione> colli = new HashMap<>();
	private final Map<String, String> segnacolli = new HashMap<>();
	/** Reads: operation code + "|" + package or segnacollo. */
	private final Set<String> letti = new HashSet<>();
	/** operation|package of the reads WSCOLTRC recorded: a load confirmation (CONFERMACARICOCOLLO) is not one. */
	private final Set<String> tracciati = new HashSet<>();
	/**
	 * First association wins (insPmix uses putIfAbsent), and none is ever removed; colloPallet
	 * below works the same way.
	 */
	private final Map<String, String> colloSegnacollo = new HashMap<>();
	private final Map<String, String> colloPallet = new HashMap<>();

	/**
	 * Records are applied in file order. A servizio before its operatore, or a collo before its
	 * spedizione, finds null and throws NullPointerException. The stringhe record must be loaded
	 * before rispondi runs, or str throws.
	 */
	Backend(File dati) throws IOException {
		for (String riga : Files.readAllLines(dati.toPath(), StandardCharsets.UTF_8)) {
			if (riga.isBlank() || riga.startsWith("#")) continue;
			// The limit -1 keeps trailing empty fields: "bordero;7;BRD7;A1;OGGI;" gives six
			// fields, the last one empty.
			String[] f = riga.split(";", -1);
			switch (f[0]) {
			case "cfg":
				// read as the app reads it (Properties.load of the raw resource)
				try (InputStream in = Files.newInputStream(new File(f[1]).toPath())) { cfg.load(in); }
				break;
			case "stringhe":
				leggiStringhe(new File(f[1]));
				break;
			case "operatore": {
				Operatore o = new Operatore();
				o.codice = f[1]; o.tipo = f[2]; o.nome = f[3]; o.interno = f[4];
				operatori.put(su(o.codice), o);
				break;
			}
			case "servizio":
				operatori.get(su(f[1])).servizi.add(new String[]{f[2], f[3]});
				break;
			case "bordero": {
				Bordero b = new Bordero();
				b.interno = f[1]; b.nome = f[2]; b.autista = f[3];
				// OGGI becomes today's date as eight digits, day first, matching the date P3 that
				// insBrd compares against.
				b.data = f[4].equals("OGGI") ? LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy")) : f[4];
				b.epal = f[5];
				borderi.put(b.interno, b);
				break;
			}
			case "spedizione": {
				Spedizione s = new Spedizione();
				s.id = f[1]; s.numero = f[2]; s.data = f[3]; s.mittente = f[4]; s.destinatario = f[5]; s.localita = f[6];
				// A malformed weight throws NumberFormatException and aborts the whole load.
				s.provincia = f[7]; s.peso = Double.parseDouble(f[8]); s.gate = f[9]; s.epal = f[10]; s.bordero = f[11];
				spedizioni.put(s.id, s);
				break;
			}
			case "collo":
				// The shipment's list keeps the package code as written, while the colli key is
				// uppercased; letti and spe apply su to list entries for that reason.
				spedizioni.get(f[2]).colli.add(f[1]);
				colli.put(su(f[1]), spedizioni.get(f[2]));
				break;
			case "segnacollo":
				segnacolli.put(su(f[1]), f[2]);
				break;
			default:
				throw new IOException(dati + ": unknown record " + riga);
			}
		}
	}

	/** The app's string resources (res/values/*.xml): names the PIN/INSMAT replies must match. */
	private void leggiStringhe(File cartella) throws IOException {
		// DOTALL lets a value span lines, and the lazy group stops at the first closing tag. [^>]*
		// skips any attributes after name.
		Pattern p = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
		// listFiles gives null when the path is not a readable directory.
		File[] files = cartella.listFiles((d, n) -> n.endsWith(".xml"));
		if (files == null) throw new IOException("no folder " + cartella);
		for (File f : files) {
			Matcher m = p.matcher(Files.readString(f.toPath()));
			while (m.find()) {
				// aapt escapes: \@ \? \' \" \\ stand for the character itself
				String v = m.group(2).replaceAll("\\\\(.)", "$1");
				stringhe.put(m.group(1), v.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			}
		}
	}

	private String str(String nome) {
		String v = stringhe.get(nome);
		if (v == null) throw new IllegalStateException("string " + nome + " is missing from src/main/res/values");
		return v;
	}

	/** The reply to one command, or null when no command has this database and name. */
	String rispondi(String db, String cmd, List<String> p) {
		if (db.equals(str("str_htg")) && cmd.equals(str("str_query_configurazione_pin_cliente"))) return pin(p);
		if (db.equals(str("str_htg_distributore")) && cmd.equals(str("str_query_inserimento_matricola"))) return insMat();
		if (db.equals(str("str_htg")) && cmd.equals(CMD_CFG)) return configurazione();
		String comando = null;
		for (String[] c : COMANDI) {
			if (cmd.equals(cfg.getProperty(c[0])) && db.equals(cfg.getProperty(c[1]))) comando = c[0];
		}
		// a read confirmed against another database: this device belongs to this one
		if (comando == null && cmd.equals(cfg.getProperty("CMDWSCOLTRC"))) return xml(riga(101, 4, "NO", str("str_palmare_associato_altro_db")));
		if (comando == null) return null;
		switch (comando) {
		case "CMDCHKOPE": return chkOpe(p);
		case "CMDCHKOPEMAG": return chkOpeMag(p);
		case "CMDWSINSBRD": return insBrd(p);
		case "CMDELENCOSPECOLLI": return spe(p);
		case "CMDASSIMMCOLLO": return assImmCollo(p);
		case "CMDWSCOLTRC": return wsColTrc(p);
		case "CMDCONFERMACARICOCOLLO": return confermaCaricoCollo(p);
		case "CMDCFCHIUSURAOPECAR": return chiusura(p);
		case "CMDCHKSPE": return chkSpe(p);
		case "CMDCHKGTE": return chkGte(p);
		case "CMDINSPMIX": return insPmix(p);
		case "CMDWSPMIX": return chkPmix(p);
		case "CMDREPA": return repa(p);
		case "CMDCFREP": return cfRep(p);
		case "CMDWSADDEPALBRD": return addEpalBrd(p);
		// Only CMDWSCOLTRCVRT has no case of its own, so it lands here.
		default: return confermaVirtuale(p);
		}
	}

	// ---- JSON: the licence check (always refused) and the device registration (never registered)

	private String pin(List<String> p) {
		// P0 is the PIN and P1 the device. Every field comes from string resources, and
		// configurazioni_cliente is the quoted text [].
		String msg = "PIN " + arg(p, 0) + " non valido: nessuna licenza attiva per il dispositivo " + arg(p, 1);
		return "{" + jq(str("str_L_1")) + ":[{" + jq(str("str_risultato_server")) + ":" + jq(str("str_no"))
				+ "," + jq(str("str_messaggio_server")) + ":" + jq(msg)
				+ "," + jq(str("str_configurazioni_cliente")) + ":" + jq("[]")
				+ "," + jq(str("str_cliente")) + ":" + jq("")
				+ "," + jq(str("str_servizio")) + ":" + jq("")
				+ "," + jq(str("str_licenze_cur")) + ":" + jq("0")
				+ "," + jq(str("str_maxlicenze")) + ":" + jq("0") + "}]}";
	}

	private String insMat() {
		return "{" + jq(str("str_L_1")) + ":[{" + jq(str("str_risultato")) + ":" + jq(str("str_no"))
				+ "," + jq(str("str_in_trasmissione")) + ":" + jq(str("str_no")) + "}]}";
	}

	/** One row, one child per Cfg field: the htgrb keys, DEVICEAUTHORIZED named DEVICE_AUTHORIZED. */
	private String configurazione() {
		StringBuilder b = new StringBuilder("<R_65535_0>");
		// The TreeSet sorts the keys, so tag order is alphabetical and the same on every run.
		// Values are escaped; key names are used as tags unchanged.
		for (String k : new TreeSet<>(cfg.stringPropertyNames())) {
			String tag = k.equals("DEVICEAUTHORIZED") ? "DEVICE_AUTHORIZED" : k;
			b.append('<').append(tag).append('>').append(esc(cfg.getProperty(k))).append("</").append(tag).append('>');
		}
		return xml(b.append("</R_65535_0>").toString());
	}

	// ---- operators and bordereaux

	private String chkOpe(List<String> p) {
		// The operator code is uppercased, while the type P2 is compared ignoring case. A refusal
		// has three elements with the message in E_102; success gives E_101 SI, E_102 interno,
		// E_103 nome.
		Operatore o = operatori.get(su(arg(p, 1)));
		if (o == null) return xml(riga(101, 3, "NO", str("msg_error_operatore") + ": " + arg(p, 1)));
		if (!o.tipo.equalsIgnoreCase(arg(p, 2))) {
			return xml(riga(101, 3, "NO", str("msg_error_operatore") + " per il tipo " + arg(p, 2) + ": " + arg(p, 1)));
		}
		return xml(riga(101, "SI", o.interno, o.nome));
	}

	private String chkOpeMag(List<String> p) {
		Operatore o = operatori.get(su(arg(p, 1)));
		List<String> righe = new ArrayList<>();
		// An unknown operator, or one without services, gives the empty <L_1/>.
		if (o != null) for (String[] s : o.servizi) righe.add(riga(101, s[0], s[1]));
		return xml(righe.toArray(new String[0]));
	}

	/** P1 driver, P2 SI (create one) or NO (list the open ones of that date), P3 date. */
	private String insBrd(List<String> p) {
		Operatore o = operatori.get(su(arg(p, 1)));
		if (o == null) {
			String msg = "Autista inesistente: " + arg(p, 1);
			// The message fills E_101 and E_102 and the count is 0, so the row has the same four
			// elements as a bordereau row.
			return xml(riga(100, "NO", msg, msg, "0"));
		}
		if (arg(p, 2).equalsIgnoreCase(str("message_valore_risposta_SI"))) {
			Bordero b = new Bordero();
			int n = 1;
			// The next number is the highest key plus one, at least 1: keys 501 and 502 give 503,
			// and a non-numeric key throws NumberFormatException.
			for (String k : borderi.keySet()) n = Math.max(n, Integer.parseInt(k) + 1);
			b.interno = String.valueOf(n); b.nome = "BRD" + n; b.autista = o.codice; b.data = arg(p, 3); b.epal = "0";
			borderi.put(b.interno, b);
			return xml(rigaBordero(b));
		}
		List<String> righe = new ArrayList<>();
		for (Bordero b : borderi.values()) {
			// An empty P3 matches every date; closed bordereaux are never listed.
			if (b.autista.equals(o.codice) && !b.chiuso && (arg(p, 3).isEmpty() || b.data.equals(arg(p, 3)))) righe.add(rigaBordero(b));
		}
		// With nothing open, one SI row with code 0 and an empty name comes back instead of an
		// empty list.
		if (righe.isEmpty()) righe.add(riga(100, "SI", "0", "", "0"));
		return xml(righe.toArray(new String[0]));
	}

	private String rigaBordero(Bordero b) {
		int n = 0;
		// Counts the shipments assigned to the bordereau, not their packages.
		for (Spedizione s : spedizioni.values()) if (b.interno.equals(s.bordero)) n++;
		return riga(100, "SI", b.interno, b.nome, String.valueOf(n));
	}

	/** A bordereau by name or internal code, else the open bordereaux of a driver. */
	private List<Bordero> borderi(String chiave) {
		List<Bordero> r = new ArrayList<>();
		// A match by name (ignoring case) or interno returns closed bordereaux too. Only the
		// driver fallback skips closed ones.
		for (Bordero b : borderi.values()) if (b.nome.equalsIgnoreCase(chiave) || b.interno.equals(chiave)) r.add(b);
		if (r.isEmpty()) for (Bordero b : borderi.values()) if (b.autista.equalsIgnoreCase(chiave) && !b.chiuso) r.add(b);
		return r;
	}

	/** One row per package of the bordereaux' shipments; P1 bordereau or driver, P4 operation. */
	private String spe(List<String> p) {
		List<Bordero> bb = borderi(arg(p, 1));
		// Error rows have just one element, the message in E_100, where success rows carry OK.
		if (bb.isEmpty()) return xml(riga(100, "Bordereau inesistente: " + arg(p, 1)));
		String op = arg(p, 4);
		List<String> righe = new ArrayList<>();
		for (Bordero b : bb) {
			for (Spedizione s : spedizioni.values()) {
				if (!b.interno.equals(s.bordero)) continue;
				// Totals are per shipment. For a shipment of 3 packages with 1 read for op, each
				// of its three rows has tot 3 and nLetti 1.
				String tot = String.valueOf(s.colli.size()), nLetti = String.valueOf(letti(s, op));
				for (String c : s.colli) {
					// Twenty-eight elements, E_100 to E_127. E_118 is "true" or "false" from letti
					// for this package, and the shipment's epal and the bordereau's epal sit in
					// E_105 and E_127.
					righe.add(riga(100, "OK", s.id, s.numero, s.data, s.mittente, s.epal, tot, peso(s.peso), s.destinatario,
							"", "", s.localita, s.provincia, tot, nLetti, "", s.id, c, String.valueOf(letti.contains(op + "|" + su(c))),
							"", "", b.nome, tot, nLetti, op, s.gate, b.interno, b.epal));
				}
			}
		}
		if (righe.isEmpty()) return xml(riga(100, "Nessuna spedizione sul bordereau " + arg(p, 1)));
		return xml(righe.toArray(new String[0]));
	}

	/** CFCHIUSURAOPECAR: closes the driver's (or the named) open bordereaux. */
	private String chiusura(List<String> p) {
		List<String> chiusi = new ArrayList<>();
		for (Bordero b : borderi(arg(p, 1))) {
			// A key that names an already closed bordereau returns it from borderi, nothing
			// closes, and the reply is NO.
			if (!b.chiuso) { b.chiuso = true; chiusi.add(b.nome); }
		}
		if (chiusi.isEmpty()) return xml(riga(101, "NO", "Nessun bordereau aperto per " + arg(p, 1)));
		return xml(riga(101, "SI", "Bordereau chiuso: " + String.join(", ", chiusi)));
	}

	private String addEpalBrd(List<String> p) {
		// Looked up by interno only, not by name.
		Bordero b = borderi.get(arg(p, 1));
		if (b == null) return xml(riga(101, "NO", "Bordereau inesistente: " + arg(p, 1)));
		if (!arg(p, 2).matches("\\d+")) return xml(riga(101, "NO", "Numero EPAL non valido: " + arg(p, 2)));
		// parseInt drops leading zeros, so 007 is stored as 7. A digit string past the int range
		// throws NumberFormatException.
		b.epal = String.valueOf(Integer.parseInt(arg(p, 2)));
		return xml(riga(101, "SI", "Bordereau " + b.nome + ": EPAL " + b.epal));
	}

	// ---- package reads

	/** ASSIMMCOLLO: P3 package, P8 operation, P12 bordereau the shipment is assigned to. */
	private String assImmCollo(List<String> p) {
		String collo = su(arg(p, 3)), op = arg(p, 8);
		Spedizione s = colli.get(collo);
		if (s == null) return xml(riga(101, 12, "NO", "Collo inesistente: " + arg(p, 3)));
		// letti.add is false when this package was already read for op, by any command that
		// records reads.
		if (!letti.add(op + "|" + collo)) return xml(riga(101, 12, "NO", "Collo gi\u00e0 letto: " + arg(p, 3)));
		// The shipment moves only when P12 names an existing interno; otherwise it keeps its
		// current bordereau.
		if (borderi.containsKey(arg(p, 12))) s.bordero = arg(p, 12);
		Bordero b = borderi.get(s.bordero);
		// The read count already includes this read, because letti.add ran above. The weight is
		// per package: 10.0 kg over 4 packages gives 2.5.
		return xml(riga(101, "SI", collo, s.numero, s.mittente, s.destinatario, s.localita + " (" + s.provincia + ")", s.gate,
				String.valueOf(s.colli.size()), String.valueOf(letti(s, op)), s.id, b == null ? "" : b.nome, peso(pesoCollo(s))));
	}

	/**
	 * WSCOLTRC: P1 operation, P3 package or segnacollo, P10 anomaly, P13 identical packages. A read
	 * WSCOLTRC already recorded is refused, unless it brings an anomaly (the anomaly form sends it again).
	 */
	private String wsColTrc(List<String> p) {
		String codice = su(arg(p, 3));
		Spedizione s = colli.get(codice);
		// A segnacollo is also accepted as P3, in which case s stays null.
		if (s == null && !segnacolli.containsKey(codice)) return xml(riga(101, 4, "NO", "Collo inesistente: " + arg(p, 3)));
		String anomalia = arg(p, 10);
		// An anomaly counts only when it is non-empty, not 0, and not the no-anomaly code from the
		// string resources.
		boolean conAnomalia = !anomalia.isEmpty() && !anomalia.equals("0") && !anomalia.equals(str("str_codice_nessun_anomalia"));
		// Recorded in letti before any check, so a package traced here also counts as read in spe,
		// chkSpe and assImmCollo for the same operation.
		letti.add(arg(p, 1) + "|" + codice);
		// tracciati.add runs first, so the read is recorded even when an anomaly comes. A repeat
		// without an anomaly is refused; a repeat with one is accepted again.
		if (!tracciati.add(arg(p, 1) + "|" + codice) && !conAnomalia) return xml(riga(101, 4, "NO", "Collo gi\u00e0 letto: " + arg(p, 3)));
		if (conAnomalia) return xml(riga(101, "SI", codice, "Anomalia " + anomalia + " registrata", "Colli identici: " + arg(p, 13)));
		return xml(riga(101, "SI", codice, "Tracciamento collo registrato",
				s == null ? "Segnacollo registrato" : "Esito registrato sulla spedizione " + s.numero));
	}

	/**
	 * CONFERMACARICOCOLLO: P1 package, P4 operation, P9 anomaly. The device's backup resends the
	 * packages it stored until the server confirms them, so a package already loaded for the
	 * operation is confirmed again (with its anomaly, when one comes).
	 */
	private String confermaCaricoCollo(List<String> p) {
		String collo = su(arg(p, 1)), op = arg(p, 4);
		Spedizione s = colli.get(collo);
		if (s == null) return xml(riga(101, 3, "NO", "Collo inesistente: " + arg(p, 1)));
		// A repeat is still SI, only with different wording, so resent packages never get a
		// refusal.
		if (!letti.add(op + "|" + collo)) {
			return xml(riga(101, "SI", "Collo " + collo + " gi\u00e0 caricato",
					arg(p, 9).isEmpty() ? "Spedizione " + s.numero : "Anomalia " + arg(p, 9) + " registrata"));
		}
		// The count includes this package: the second of 3 gives "2 di 3".
		return xml(riga(101, "SI", "Collo " + collo + " caricato",
				"Spedizione " + s.numero + ": " + letti(s, op) + " di " + s.colli.size()));
	}

	/** WSCOLTRCVRT: P1 shipment id, P2 operation; reads every package of it still unread. */
	private String confermaVirtuale(List<String> p) {
		Spedizione s = spedizioni.get(arg(p, 1));
		if (s == null) return xml(riga(101, "NO", "Spedizione inesistente: " + arg(p, 1), "0"));
		int n = 0;
		// Only packages new to letti count. For 12 kg over 4 packages with 3 unread, n is 3 and
		// the reply weight is 9.0.
		for (String c : s.colli) if (letti.add(arg(p, 2) + "|" + su(c))) n++;
		if (n == 0) return xml(riga(101, "NO", "Spedizione " + s.numero + " gi\u00e0 letta", "0"));
		return xml(riga(101, "SI", "Spedizione " + s.numero + ": " + n + " colli confermati", peso(n * pesoCollo(s))));
	}

	/** CHKSPE: P1 package, P2 operation; no read. */
	private String chkSpe(List<String> p) {
		// Only looks, and letti is left unchanged. The refusal has eight elements with the message
		// in E_103.
		Spedizione s = colli.get(su(arg(p, 1)));
		if (s == null) return xml(riga(101, 8, "NO", "", "Collo inesistente: " + arg(p, 1)));
		return xml(riga(101, "SI", s.numero, s.mittente, s.destinatario, String.valueOf(s.colli.size()),
				String.valueOf(letti(s, arg(p, 2))), s.id, peso(pesoCollo(s))));
	}

	// ---- gates and pallets

	private String chkGte(List<String> p) {
		// The success row returns the segnacollo's gate in E_102.
		String gate = segnacolli.get(su(arg(p, 1)));
		if (gate == null) return xml(riga(101, "NO", "Segnacollo inesistente: " + arg(p, 1)));
		return xml(riga(101, "SI", gate));
	}

	/** INSPMIX: P1 segnacollo, P2 package, P3 gate. */
	private String insPmix(List<String> p) {
		String sc = su(arg(p, 1)), collo = su(arg(p, 2));
		if (!segnacolli.containsKey(sc)) return xml(riga(101, 3, "NO", "Segnacollo inesistente: " + arg(p, 1)));
		if (!colli.containsKey(collo)) return xml(riga(101, 3, "NO", "Collo inesistente: " + arg(p, 2)));
		// putIfAbsent returns the earlier segnacollo, which keeps the link; the success row gives
		// the segnacollo's gate in E_103.
		String gia = colloSegnacollo.putIfAbsent(collo, sc);
		if (gia != null) return xml(riga(101, 3, "NO", "Collo " + collo + " gi\u00e0 associato al segnacollo " + gia));
		return xml(riga(101, "SI", "Collo " + collo + " associato al segnacollo " + sc, segnacolli.get(sc)));
	}

	/** WSPMIX: P1 mixed pallet, P2 package. */
	private String chkPmix(List<String> p) {
		String pallet = su(arg(p, 1)), collo = su(arg(p, 2));
		if (!colli.containsKey(collo)) return xml(riga(101, "NO", "Collo inesistente: " + arg(p, 2), pallet, collo));
		// Pallet and package are echoed in E_103 and E_104 on every path. The pallet code itself
		// is never checked against anything.
		if (colloPallet.putIfAbsent(collo, pallet) != null) return xml(riga(101, "NO", str("str_risp_server_pmix"), pallet, collo));
		return xml(riga(101, "SI", "Collo " + collo + " caricato sul pallet " + pallet, pallet, collo));
	}

	// ---- EPAL of a shipment

	private String repa(List<String> p) {
		Spedizione s = colli.get(su(arg(p, 1)));
		// Seven elements with the message in E_104; success puts id in E_102, epal in E_103 and
		// the number in E_105.
		if (s == null) return xml(riga(101, 7, "NO", "", "", "Collo inesistente: " + arg(p, 1)));
		return xml(riga(101, "SI", s.id, s.epal, "", s.numero, s.mittente, ""));
	}

	private String cfRep(List<String> p) {
		Spedizione s = colli.get(su(arg(p, 1)));
		if (s == null) return xml(riga(101, "NO", "Collo inesistente: " + arg(p, 1)));
		if (!arg(p, 2).matches("\\d+")) return xml(riga(101, "NO", "Numero EPAL non valido: " + arg(p, 2)));
		// The new EPAL shows in later spe rows (E_105) and repa replies; the digit rules of
		// addEpalBrd apply.
		s.epal = String.valueOf(Integer.parseInt(arg(p, 2)));
		return xml(riga(101, "SI", "Spedizione " + s.numero + ": EPAL " + s.epal));
	}

	// ---- helpers

	private int letti(Spedizione s, String op) {
		int n = 0;
		// su is needed because the shipment's list keeps codes as written.
		for (String c : s.colli) if (letti.contains(op + "|" + su(c))) n++;
		return n;
	}

	private static double pesoCollo(Spedizione s) {
		// Every caller reaches s through colli, or only after at least one package was counted, so
		// colli is never empty here.
		return s.peso / s.colli.size();
	}

	private static String peso(double kg) {
		// Locale.ROOT keeps the dot on any default locale; 7.0/3 gives "2.3".
		return String.format(Locale.ROOT, "%.1f", kg);
	}

	private static String su(String codice) {
		// " ab12 " becomes "AB12".
		return codice.trim().toUpperCase(Locale.ROOT);
	}

	private static String arg(List<String> p, int i) {
		// A missing parameter reads as "" rather than throwing. The P-numbers in the comments are
		// list indices, with P0 first.
		return i < p.size() ? p.get(i) : "";
	}

	/** A row of E_(primo)... with the values given. */
	static String riga(int primo, String... valori) {
		// riga(101, "SI", "X") gives <E_101>SI</E_101><E_102>X</E_102>.
		return riga(primo, valori.length, valori);
	}

	/** A row of quanti elements from E_(primo); those past the values given are empty. */
	static String riga(int primo, int quanti, String... valori) {
		StringBuilder b = new StringBuilder("<R_65535_0>");
		for (int i = 0; i < quanti; i++) {
			String tag = "E_" + (primo + i);
			// Values beyond quanti are dropped and missing ones are empty: riga(101, 3, "NO", "m")
			// gives E_101 NO, E_102 m and an empty E_103.
			b.append('<').append(tag).append('>').append(esc(i < valori.length ? valori[i] : "")).append("</").append(tag).append('>');
		}
		return b.append("</R_65535_0>").toString();
	}

	static String xml(String... righe) {
		// With no rows, the list is the self-closing <L_1/>, which the response classes read as an
		// empty list.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + (righe.length == 0 ? "<L_1/>" : "<L_1>" + String.join("", righe) + "</L_1>");
	}

	private static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped twice; "<" becomes
		// "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String jq(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again: a"b becomes "a\"b".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
