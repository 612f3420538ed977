/*
 * Once changeVideoSize has run, onMeasure reports that exact size instead of VideoView's own
 * measurement. The owner must call onStart, onPause, onResume and onStop from its lifecycle:
 * onPause saves the position and the playing state, onStart re-applies the remembered URI and
 * seeks back, onResume restarts only what was playing, and onStop stops playback.
 */
package com.rentanor.educastmovil.entity;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

//VideoView que toma el tamaño que le da el reproductor, guarda la posicion al detenerse y al reanudarse
//sigue reproduciendo si lo estaba
public class VideoViewEducast extends VideoView {
	/**
	 * -1 means no size has been given yet, so onMeasure defers to VideoView.
	 */
	private int ancho = -1;
	private int alto = -1;
	private int posicion = 0;
	private Uri video;
	private boolean reanudar;

	public VideoViewEducast(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeVideoSize(int width, int height) {
		ancho = width;
		alto = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ancho < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(ancho, alto);
		}
	}

	@Override
	public void setVideoURI(Uri uri) {
		video = uri;
		super.setVideoURI(uri);
	}

	public void iniciarVideo(String url) {
		posicion = 0;
		setVideoURI(Uri.parse(url));
		start();
	}

	public void onStart() {
		if (video != null) {
			super.setVideoURI(video);
			seekTo(posicion);
		}
	}

	public void onPause() {
		int actual = getCurrentPosition();
		// A zero position, such as before the player is ready, does not wipe out a saved one.
		if (actual > 0) {
			posicion = actual;
		}
		reanudar = isPlaying();
		pause();
	}

	public void onResume() {
		if (reanudar) {
			start();
		}
	}

	public void onStop() {
		stopPlayback();
	}
}
