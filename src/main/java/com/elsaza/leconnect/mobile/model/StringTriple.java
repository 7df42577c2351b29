package com.elsaza.leconnect.mobile.model;

public class StringTriple {
	public String first;
	public String second;
	public String third;

	public StringTriple(String first, String second, String third) {
		super();
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public StringTriple() {
		super();
	}

}
