/*
 * Stand-in for the company's HTTP backend (shwl.aspx) and its FTP server, used by the tests
 * (it.htg.ribalta.StandIns) and the README command: it is not the company's server.
 *
 *   java -cp <test-classes>:<stand-in class path> stub.backend.Main [work folder, default target/stand-in]
 *
 * Run from the project root. Data: stubs/server/backend.txt. HTTP (GET /shwl.aspx and the log POST)
 * on 127.0.0.1 at the ports of WS, WS2 and URLLOG in src/main/res/raw/htgrb; FTP on 127.0.0.1 at
 * FTPPORT (and FTPPORTLOG), passive ports the next 8, accounts FTPLOGIN and FTPUSRLOG, folders
 * FTPREMOTEDIR, FTPREMOTENT and FTPREMOTELOG under <work folder>/ftp. Each command received is
 * appended to <work folder>/requests.log as database|command|params... Stop it with Ctrl+C.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Main {

	public static void main(String[] args) throws Exception {
		File lavoro = new File(args.length > 0 ? args[0] : "target/stand-in");
		File ftp = new File(lavoro, "ftp");
		Files.createDirectories(ftp.toPath());
		Path log = lavoro.toPath().resolve("requests.log");
		Files.deleteIfExists(log);
		Backend backend = new Backend(new File("stubs/server/backend.txt"));

		TreeSet<Integer> porte = new TreeSet<>();
		for (String k : new String[]{"WS", "WS2", "URLLOG"}) porte.add(URI.create(backend.cfg.getProperty(k)).getPort());
		for (int porta : porte) {
			HttpServer http;
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
			} catch (BindException e) {
				throw new IOException("port " + porta + " on 127.0.0.1 is busy", e);
			}
			http.createContext("/", ex -> rispondi(ex, backend, log));
			http.start();
		}
		avviaFtp(backend.cfg, ftp);
		System.out.println("stand-in ready: http " + porte + ", ftp " + backend.cfg.getProperty("FTPPORT") + ", folder " + lavoro.getAbsolutePath());
	}

	private static void rispondi(HttpExchange ex, Backend backend, Path log) throws IOException {
		String corpo;
		String tipo = "text/xml; charset=utf-8";
		int stato = 200;
		try {
			synchronized (backend) {
				if (ex.getRequestURI().getPath().endsWith("/shwl.aspx")) {
					// The separators § arrive as raw UTF-8 bytes, which the server read as ISO-8859-1;
					// a § inside a value arrives encoded. So: bytes back to UTF-8, split, then decode each field.
					String raw = ex.getRequestURI().getRawQuery();
					String query = new String((raw == null ? "" : raw).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					Map<String, String> campi = new HashMap<>();
					for (String parte : query.split("&")) {
						int i = parte.indexOf('=');
						if (i > 0) campi.put(parte.substring(0, i), parte.substring(i + 1));
					}
					String db = decodifica(campi.getOrDefault("database", ""));
					String cmd = decodifica(campi.getOrDefault("command", ""));
					List<String> params = new ArrayList<>();
					for (String f : campi.getOrDefault("params", "").split("\u00a7", -1)) params.add(decodifica(f));
					List<String> riga = new ArrayList<>(List.of(db, cmd));
					riga.addAll(params);
					scrivi(log, String.join("|", riga));
					corpo = backend.rispondi(db, cmd, params);
					if (corpo == null) {
						System.err.println("stand-in: no command " + cmd + " on database " + db);
						corpo = Backend.xml();
					} else if (corpo.startsWith("{")) {
						tipo = "application/json; charset=utf-8";
					}
				} else if (ex.getRequestMethod().equals("POST")) {
					// the app's log events (URLLOG)
					String eventi = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					scrivi(log, "POST|" + ex.getRequestURI().getPath() + "|" + eventi.replaceAll("\\s*\\R\\s*", " "));
					corpo = "{}";
					tipo = "application/json; charset=utf-8";
				} else {
					stato = 404;
					corpo = Backend.xml();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			stato = 500;
			corpo = e.toString();
			tipo = "text/plain; charset=utf-8";
		}
		byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(stato, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String decodifica(String campo) {
		try {
			return URLDecoder.decode(campo, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return campo;
		}
	}

	private static void scrivi(Path log, String riga) throws IOException {
		Files.write(log, List.of(riga), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void avviaFtp(Properties cfg, File radice) throws Exception {
		for (String k : new String[]{"FTPREMOTEDIR", "FTPREMOTENT", "FTPREMOTELOG"}) {
			Files.createDirectories(new File(radice, cfg.getProperty(k)).toPath());
		}
		PropertiesUserManagerFactory utenti = new PropertiesUserManagerFactory();
		utenti.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager um = utenti.createUserManager();
		for (String[] account : new String[][]{{"FTPLOGIN", "FTPPWD"}, {"FTPUSRLOG", "FTPPWDLOG"}}) {
			BaseUser u = new BaseUser();
			u.setName(cfg.getProperty(account[0]));
			u.setPassword(cfg.getProperty(account[1]));
			u.setHomeDirectory(radice.getAbsolutePath());
			u.setAuthorities(List.of(new WritePermission()));
			um.save(u);
		}
		FtpServerFactory server = new FtpServerFactory();
		server.setUserManager(um);
		TreeSet<Integer> porte = new TreeSet<>(List.of(Integer.parseInt(cfg.getProperty("FTPPORT")), Integer.parseInt(cfg.getProperty("FTPPORTLOG"))));
		for (int porta : porte) {
			DataConnectionConfigurationFactory dati = new DataConnectionConfigurationFactory();
			dati.setPassivePorts((porta + 1) + "-" + (porta + 8));
			dati.setPassiveAddress("127.0.0.1");
			ListenerFactory ascolto = new ListenerFactory();
			ascolto.setServerAddress("127.0.0.1");
			ascolto.setPort(porta);
			ascolto.setDataConnectionConfiguration(dati.createDataConnectionConfiguration());
			server.addListener(porta == porte.first() ? "default" : "log", ascolto.createListener());
		}
		server.createServer().start();
	}
}
