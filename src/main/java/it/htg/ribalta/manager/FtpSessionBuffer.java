package it.htg.ribalta.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import it.htg.ribalta.utils.UploadTracker;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Coda FTP in memoria.
 *
 * - I log di oggi vengono accodati solo ogni 30 minuti (LOG_ENQUEUE_INTERVAL_MS),
 *   salvo accodamento forzato.
 * - I log vecchi già inviati vengono eliminati dalla cartella logs/ per non
 *   accumularsi sul tablet.
 * - I log vecchi NON inviati rimangono in coda.
 */
public class FtpSessionBuffer {

    /**
     * Single calls are atomic, but iteration is not, which is why the list is copied before each
     * walk over it.
     */
    private static final List<File> pendingFiles =
            Collections.synchronizedList(new ArrayList<>());

    private static OnUserFilesSentListener userFilesSentListener = null;

    public static void setOnUserFilesSentListener(OnUserFilesSentListener listener) {
        userFilesSentListener = listener;
    }

    public interface OnUserFilesSentListener {
        void onUserFilesSent(int remaining);
    }

    private static long lastLogTime = 0;
    private static final long LOG_INTERVAL_MS = 60_000;
    /** Intervallo minimo tra un accodamento di log e il successivo: 30 minuti */
    // 30 minuti in millisecondi
    private static final long LOG_ENQUEUE_INTERVAL_MS = 30 * 60 * 1000;
    private static long lastLogEnqueueTime = 0;

    public static synchronized int getPendingCount() {
        return pendingFiles.size();
    }

    /**
     * Set under the class lock and cleared by the upload thread, so two user-file runs never
     * overlap.
     */
    private static volatile boolean sending = false;

    /**
     * True from before sending is cleared until the background log thread ends, so a run started
     * meanwhile leaves those logs to it and does not upload them a second time.
     */
    private static volatile boolean sendingLogs = false;

    public static synchronized void flushAndSendAsync(Context context) {
        flushAndSendAsync(context, "default", null);
    }

    /**
     * When a run is active or the queue is empty, it returns without calling afterSend.
     */
    public static synchronized void flushAndSendAsync(Context context, String tag,
                                                      Consumer<Integer> afterSend) {
        if (sending) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → già in corso");
            return;
        }

        if (pendingFiles.isEmpty()) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → nessun file in coda");
            return;
        }

        sending = true;

        List<File> toSendUserFiles = new ArrayList<>();
        List<File> toSendLogs      = new ArrayList<>();

        // Snapshot: files enqueued while this run uploads wait for the next run.
        for (File f : new ArrayList<>(pendingFiles)) {
            // Case-insensitive, so a.log and A.LOG both go to the log phase.
            if (f.getName().toUpperCase().endsWith(".LOG")) {
                if (!sendingLogs) toSendLogs.add(f);
            } else {
                toSendUserFiles.add(f);
            }
        }

        new Thread(() -> {
            final long startTime = System.currentTimeMillis();
            int userFilesSentNow = 0;
            try {
                boolean ftpsEnabled = SettingsManager.getInstance(context).getFtps();
                FtpUploader uploader = new FtpUploader(context, ftpsEnabled);

                // ── Fase 1: user files sincroni ──────────────────────────
                for (File f : toSendUserFiles) {
                    // A failed upload stays in pendingFiles and is tried again on a later run.
                    boolean ok = uploader.uploadSingleFile(f, context);
                    if (ok) {
                        pendingFiles.remove(f);
                        Utils.logError(context, " - FtpSessionBuffer: user file inviato: [" + f.getName() + "]");
                        userFilesSentNow++;
                        if (userFilesSentListener != null) {
                            // The listener runs on the main thread with the number of user files
                            // still pending.
                            new Handler(Looper.getMainLooper()).post(
                                    () -> userFilesSentListener.onUserFilesSent(countUserFilesPending())
                            );
                        }
                    }
                }

                // ── Fase 2: log in background indipendente ───────────────
                if (!toSendLogs.isEmpty()) {
                    // This thread is not covered by sending, which is cleared without waiting for
                    // it; sendingLogs keeps its logs out of other runs until it ends.
                    sendingLogs = true;
                    new Thread(() -> {
                        try {
                            boolean ftps2 = SettingsManager.getInstance(context).getFtps();
                            FtpUploader logUploader = new FtpUploader(context, ftps2);
                            Set<String> sentNames = new HashSet<>();
                            for (File log : toSendLogs) {
                                boolean ok = logUploader.uploadSingleFile(log, context);
                                if (ok) {
                                    pendingFiles.remove(log);
                                    sentNames.add(log.getName());
                                    Utils.logError(context, " - FtpSessionBuffer: log inviato: " + log.getName());
                                }
                            }
                            if (!sentNames.isEmpty()) {
                                // Recording the names lets scanAndEnqueueAll delete these logs
                                // once they are no longer today's.
                                UploadTracker.markAllAsUploaded(context, sentNames);
                            }
                        } catch (Exception e) {
                            Utils.logError(context, " - FtpSessionBuffer: errore invio log: " + e.getMessage());
                        } finally {
                            sendingLogs = false;
                        }
                    }, "LogUploader-" + tag).start();
                }

                Utils.logError(context, " - FtpSessionBuffer: flushAndSendAsync completato (" + tag + ")"
                        + ". User files inviati: " + userFilesSentNow
                        + " | Log accodati in background: " + toSendLogs.size());

            } catch (Exception e) {
                Utils.logError(context, " - FtpSessionBuffer: errore flushAndSendAsync (" + tag + "): " + e.getMessage());
            } finally {
                // Cleared in finally so an exception cannot block all later runs.
                sending = false;
                if (userFilesSentNow > 0 && afterSend != null) {
                    final int count = userFilesSentNow;
                    new Handler(Looper.getMainLooper()).post(() -> afterSend.accept(count));
                }
                // Se questo giro ne ha inviati e rimangono user files, riprova dopo 3s; altrimenti
                // restano in coda per il prossimo invio
                boolean userFilesRemain = new ArrayList<>(pendingFiles).stream()
                        .anyMatch(f -> !f.getName().toUpperCase().endsWith(".LOG"));
                if (userFilesRemain && userFilesSentNow > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> {
                                if (!sending) {
                                    Utils.logError(context, " - FtpSessionBuffer: retry user files (" + tag + ")");
                                    flushAndSendAsync(context, "retry-" + tag, afterSend);
                                }
                            }, 3000L
                    );
                }

                // 🔒 Protezione anti-freeze (timeout 10 minuti)
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed > 10 * 60 * 1000) {
                    sending = false;
                    Utils.logError(context, " - FtpSessionBuffer: timeout — reset sending=false");
                }
            }
        }, "FtpUploader-" + tag).start();
    }

    /**
     * Svuota la coda SENZA inviare più nulla.
     */
    public static void clear() {
        // A running upload keeps its own snapshot. Its later remove calls on files already cleared
        // do nothing.
        pendingFiles.clear();
    }

    public static void scanAndEnqueueAll(Context context) {
        scanAndEnqueueAll(context, false);
    }

    /**
     * Accoda i file da inviare.
     *
     * @param force true = accoda tutto senza aspettare l'intervallo
     */
    public static void scanAndEnqueueAll(Context context, boolean force) {
        // A log counts as today's when its file name contains this string.
        String todayLogName = Utils.getTodayDateLog();
        long now = System.currentTimeMillis();
        // For example, with the last enqueue at 10:00, a call at 10:20 skips today's log and a
        // call at 10:31 enqueues it. lastLogEnqueueTime starts at 0, so the first scan after start
        // always qualifies.
        boolean shouldEnqueueTodayLog = force || ((now - lastLogEnqueueTime) > LOG_ENQUEUE_INTERVAL_MS);

        File[] folders = {
                getFilesFolder(context, "image"),
                getFilesFolder(context, "files"),
                getFilesFolder(context, "logs")
        };

        int addedFiles = 0;
        boolean atLeastOneTodayLogEnqueued = false;

        for (File dir : folders) {
            if (dir == null || !dir.exists()) continue;
            File[] files = dir.listFiles();
            if (files == null) continue;

            for (File f : files) {
                if (!f.isFile()) continue;

                if (f.getName().toUpperCase().endsWith(".LOG")) {
                    boolean isToday = f.getName().contains(todayLogName);
                    boolean isUploaded = UploadTracker.isUploaded(context, f.getName());

                    // Log vecchio e già inviato → elimina dalla cartella per non accumulare
                    if (!isToday && isUploaded) {
                        // If delete fails, the file stays in the folder but is still not enqueued.
                        if (f.delete()) {
                            Utils.logError(context, " - FtpSessionBuffer: scanAndEnqueueAll LOG vecchio già inviato → eliminato: ["
                                    + f.getName() + "]");
                        }
                        continue;
                    }

                    // Log di oggi → accoda solo se l'intervallo è scaduto o se forzato
                    if (isToday && !shouldEnqueueTodayLog) {
                        continue;
                    }

                    if (isToday) {
                        atLeastOneTodayLogEnqueued = true;
                    }
                }

                // contains compares File paths, so rescanning never adds a file twice.
                if (!pendingFiles.contains(f)) {
                    pendingFiles.add(f);
                    addedFiles++;
                }
            }
        }

        // The timer advances whenever today's log was eligible, even if it was already pending.
        if (atLeastOneTodayLogEnqueued) {
            lastLogEnqueueTime = now;
        }

        if (addedFiles > 0) {
            Utils.logError(context, " - FtpSessionBuffer: scanAndEnqueueAll accodati: ["
                    + addedFiles + "] file. Totale in coda: [" + pendingFiles.size() + "]");
        }
    }

    private static File getFilesFolder(Context context, String type) {
        // Folders sit under the app's internal files directory. Missing ones are skipped by the
        // scan.
        return new File(context.getFilesDir(), type);
    }

    public static int countUserFilesPending() {
        int count = 0;
        for (File f : new ArrayList<>(pendingFiles)) {
            if (!f.getName().toUpperCase().endsWith(".LOG")) count++;
        }
        return count;
    }

    /**
     * Logs at most once per 60 s. Messages in between are dropped.
     */
    private static void logThrottled(Context context, String msg) {
        long now = System.currentTimeMillis();
        if (now - lastLogTime > LOG_INTERVAL_MS) {
            Utils.logError(context, msg);
            lastLogTime = now;
        }
    }
}
