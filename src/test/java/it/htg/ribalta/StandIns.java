/*
 * Spawns the servers that the Robolectric tests talk to, as a child JVM that runs
 * stub.backend.Main with a new temporary work folder. start then polls both configured ports until
 * they accept connections. Tests read what the servers did through that work folder: requests.log
 * for the commands received and the ftp folder for uploads. An instance exists only after start
 * succeeded, and stop ends the child process.
 */
package it.htg.ribalta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-ins for the company's backend and FTP server (stubs/server, stub.backend.Main)
 * for a test, in a separate JVM with a fresh work folder, so each start has fresh state. Plain JVM
 * code: no Robolectric, no Android. The ports are those of src/main/res/raw/htgrb (WS, FTPPORT).
 */
public class StandIns {

	private final Process process;
	private final File work;

	private StandIns(Process process, File work) {
		this.process = process;
		this.work = work;
	}

	/** Launches the stand-ins and waits until both ports accept connections; fails if a port is busy. */
	public static StandIns start() {
		try {
			File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
			File build = new File(System.getProperty("build.dir", "target"));
			// A relative build dir is resolved against basedir rather than the working directory,
			// so the paths hold wherever the JVM was started.
			if (!build.isAbsolute()) build = new File(base, build.getPath());
			Properties cfg = new Properties();
			try (InputStream in = Files.newInputStream(new File(base, "src/main/res/raw/htgrb").toPath())) {
				cfg.load(in);
			}
			int[] ports = {URI.create(cfg.getProperty("WS")).getPort(), Integer.parseInt(cfg.getProperty("FTPPORT"))};
			for (int port : ports) {
				// Checked before launching, so a leftover process from an earlier run is not
				// mistaken for the new one answering.
				if (accepts(port)) throw new IllegalStateException("port " + port + " on 127.0.0.1 is busy (a stand-in still running?)");
			}
			File work = Files.createTempDirectory("stand-in").toFile();
			String classPath = new File(build, "test-classes") + File.pathSeparator
					+ Files.readString(new File(build, "stand-in.classpath").toPath()).trim();
			Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", classPath, "stub.backend.Main", work.getPath())
					.directory(base).redirectErrorStream(true).redirectOutput(new File(work, "server.out")).start();
			StandIns standIns = new StandIns(process, work);
			// The hook kills the child even if the test JVM exits without calling stop.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Waits at most 30 s, polling every 100 ms; a child that has already died ends the
			// wait at once.
			long end = System.currentTimeMillis() + 30000;
			while (!accepts(ports[0]) || !accepts(ports[1])) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					// stop runs before throwing, so a process still alive at the timeout does not
					// keep holding the ports.
					standIns.stop();
					throw new IllegalStateException("the stand-ins did not start:\n"
							+ Files.readString(new File(work, "server.out").toPath()));
				}
				Thread.sleep(100);
			}
			return standIns;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-ins", e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interruption into an unchecked
			// failure.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		process.destroy();
		try {
			// The process gets 10 s to exit after the normal termination request; after that it is
			// killed forcibly, and the call waits for that too.
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The folder the FTP uploads land in (one subfolder per remote folder of htgrb). */
	public File ftpRoot() {
		return new File(work, "ftp");
	}

	/** The commands received so far, one per line: database|command|params... (log POSTs: POST|path|body). */
	public List<String> requests() {
		File log = new File(work, "requests.log");
		try {
			// A missing log means no request has arrived yet, which gives an empty list.
			return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean accepts(int port) {
		try (Socket s = new Socket()) {
			// 500 ms connect timeout; any IOException, refusal included, counts as not accepting.
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
