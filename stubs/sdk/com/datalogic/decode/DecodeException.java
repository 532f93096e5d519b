// Stand-in for the Datalogic SDK (Datalogic scanner devices): compiles and runs the device branch, no real decoding.
package com.datalogic.decode;

import com.datalogic.device.DeviceException;

public class DecodeException extends DeviceException {
}
