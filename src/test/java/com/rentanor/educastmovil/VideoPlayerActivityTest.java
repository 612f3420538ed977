/*
 * Drives VideoPlayerActivity under Robolectric against the stub portal. Each test opens a video id
 * with the same Bundle the app sends, then checks the outcome through the ShadowVideoView state,
 * the controller overlay, toasts, the info and list tabs and layout parameters. abrir keeps the
 * ActivityController in control, which girar and the restore test reuse. Waits poll the main
 * looper because loading runs on real threads.
 */
package com.rentanor.educastmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	private ActivityController<VideoPlayerActivity> control;

	//Como la tarjeta de la lista y el enlace: un Bundle con "id_video"
	private VideoPlayerActivity abrir(String id) throws Exception {
		Bundle b = new Bundle();
		b.putString("id_video", id);
		control = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtras(b)).setup();
		VideoPlayerActivity a = control.get();
		// Ready once a video URI is set or the refresh button is on screen, so both a loaded open
		// and a failed open end the wait.
		Espera.hasta("el detalle de " + id, () -> sombra(a).getVideoURIString() != null || a.findViewById(R.id.refresh).isShown());
		return a;
	}

	private static VideoView video(VideoPlayerActivity a) {
		return (VideoView) a.findViewById(R.id.vwEnvivo);
	}

	private static ShadowVideoView sombra(VideoPlayerActivity a) {
		return shadowOf(video(a));
	}

	private static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; each one on the video toggles the controls, as the show and
		// hide checks rely on.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	private static void clic(VideoPlayerActivity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-port-mdpi")
	public void reproduceElVideoConSusControles() throws Exception {
		VideoPlayerActivity a = abrir("101");
		View raiz = a.getWindow().getDecorView();
		// Playback starts with the SD URL.
		assertEquals("http://videos.example/media/101-sd.mp4", sombra(a).getVideoURIString());
		assertEquals(ShadowVideoView.START, sombra(a).getCurrentVideoState());
		// A tap shows the controls, and the next tap hides them.
		tocar(video(a));
		assertTrue(a.findViewById(R.id.pausa).isShown());
		shadowOf(Looper.getMainLooper()).idle();
		//En un teléfono vertical de 320dp la barra con sus tiempos va en su propia fila
		assertTrue("la barra en un teléfono vertical", a.findViewById(R.id.progreso).getWidth() > raiz.getWidth() / 2);
		tocar(video(a));
		assertFalse(a.findViewById(R.id.pausa).isShown());
		tocar(video(a));
		clic(a, R.id.pausa);
		// The pause button toggles the shadow between PAUSE and START.
		assertEquals(ShadowVideoView.PAUSE, sombra(a).getCurrentVideoState());
		clic(a, R.id.pausa);
		assertEquals(ShadowVideoView.START, sombra(a).getCurrentVideoState());
		sombra(a).setDuration(100000);
		// A right key moves the bar by the default key step of max/20, which is 50 of 1000; the
		// controller maps that to 100000*50/1000 = 5000 ms.
		a.findViewById(R.id.progreso).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, video(a).getCurrentPosition());
		assertEquals("0:05", texto(raiz, R.id.tiempoActual));
		assertEquals("1:40", texto(raiz, R.id.tiempoTotal));
		// Tapping the Volver word over the home image returns to IndexActivity and finishes the
		// player.
		Espera.tocarPalabra(raiz, R.id.home, "Volver");
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void unIdDesconocidoOSinRedOfrecenReintentar() throws Exception {
		// An id the portal does not know ends in the connection toast, with refresh shown.
		VideoPlayerActivity a = abrir("999");
		assertTrue(a.findViewById(R.id.refresh).isShown());
		assertEquals("Problemas de conexión, vuelva a intenter", ShadowToast.getTextOfLatestToast());

		ConnectivityManager red = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(red).setActiveNetworkInfo(null);
		VideoPlayerActivity b = abrir("101");
		assertTrue(b.findViewById(R.id.refresh).isShown());
		assertEquals("Usted no está conectado a Internet. Verifique su conexión de datos", ShadowToast.getTextOfLatestToast());
		// Cleared so the next check proves that refresh shows the toast again, rather than reading
		// the old one.
		ShadowToast.reset();
		clic(b, R.id.refresh);
		// While still offline, refresh only repeats the toast; once a network is back, it loads
		// the video and hides itself.
		assertEquals("Usted no está conectado a Internet. Verifique su conexión de datos", ShadowToast.getTextOfLatestToast());
		shadowOf(red).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		clic(b, R.id.refresh);
		Espera.hasta("el video tras reintentar", () -> sombra(b).getVideoURIString() != null);
		assertFalse(b.findViewById(R.id.refresh).isShown());
	}

	@Test
	public void hdYPantallaCompletaEnUnTelefono() throws Exception {
		VideoPlayerActivity a = abrir("101");
		View raiz = a.getWindow().getDecorView();
		// Switching quality swaps the URL but keeps the 30000 ms position, in both directions.
		video(a).seekTo(30000);
		tocar(video(a));
		assertEquals("SD", texto(raiz, R.id.hd));
		clic(a, R.id.hd);
		assertEquals("HD", texto(raiz, R.id.hd));
		assertEquals("http://videos.example/media/101-hd.mp4", sombra(a).getVideoURIString());
		assertEquals(30000, video(a).getCurrentPosition());
		clic(a, R.id.hd);
		assertEquals("SD", texto(raiz, R.id.hd));
		assertEquals("http://videos.example/media/101-sd.mp4", sombra(a).getVideoURIString());
		assertEquals(30000, video(a).getCurrentPosition());

		clic(a, R.id.pantalla);
		// On a phone, full screen is a forced landscape orientation, and leaving it forces
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		clic(a, R.id.pantalla);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		clic(a, R.id.pantalla);
		// Back while in full screen only leaves it; the next back finishes the activity.
		a.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void alTerminarMuestraLosControlesYUnErrorPausa() throws Exception {
		VideoPlayerActivity a = abrir("101");
		// Completion brings up the controls; the pause button then restarts playback.
		sombra(a).getOnCompletionListener().onCompletion(null);
		assertTrue(a.findViewById(R.id.pausa).isShown());
		clic(a, R.id.pausa);
		assertEquals(ShadowVideoView.START, sombra(a).getCurrentVideoState());
		// A playback error pauses the video and shows the no-connection toast.
		sombra(a).getOnErrorListener().onError(null, 1, 0);
		assertEquals(ShadowVideoView.PAUSE, sombra(a).getCurrentVideoState());
		assertEquals("Usted no está conectado a Internet. Verifique su conexión de datos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void pantallaCompletaEnUnaTableta() throws Exception {
		VideoPlayerActivity a = abrir("102");
		// The HD label is not shown for 102.
		assertFalse(a.findViewById(R.id.hd).isShown());
		tocar(video(a));
		clic(a, R.id.pantalla);
		// On a tablet, full screen widens the video container to MATCH_PARENT instead of rotating,
		// and shows a low-resolution notice.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.videoSurfaceContainer).getLayoutParams().width);
		assertEquals("Vídeo grabado en baja resolución", ShadowToast.getTextOfLatestToast());
		clic(a, R.id.pantalla);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, a.findViewById(R.id.videoSurfaceContainer).getLayoutParams().width);
		clic(a, R.id.pantalla);
		// The notice appears only the first time full screen is entered.
		assertEquals(1, ShadowToast.shownToastCount());
		a.onBackPressed();
		// Back leaves full screen without finishing.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, a.findViewById(R.id.videoSurfaceContainer).getLayoutParams().width);
		assertFalse(a.isFinishing());
	}

	@Test
	public void laInformacionYLaListaDeUnaSerie() throws Exception {
		VideoPlayerActivity a = abrir("121");
		View info = a.findViewById(R.id.viewpager);
		// Waits for both the video image and the Expositor image, which load asynchronously.
		Espera.hasta("las imágenes", () -> ((ImageView) info.findViewWithTag("imagen")).getDrawable() != null
				&& ((ImageView) info.findViewById(R.id.imagenExpositor)).getDrawable() != null);
		// The title bar takes the channel colour.
		assertEquals(Color.argb(255, 30, 50, 140), ((ColorDrawable) info.findViewById(R.id.titulo).getBackground()).getColor());
		assertEquals("Informática", texto(info, R.id.nombreCanal));
		assertEquals(32, ((BitmapDrawable) ((ImageView) info.findViewWithTag("imagen")).getDrawable()).getBitmap().getWidth());
		assertEquals("Estructuras de datos: listas y árboles", texto(info, R.id.nombreVideo));
		assertEquals("1420 Vistas", texto(info, R.id.numeroVistas));
		// The expected date is computed as today minus 70 days, formatted dd/MM/yyyy.
		assertEquals(LocalDate.now().minusDays(70).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), texto(info, R.id.fecha));
		assertEquals("Listas enlazadas, árboles binarios y recorridos.", texto(info, R.id.desripcion));
		TextView descripcion = (TextView) info.findViewById(R.id.desripcion);
		// Each tap on the description toggles between the clipped line count and a larger one.
		int recortada = descripcion.getMaxLines();
		descripcion.performClick();
		assertTrue(descripcion.getMaxLines() > recortada);
		descripcion.performClick();
		assertEquals(recortada, descripcion.getMaxLines());
		assertEquals("Ing. Martín Rojas", texto(info, R.id.nombreExpositor));
		assertEquals(32, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imagenExpositor)).getDrawable()).getBitmap().getWidth());
		assertEquals("informatica estructuras", texto(info, R.id.textoTags));

		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		assertEquals("Información", shadowOf(shadowOf(tabs).getSpecByTag("Tab1")).getIndicatorLabel());
		assertEquals("Lista", shadowOf(shadowOf(tabs).getSpecByTag("Tab2")).getIndicatorLabel());
		ViewPager paginas = (ViewPager) info;
		// Tabs and pager stay in step in both directions.
		tabs.setCurrentTab(1);
		assertEquals(1, paginas.getCurrentItem());
		//En Robolectric el desplazamiento suave no avanza: se salta a la página
		paginas.setCurrentItem(0, false);
		assertEquals(0, tabs.getCurrentTab());

		ViewGroup lista = (ViewGroup) a.findViewById(R.id.videosListTab);
		assertEquals(3, lista.getChildCount());
		View actual = lista.getChildAt(1);
		// The current entry is the second of three, numbered [2], drawn with the title colour and
		// white text, and it does not react to a tap; the third entry opens the player for 127.
		assertEquals("[2] Estructuras de datos: listas y árboles", texto(actual, R.id.nombreVideo));
		assertEquals(a.getResources().getColor(R.color.titulo_video), ((ColorDrawable) actual.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) actual.findViewById(R.id.nombreVideo)).getCurrentTextColor());
		assertFalse(actual.performClick());
		lista.getChildAt(2).performClick();
		Intent siguiente = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), siguiente.getComponent().getClassName());
		assertEquals("127", siguiente.getStringExtra("id_video"));
	}

	//Al volver a un proceso que Android cerró, las pestañas se recrean desde el estado guardado, que pasa por un
	//Parcel; las imágenes que aún cargaban llegan después a las pestañas viejas (la de 127 falta en el portal)
	@Test
	public void alRestaurarseLasPestanasConservanSuContenido() throws Exception {
		// A background AsyncTask blocked on this latch occupies the default serial executor, so
		// any AsyncTask started later with execute() waits until countDown in finally.
		final CountDownLatch imagenes = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nada) {
				try {
					imagenes.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		final ImageView sinImagen;
		try {
			VideoPlayerActivity a = abrir("121");
			Espera.hasta("la lista", () -> a.findViewById(R.id.videosListTab) != null);
			// The third list entry's image is kept so it can be checked after its activity is
			// gone.
			sinImagen = (ImageView) ((ViewGroup) a.findViewById(R.id.videosListTab)).getChildAt(2).findViewById(R.id.imagen);
			Bundle estado = new Bundle();
			// Saves state as happens before a process kill, then round-trips the Bundle through a
			// Parcel, so only what survives parceling reaches the new activity.
			control.pause().stop().saveInstanceState(estado).destroy();
			Parcel p = Parcel.obtain();
			p.writeBundle(estado);
			p.setDataPosition(0);
			estado = p.readBundle(getClass().getClassLoader());
			control = Robolectric.buildActivity(VideoPlayerActivity.class, control.getIntent()).setup(estado);
		} finally {
			imagenes.countDown();
		}
		View info = control.get().findViewById(R.id.viewpager);
		// The content is there right after setup, without waiting for the network.
		assertEquals("Estructuras de datos: listas y árboles", texto(info, R.id.nombreVideo));
		assertEquals("Ing. Martín Rojas", texto(info, R.id.nombreExpositor));
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.videosListTab)).getChildCount());
		// The old tab's image, once its held load runs, gets a background instead of a picture.
		Espera.hasta("el color de la imagen que falta", () -> sinImagen.getBackground() != null);
	}

	//105 tiene expositor pero ni descripción ni etiquetas; 109 no tiene expositores
	@Test
	public void seOcultaSoloLoQueElVideoNoTiene() throws Exception {
		View info = abrir("105").findViewById(R.id.viewpager);
		assertFalse(info.findViewById(R.id.desripcion).isShown());
		assertTrue(info.findViewById(R.id.informacionExpositor).isShown());
		assertFalse(info.findViewById(R.id.textoTags).isShown());
		info = abrir("109").findViewById(R.id.viewpager);
		assertFalse(info.findViewById(R.id.informacionExpositor).isShown());
	}

	private void girar(String orientacion) {
		// Switches the resource qualifiers and pushes the new configuration to the running
		// activity.
		RuntimeEnvironment.setQualifiers(orientacion);
		control.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
	}

	@Test
	public void alGirarElTelefonoElVideoOcupaLaPantalla() throws Exception {
		VideoPlayerActivity a = abrir("101");
		int ancho = video(a).getLayoutParams().width;
		// Portrait height is 0.5625 of the width, that is 9:16, so 320 px gives 180.
		assertEquals((int) (ancho * 0.5625f), video(a).getLayoutParams().height);
		girar("+land");
		// In landscape, the video height takes the old width, the width grows and the window turns
		// full screen; portrait restores both sizes and clears the flag.
		assertEquals(ancho, video(a).getLayoutParams().height);
		assertTrue(video(a).getLayoutParams().width > ancho);
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		girar("+port");
		assertEquals(ancho, video(a).getLayoutParams().width);
		assertEquals((int) (ancho * 0.5625f), video(a).getLayoutParams().height);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void alGirarLaTabletaLaInformacionPasaAlLado() throws Exception {
		VideoPlayerActivity a = abrir("101");
		girar("+land");
		int[] reglas = ((RelativeLayout.LayoutParams) a.findViewById(R.id.infoVideo).getLayoutParams()).getRules();
		// On a tablet in landscape, the info block sits to the right of the video instead of below
		// it, and the tablet title row shows.
		assertEquals(R.id.videoSurfaceContainer, reglas[RelativeLayout.RIGHT_OF]);
		assertEquals(0, reglas[RelativeLayout.BELOW]);
		assertTrue(a.findViewById(R.id.nombreLayoutTablet).isShown());
		girar("+port");
		reglas = ((RelativeLayout.LayoutParams) a.findViewById(R.id.infoVideo).getLayoutParams()).getRules();
		assertEquals(R.id.videoSurfaceContainer, reglas[RelativeLayout.BELOW]);
		assertEquals(0, reglas[RelativeLayout.RIGHT_OF]);
		assertFalse(a.findViewById(R.id.nombreLayoutTablet).isShown());
	}
}
