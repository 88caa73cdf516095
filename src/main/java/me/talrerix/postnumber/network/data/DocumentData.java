package me.talrerix.postnumber.network.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One matched address; the API sends x (longitude) and y (latitude) as strings, which Jackson
 * reads as doubles.
 */
public class DocumentData {

	@JsonProperty("x")
	private double x;

	@JsonProperty("y")
	private double y;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
