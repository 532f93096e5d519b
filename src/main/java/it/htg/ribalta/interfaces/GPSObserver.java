/*
 * Callback contract for reacting when GPS is switched on or off.
 */
package it.htg.ribalta.interfaces;

public interface GPSObserver {

    public void onGPSEnabled();

    public void onGPSDisabled();

}
