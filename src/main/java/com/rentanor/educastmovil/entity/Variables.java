/*
 * Holds the app-wide constants: the server base URL, local storage name, request user agent and
 * timeout, list limits, API login key, and the string keys used for sorting, search, analytics and
 * view lookup.
 */
package com.rentanor.educastmovil.entity;

public class Variables {
	//Variables globales:
	public static final String urlServer="http://videoportal.example/mobile/";
	public static final String localStorageName = "EducastAndroid";

	public static final boolean search = false;

	public static final String vote = "vote";
	public static final String view = "view";
	public static final String comment = "comment";
	public static final String recent = "recent";
	public static final String threemonth = "90";
	public static final String sixmonth = "180";
	public static final String twelvemonth = "360";

	//UserAgent para las peticiones:
	public static final String userAgent = "eduCast";
	/**
	 * Read by the thumbnail loader in milliseconds for both the connect and read timeouts.
	 */
	public static final int timeOutImageLoading = 5000;
	public static final int limit = 12;

	//Login key para la API:
	public static final String key = "YOUR_API_KEY";

	//Para la busqueda y reproducción:
	public static final String offsetList = "1";
	/**
	 * Analytics labels for search, video and channel events.
	 */
	public static final String analyticSearch = "search";
	public static final String analyticsIdVideo = "video";
	public static final String analyticsChannel = "channel";

	/**
	 * Identifiers for the image, layout and progress views.
	 */
	public static final String imagenID = "image";
	public static final String layoutID = "layout";
	public static final String progressID = "progress";
}
