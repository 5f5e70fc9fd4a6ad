/*
 * Holds a vote option's text and title in two private fields.
 */
package com.selrivo.youpu.app.model;

public class AddVoteOption {
	private String text;
	private String title;
}
