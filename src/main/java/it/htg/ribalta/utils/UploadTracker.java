/*
 * Keeps the names of log files already uploaded in a private SharedPreferences string set, capped
 * at 500 names. Every write copies the stored set before changing it and, when the cap is
 * exceeded, trims the oldest names by chiaveData order. cleanup drops names whose files are no
 * longer in the given directory.
 */
package it.htg.ribalta.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class UploadTracker {

    private static final String PREF_NAME = "uploaded_files";
    private static final String KEY_UPLOADED = "uploaded_set";
    private static final int MAX_ENTRIES = 500;

    /** ddMMyyyy.LOG ordinato per data (yyyyMMdd); altri nomi in ordine testuale. */
    private static String chiaveData(String name) {
        // Example: "12345678.LOG" strips to "12345678" and returns "56783412", so day-month-year
        // names sort by year, then month, then day; names of other lengths, or ending in
        // lower-case .log, keep their own text as the key.
        try {
            String base = name.replace(".LOG", "");
            if (base.length() == 8)
                return base.substring(4) + base.substring(2, 4) + base.substring(0, 2);
        } catch (Exception ignored) {}
        return name; // fallback ordine testuale per nomi diversi
    }

    // Salva un singolo file
    public static void markAsUploaded(Context ctx, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The stored set is copied because the instance returned by SharedPreferences must not be
        // modified in place.
        Set<String> set = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<>()));
        set.add(fileName);
        // With 503 names, the three with the smallest keys are skipped, leaving the 500 newest;
        // date keys and plain names are compared together as text.
        if (set.size() > MAX_ENTRIES) {
            set = set.stream()
                    .sorted(Comparator.comparing(UploadTracker::chiaveData))
                    .skip(set.size() - MAX_ENTRIES)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        prefs.edit().putStringSet(KEY_UPLOADED, set).apply();
    }

    // Salva tutti i file in un colpo solo
    public static void markAllAsUploaded(Context ctx, Set<String> fileNames) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<>()));
        set.addAll(fileNames);
        if (set.size() > MAX_ENTRIES) {
            set = set.stream()
                    .sorted(Comparator.comparing(UploadTracker::chiaveData))
                    .skip(set.size() - MAX_ENTRIES)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        prefs.edit().putStringSet(KEY_UPLOADED, set).apply();
    }

    // Controlla se un file è già stato caricato
    public static boolean isUploaded(Context ctx, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet(KEY_UPLOADED, new HashSet<>());
        return set.contains(fileName);
    }

    // Rimuove i record di file che non esistono più su disco
    public static void cleanup(Context ctx, String logDir) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<>()));
        // A name survives only if logDir/name exists now, so an empty or wrong logDir removes
        // every record.
        set = set.stream()
                .filter(name -> new File(logDir, name).exists())
                .collect(Collectors.toCollection(HashSet::new));
        prefs.edit().putStringSet(KEY_UPLOADED, set).apply();
    }

    // Resetta la lista completa
    public static void clear(Context ctx) {
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().remove(KEY_UPLOADED).apply();
    }
}
