/*
 * Serializable holder of an Expositor's id, name and image, all filled through setters after
 * no-argument construction; only name and image can be read back.
 */
package com.rentanor.educastmovil.entity;

import java.io.Serializable;

public class Expositor implements Serializable {
	private String id;
	private String name;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
