/*
 * Checks where the splash activity leads. With a MAIN intent, it opens IndexActivity on its own
 * once its timer fires, or at once on a tap of layIntro, and finishes itself either way. With a
 * VIEW intent, the tap opens VideoPlayerActivity and passes the last path segment as id_video.
 */
package com.rentanor.educastmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	private Activity iniciar(Intent intent) {
		return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
	}

	@Test
	public void elTemporizadorAbreLaLista() throws Exception {
		Activity intro = iniciar(new Intent(Intent.ACTION_MAIN));
		final ShadowActivity sombra = shadowOf(intro);
		// Nothing has started right after setup; peek leaves any started intent in place for the
		// wait and the check below.
		assertEquals(null, sombra.peekNextStartedActivity());
		Espera.hasta("la lista tras 2 s", () -> sombra.peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void unToqueAbreLaListaEnseguida() {
		Activity intro = iniciar(new Intent(Intent.ACTION_MAIN));
		intro.findViewById(R.id.layIntro).performClick();
		assertEquals(IndexActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void elEnlaceAbreElReproductorConSuId() {
		// The tap is used here as well, so this test does not have to wait for the timer.
		Activity intro = iniciar(new Intent(Intent.ACTION_VIEW, Uri.parse("http://videoportal.example/video/v07")));
		intro.findViewById(R.id.layIntro).performClick();
		Intent siguiente = shadowOf(intro).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), siguiente.getComponent().getClassName());
		assertEquals("v07", siguiente.getStringExtra("id_video"));
	}
}
