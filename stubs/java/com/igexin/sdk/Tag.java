// Stand-in for Getui's Tag (not served here): a push tag name.
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
