package com.rentanor.educastmovil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
