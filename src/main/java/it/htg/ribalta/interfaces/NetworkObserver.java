/*
 * Callback contract for reacting when network connectivity is enabled or disabled.
 */
package it.htg.ribalta.interfaces;

public interface NetworkObserver {

    public void onNetworkEnabled();

    public void onNetworkDisabled();
    
}
