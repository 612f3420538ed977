/*
 * Named category whose Canal array is attached after construction; getCanales returns null until
 * setCanales has been called.
 */
package com.rentanor.educastmovil.entity;

public class Categoria {
	private String id;
	private String name;
	private Canal[] canales;

	public Categoria(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Canal[] getCanales() {
		return canales;
	}

	public void setCanales(Canal[] canales) {
		this.canales = canales;
	}
}
