package com.rentanor.educastmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

//La red y los temporizadores de la app corren en hilos reales: se procesa el hilo principal hasta que se cumpla
final class Espera {
	private Espera() {
	}

	static void hasta(String que, Callable<Boolean> condicion) throws Exception {
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call()) {
				return;
			}
			assertTrue("no llegó: " + que, System.currentTimeMillis() < fin);
			Thread.sleep(20);
		}
	}

	//Un toque de usuario en el centro de la palabra puesta sobre un control de imagen: debe llegar a la imagen
	static void tocarPalabra(View raiz, int imagen, String palabra) {
		shadowOf(Looper.getMainLooper()).idle();
		TextView texto = (TextView) ((ViewGroup) raiz.findViewById(imagen).getParent()).getChildAt(1);
		assertEquals(palabra, texto.getText().toString());
		int[] p = new int[2];
		texto.getLocationInWindow(p);
		long t = SystemClock.uptimeMillis();
		for (int accion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			raiz.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, p[0] + texto.getWidth() / 2f, p[1] + texto.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
