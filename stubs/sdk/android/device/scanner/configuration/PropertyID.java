// Stand-in for the Urovo device SDK (android.device, not part of the Android framework): compiles and runs the device branch, no real decoding.
package android.device.scanner.configuration;

public class PropertyID {
}
