package com.galnovex.uap.um.dsl;

public class Fragmentization {
	public void merge(Fragmentization arg0) {
	}
}
