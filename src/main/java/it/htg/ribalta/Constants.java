/*
 * Collects shared constants that other classes read: file prefixes and extensions, folder names,
 * preference keys, notification ids, LED timings and the pieces used to build request URLs.
 */
package it.htg.ribalta;

public class Constants {
    public static final String FILE_EXTENSION_TMP = ".TMP";
    public static final int LED_ON_MS = 500;
    public static final int LED_OFF_MS = 300;

    public static final String IMAGE_EXTENSION = ".jpg";

    public static final String LOG_TAG = "HTG";

    // Constants Photo
    public static final String IMAGE_FOLDER = "image";
    /**
     * Built from IMAGE_FOLDER, so it resolves to "image/tmp" and follows any change to the parent
     * folder name.
     */
    public static final String IMAGE_TMP_FOLDER = IMAGE_FOLDER + "/tmp";

    /**
     * Differs from MSG_NOTIFICATION_ID (1). Android replaces a posted notification that shares an
     * id, so the two can be shown side by side.
     */
    public static final int UPLOADING_NOTIFICATION_ID = 2;

    public static final String PREF_PIN = "PrefPin";
    public static final String PREF_RIBALTA = "PrefRibalta";
    public static final String PREF_PHOTO_INDEX = "PrefPhotoIndex";
    public static final String PREF_PHOTO_INDEXF = "PrefPhotoIndexf";
    public static final String PREF_COLLO_INDEX = "PrefColloIndex";

    public static final String FILE_EXTENSION = ".TXT";
    public static final String FILE_PREFIX = "PLM_";
    public static final String FILE_PREFIXLOG = "LOGPLM_";
    public static final String FILE_EXTENSION_LOG = ".LOG";
    public static final String FILE_FOLDER = "files";
    public static final String FILE_FOLDER_LOG = "logs";
    public static final String FILE_EXTENSION_CSV = ".CSV";

    public static final int MSG_NOTIFICATION_ID = 1;

    public static final String FILE_PREFIX_VOL = "VOL_";
    public static final String FILE_PREFIX_GESTIONE_DOC = "GESDOC_";

    public static final String FILE_PREFIX_PES = "PES_";

    public static final String URL_PROTOCOL = "http://";
    public static final String URL_PROTOCOLS = "https://";
    /**
     * Format template with two %s slots, filled in order with the database and the command.
     * URL_PARAMS brings its own %s for parameters and can be appended after it.
     */
    public static final String URL = "/shwl.aspx?database=%s&command=%s";
    public static final String URL_PARAMS = "&params=%s";
    public static final String URL_CONCAT = "§";
    public static final String URL_ACCESSORIES_CONCAT = "_";
    public static final String URL_PHP = "https://api.photoupload.example/importFoto_temp.php";
    public static final String PHP_EXTENSION = ".php";

}
