// Stand-in for the Urovo device SDK (android.device, not part of the Android framework): compiles and runs the device branch, no real decoding.
package android.device;

public class ScanManager {

    public boolean getScannerState() {
        return true;
    }

    public boolean openScanner() {
        return true;
    }

    public boolean enableAllSymbologies(boolean enable) {
        return true;
    }

    public int getOutputMode() {
        return 0;
    }

    public boolean switchOutputMode(int mode) {
        return true;
    }

    public int setParameterString(int[] ids, String[] values) {
        return 0;
    }

    public int setParameterInts(int[] ids, int[] values) {
        return 0;
    }

    /**
     * Only nulls here; the Urovo SDK returns each id's current value.
     */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }
}
