/*
 * Follows the launcher intent into the splash activity, waits for the activity it starts and
 * builds that one from the same intent. It then waits until loading ends, either with the progress
 * layout hidden or with the refresh button shown. It prints the action bar title and subtitle,
 * then walks the listaVideos tree depth-first, printing each non-empty visible TextView and a '--'
 * line at each view whose tag starts with 'layout'.
 */
package com.rentanor.educastmovil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//Arranque de la app en Robolectric (fuera de las pruebas): del lanzador a la lista, que imprime
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity intro = abrir(lanzador);
		Espera.hasta("la siguiente pantalla", () -> shadowOf(intro).peekNextStartedActivity() != null);
		Activity lista = abrir(shadowOf(intro).getNextStartedActivity());
		Espera.hasta("la lista", () -> lista.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE
				|| lista.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		System.out.println("== " + lista.getActionBar().getTitle() + " - " + lista.getActionBar().getSubtitle());
		imprimir(lista.findViewById(R.id.listaVideos));
	}

	@SuppressWarnings("unchecked")
	private Activity abrir(Intent intent) throws Exception {
		// The class comes from the intent's component name, so whichever activity was started gets
		// built.
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	private void imprimir(View vista) {
		// A hidden view is skipped together with its whole subtree.
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			System.out.println(((TextView) vista).getText());
		}
		if (vista.getTag() != null && vista.getTag().toString().startsWith("layout")) {
			System.out.println("--");
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
