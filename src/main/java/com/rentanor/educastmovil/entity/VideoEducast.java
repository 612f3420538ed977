/*
 * Serializable record of one video: id, title, image and duration text, the list, hd and current
 * flags, its Canal, and detail strings for description, date, views, tags and the SD and HD URLs.
 * The seven-argument constructor fills the summary fields; current and the details come only
 * through setters.
 */
package com.rentanor.educastmovil.entity;

import java.io.Serializable;

public class VideoEducast implements Serializable {
	private String id;
	private String name;
	private String image;
	/**
	 * Duration is kept as text and has neither a getter nor a setter in this class.
	 */
	private String duration;
	private boolean list;
	private boolean hd;
	private boolean current;
	private Canal canal;
	private String decription;
	private String date;
	/**
	 * The view count is a string, not a number.
	 */
	private String views;
	private String tags;
	private String urlSD;
	private String urlHD;

	/**
	 * Leaves every field null or false, so the fields can be filled one by one through the
	 * setters.
	 */
	public VideoEducast() {
	}

	public VideoEducast(String id, String name, String image, String duration, boolean list, boolean hd, Canal canal) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.duration = duration;
		this.list = list;
		this.hd = hd;
		this.canal = canal;
	}

	public String getId() {
		return id;
	}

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

	public boolean isList() {
		return list;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public boolean isHd() {
		return hd;
	}

	public void setHd(boolean hd) {
		this.hd = hd;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public Canal getCanal() {
		return canal;
	}

	public void setCanal(Canal canal) {
		this.canal = canal;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getUrlSD() {
		return urlSD;
	}

	public void setUrlSD(String urlSD) {
		this.urlSD = urlSD;
	}

	public String getUrlHD() {
		return urlHD;
	}

	public void setUrlHD(String urlHD) {
		this.urlHD = urlHD;
	}
}
