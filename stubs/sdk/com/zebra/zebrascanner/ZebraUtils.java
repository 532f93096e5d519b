// Stand-in for the V700 / Ranger Pro scanner SDK (com.zebra.zebrascanner): compiles and runs the device branch, no real decoding.
package com.zebra.zebrascanner;

public class ZebraUtils {
}
