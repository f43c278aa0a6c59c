/*
 * Mutable pair of a display label and an integer value.
 */
package com.lanrato.riversdk.global.model;

public class AreaCodeInfo {
	private String label;
	private int value;
	
	public AreaCodeInfo(String label, int value){
		this.label = label;
		this.value = value;
	}
	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The int value is quoted like a string: label "x" and value 82 print as
		// AreaCodeInfo{label='x', value='82'}.
		return "AreaCodeInfo{" +
				"label='" + label + '\'' +
				", value='" + value + '\'' +
				'}';
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
