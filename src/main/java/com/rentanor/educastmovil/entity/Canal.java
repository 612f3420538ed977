/*
 * Serializable channel entry: id and name are fixed by the constructor, while the image string and
 * the int colour start as null and 0 and are filled in later through setters.
 */
package com.rentanor.educastmovil.entity;

import java.io.Serializable;

public class Canal implements Serializable {
	private String id;
	private String name;
	private String image;
	private int color;

	public Canal(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
