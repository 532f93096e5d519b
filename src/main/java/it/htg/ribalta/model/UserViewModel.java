/*
 * Holds the current operator code in a ViewModel, so it outlives configuration changes; it is null
 * until setOperatore runs.
 */
package it.htg.ribalta.model;

import androidx.lifecycle.ViewModel;

/**
 * Shared model for user
 * 
 *
 */
public class UserViewModel extends ViewModel {
	
	private String operatore;
	
	public UserViewModel() {
		super();
	}

	
	public String getOperatore() {
		return operatore;
	}
	public void setOperatore(String operatore) {
		this.operatore = operatore;
	}

	   
}
