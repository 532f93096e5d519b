/*
 * Wraps a list of L_1 entries; toString prints it as L_1{L_1=[...]}.
 */
package it.htg.ribalta.model;

import java.util.List;

public class SchedaSpe {
	
	List<L_1> L_1;

	public List<L_1> getL_1() {
		return L_1;
	}

	public void setL_1(List<L_1> list) {
		L_1 = list;
	}

	@Override
	public String toString() {
		return "L_1{" +
				"L_1=" + L_1 +
				'}';
	}
}
