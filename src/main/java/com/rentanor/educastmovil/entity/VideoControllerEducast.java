/*
 * Playback overlay that forwards taps to a MediaPlayerControl and mirrors its state: the pause
 * button, full-screen button and HD label call the player, and the seek bar maps its 0..1000 scale
 * onto the player's duration. show() makes the overlay visible, starts a once-per-second refresh
 * of the bar, the times and the pause label, and schedules hide() three seconds later; hide()
 * cancels both. Holding the seek bar cancels the pending hide, and releasing it calls show()
 * again. setMediaPlayer has to come before any tap or updateHD call, since those reach the player
 * directly.
 */
package com.rentanor.educastmovil.entity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentanor.educastmovil.R;

import java.util.Locale;

//Controles del reproductor: pausa, barra de progreso con tiempos, HD y pantalla completa
public class VideoControllerEducast extends FrameLayout {
	private static final int TIEMPO_VISIBLE = 3000;
	/**
	 * Seek bar scale: progress 0..1000 stands for 0..duration, so 500 is the middle of the video.
	 */
	private static final int MAXIMO = 1000;

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
		boolean isHD();
		void toggleHD();
	}

	private MediaPlayerControl player;
	/**
	 * Set by show() and cleared by hide(); the refresh loop reposts itself only while this is
	 * true.
	 */
	private boolean mostrando = false;
	private Button botonPausa;
	private Button botonPantalla;
	private TextView textoHD;
	private TextView tiempoActual;
	private TextView tiempoTotal;
	private SeekBar progreso;

	private final Runnable ocultar = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable actualizar = new Runnable() {
		@Override
		public void run() {
			actualizarProgreso();
			if (mostrando) {
				postDelayed(this, 1000);
			}
		}
	};

	public VideoControllerEducast(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.controlador, this);
		botonPausa = (Button) findViewById(R.id.pausa);
		botonPantalla = (Button) findViewById(R.id.pantalla);
		textoHD = (TextView) findViewById(R.id.hd);
		tiempoActual = (TextView) findViewById(R.id.tiempoActual);
		tiempoTotal = (TextView) findViewById(R.id.tiempoTotal);
		progreso = (SeekBar) findViewById(R.id.progreso);
		progreso.setMax(MAXIMO);
		initListeners();
		setVisibility(View.GONE);
	}

	private void initListeners() {
		botonPausa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				// show() restarts the hide timer and posts a refresh, which brings the pause label
				// in line with the new state.
				show();
			}
		});
		botonPantalla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.toggleFullScreen();
				show();
			}
		});
		textoHD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.toggleHD();
				// Relabels from the player's isHD after the toggle; unlike the other buttons, this
				// does not restart the hide timer.
				updateHD();
			}
		});
		progreso.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int valor, boolean delUsuario) {
				// setProgress in actualizarProgreso also fires this callback, with delUsuario
				// false; only a user move may seek, or every refresh would seek.
				if (delUsuario) {
					// The long cast stops duration*valor from overflowing int: 100000 ms at 50
					// gives 100000*50/1000 = 5000 ms.
					int posicion = (int) ((long) player.getDuration() * valor / MAXIMO);
					player.seekTo(posicion);
					tiempoActual.setText(tiempo(posicion));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				removeCallbacks(ocultar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show();
			}
		});
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	//Coloca los controles sobre la vista dada
	public void setAnchorView(ViewGroup anchor) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Pause and seeking also depend on what the player allows; with no player yet, only the
		// other two controls follow the flag.
		if (player != null) {
			botonPausa.setEnabled(enabled && player.canPause());
			progreso.setEnabled(enabled && (player.canSeekBackward() || player.canSeekForward()));
		}
		botonPantalla.setEnabled(enabled);
		textoHD.setEnabled(enabled);
	}

	public void show() {
		mostrando = true;
		setVisibility(View.VISIBLE);
		updateFullScreen();
		// Removing before posting leaves at most one refresh and one hide pending, however often
		// show() runs; post() gives the first refresh without the one-second delay.
		removeCallbacks(ocultar);
		removeCallbacks(actualizar);
		post(actualizar);
		postDelayed(ocultar, TIEMPO_VISIBLE);
	}

	public void hide() {
		mostrando = false;
		setVisibility(View.GONE);
		removeCallbacks(ocultar);
		removeCallbacks(actualizar);
	}

	public boolean isShowing() {
		return mostrando;
	}

	public void updateFullScreen() {
		if (player != null) {
			botonPantalla.setText(player.isFullScreen() ? "Salir" : "Pantalla completa");
		}
	}

	public void updateHD() {
		boolean hd = player.isHD();
		textoHD.setText(hd ? "HD" : "SD");
		textoHD.setTextColor(hd ? Color.GREEN : Color.LTGRAY);
	}

	private void actualizarProgreso() {
		if (player == null) {
			return;
		}
		int posicion = player.getCurrentPosition();
		int duracion = player.getDuration();
		// A zero or unknown duration leaves the bar where it is instead of dividing by zero; 30000
		// of 120000 ms gives 1000*30000/120000 = 250.
		if (duracion > 0) {
			progreso.setProgress((int) ((long) MAXIMO * posicion / duracion));
		}
		// The buffer percentage is rescaled to the 0..1000 scale, so 40 becomes 400.
		progreso.setSecondaryProgress(player.getBufferPercentage() * MAXIMO / 100);
		tiempoActual.setText(tiempo(posicion));
		tiempoTotal.setText(tiempo(duracion));
		botonPausa.setText(player.isPlaying() ? "Pausa" : "Reproducir");
	}

	private String tiempo(int milisegundos) {
		// Negative positions show as 0:00; 100000 ms is 100 s, shown as 1:40. Locale.US keeps the
		// digits plain ASCII whatever the device locale.
		int segundos = Math.max(milisegundos, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", segundos / 60, segundos % 60);
	}
}
