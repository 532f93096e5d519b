/*
 * Sends one local file to an FTP or FTPS server, then decides whether the local copy is removed.
 * uploadSingleFile drives it: it deletes old log files already recorded by UploadTracker, opens a
 * connection through connectAndLogin, changes to the folder chosen by getRemoteDirForFolder and
 * hands the file to uploadWithRetry. The parent folder name steers each step: "logs" selects
 * separate credentials and keeps today's log locally, "image" triggers a size reduction, and
 * "files" splits by extension. Each call opens and closes its own connection, so no client is
 * shared between calls.
 */
package it.htg.ribalta.manager;

import android.content.Context;

import it.htg.ribalta.R;
import it.htg.ribalta.utils.UploadTracker;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpUploader {

    private final Context appContext;
    private final SettingsManager settingsManager;
    /**
     * Fixed per uploader: true builds an FTPSClient with a protected data channel, false a plain
     * FTPClient.
     */
    private final boolean useFtps;

    /**
     * With RETRY_DELAY_MS the waits grow linearly: 2 s after the first failure, 4 s after the
     * second, none after the last.
     */
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 2000;

    public FtpUploader(Context context, boolean useFtps) {
        this.appContext = context;
        this.settingsManager = SettingsManager.getInstance(context);
        this.useFtps = useFtps;
    }

    /**
     * True means sent, or an old log already recorded and only deleted; false leaves the file for
     * a later call. A log whose name contains the string from Utils.getTodayDateLog counts as
     * today's and is sent but not deleted here.
     */
    public boolean uploadSingleFile(File file, Context serviceContext) {
        FTPClient ftpClient = null;

        if (file == null || !file.exists()) return false;

        boolean isLog = file.getParentFile() != null && file.getParentFile().getName().equals("logs");
        String today = isLog ? Utils.getTodayDateLog() : null;
        boolean isTodayLog = isLog && file.getName().contains(today);

        // True is returned even if the delete fails, and no connection is opened.
        if (isLog && !isTodayLog && UploadTracker.isUploaded(appContext, file.getName())) {
            if (file.delete()) {
                Utils.logError(appContext, " - FtpUploader: metodo uploadSingleFile LOG già inviato → eliminato: [" + file.getName() + "]");
            }
            return true;
        }

        try {
            ftpClient = connectAndLogin(file.getParentFile());

            if (!ftpClient.isAvailable() || !ftpClient.isConnected()) return false;

            String remoteDir = getRemoteDirForFolder(file.getParentFile(), file);
            // Without the remote folder the file would land in the login folder: it stays queued.
            if (!ftpClient.changeWorkingDirectory(remoteDir)) return false;

            // riduci le immagini prima dell'invio
            if (!isLog && file.getParentFile().getName().equals("image")) {
                // A failed reduction is only logged; the original image is still uploaded.
                try {
                    NetworkManager.riduceImage(file.getAbsolutePath());
                    Utils.logError(appContext, " - FtpUploader: metodo uploadSingleFile immagine ridotta: " + file.getName());
                }catch(Exception e){
                    Utils.logError(appContext, " - FtpUploader: metodo uploadSingleFile errore riduzione immagine: " + file.getName() + " : " + e.getMessage());
                }
            }

            if (uploadWithRetry(ftpClient, file)) {
                if (isLog) {
                    if (!isTodayLog && file.delete()) {
                        Utils.logError(appContext, " - FtpUploader: metodo uploadSingleFile LOG vecchio eliminato dopo invio: [" + file.getName() + "]");
                    }
                } else {
                    file.delete(); // immagini/files eliminati subito
                }
                return true;
            }
        } catch (Exception e) {
            Utils.logError(appContext, " - FtpUploader: metodo uploadSingleFile Exception uploadSingleFile " + file.getName() + " : " + e.getMessage());
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try { ftpClient.disconnect(); } catch (IOException ignored) {}
            }
        }
        return false;
    }

    /**
     * Picks the log server settings for "logs" and the general ones otherwise, then connects, logs
     * in, sets the transfer mode and binary type so image and CSV bytes cross unchanged.
     */
    private FTPClient connectAndLogin(File folder) throws IOException {
        FTPClient ftpClient = null;
        String ip;
        String login;
        String pwd;
        int port;
        if (folder.getName().equals("logs")){
            ip = settingsManager.getFtpiplog();
            login = settingsManager.getFtpusrlog();
            pwd = settingsManager.getFtppwdlog();
            port = settingsManager.getFtpportlog();
        }else{
            ip = settingsManager.getFtpip();
            login = settingsManager.getFtplogin();
            pwd = settingsManager.getFtppwd();
            port = settingsManager.getFtpport();
        }
        // The caller gets no client if a step after connect throws, so the socket is closed here.
        try {
            if (useFtps) {
                FTPSClient ftps = new FTPSClient();
                ftpClient = ftps;
                ftps.connect(ip, port);
                // PBSZ 0 and PROT P are sent only after a successful login and ask the server to
                // encrypt the data channel too.
                if (ftps.login(login, pwd)) {
                    ftps.execPBSZ(0);
                    ftps.execPROT("P");
                }
            } else {
                ftpClient = new FTPClient();
                ftpClient.connect(ip, port);
                ftpClient.login(login, pwd);
            }

            String ftpMode = settingsManager.getFtpmode();
            // Any stored mode other than the passive resource string falls back to active mode.
            if (ftpMode.equals(appContext.getString(R.string.str_ftp_passive))){
                ftpClient.enterLocalPassiveMode();
            }else{
                ftpClient.enterLocalActiveMode();
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            return ftpClient;
        } catch (Exception e) {
            if (ftpClient != null && ftpClient.isConnected()) {
                try { ftpClient.disconnect(); } catch (IOException ignored) {}
            }
            throw e;
        }
    }

    /**
     * A new stream is opened per attempt so a retry starts from the first byte. The NOOP check
     * ends the loop at once on a lost connection instead of spending the remaining attempts.
     */
    private boolean uploadWithRetry(FTPClient ftpClient, File file) {
        int attempt = 0;

        while (attempt < MAX_RETRIES) {
            try (InputStream fis = new FileInputStream(file)) {
                // Se offline → skip retry e fallimento immediato
                if (!ftpClient.isConnected() || !ftpClient.sendNoOp()) {
                    Utils.logError(appContext, " - FtpUploader: metodo uploadWithRetry connessione persa al tentativo " + (attempt + 1) + " — skip");
                    return false;
                }

                if (ftpClient.storeFile(file.getName(), fis)) {
                    // Rinomina .tmp → .txt
                    if (file.getName().endsWith(appContext.getResources().getString(R.string.str_tmp))) {
                        // String.replace swaps every occurrence of the tmp text, not just the
                        // suffix. A failed rename is only logged and true is still returned, so
                        // the caller deletes the local file.
                        String newName = file.getName().replace(appContext.getResources().getString(R.string.str_tmp), appContext.getResources().getString(R.string.str_txt));
                        boolean renamed = ftpClient.rename(file.getName(), newName);
                        Utils.logError(appContext, renamed
                                ? " - FtpUploader: File inviato e rinominato: [" + newName + "]"
                                : " - FtpUploader: File inviato ma rinominazione fallita: [" + file.getName() + "]");
                    } else {
                        Utils.logError(appContext, " - FtpUploader: File inviato: [" + file.getAbsolutePath() + "]");
                    }
                    return true;
                } else {
                    Utils.logError(appContext, " - FtpUploader: metodo uploadWithRetry Tentativo: " + (attempt + 1) + " fallito per " + file.getName());
                }

            } catch (Exception e) {
                Utils.logError(appContext, " - FtpUploader: metodo uploadWithRetry Exception tentativo: " + (attempt + 1) + " : " + file.getName() + " : " + e.getMessage());
            }

            attempt++;
            if (attempt < MAX_RETRIES) {
                try { Thread.sleep(RETRY_DELAY_MS * attempt); } catch (InterruptedException ignored) {}
            }
        }

        Utils.logError(appContext, " - FtpUploader: metodo uploadWithRetry fallimento definitivo upload: " + file.getName());
        return false;
    }

    /**
     * Example: "Report.CSV" under "files" matches ".csv" after lowercasing and goes to the general
     * remote folder, "note.txt" goes to getFtpremotent; unknown folders fall back to the general
     * folder.
     */
    private String getRemoteDirForFolder(File folder, File file) {
        if (folder.getName().equals("image")) {
            return settingsManager.getFtpremotedir();
        } else if (folder.getName().equals("files")) {
            return file.getName().toLowerCase().endsWith(".csv") ? settingsManager.getFtpremotedir() : settingsManager.getFtpremotent();
        } else if (folder.getName().equals("logs")) {
            return settingsManager.getFtpremotelog();
        }
        return settingsManager.getFtpremotedir();
    }

}
