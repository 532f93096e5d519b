// Stand-in for the Zebra EMDK SDK (com.symbol.emdk, Zebra devices): compiles and runs the device branch, no real decoding.
package com.symbol.emdk;

public class EMDKBase {
}
