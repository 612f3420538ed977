/*
 * Runs IndexActivity under Robolectric against a stub portal reached over real threads, so every
 * wait polls the main looper through Espera.hasta. Setup builds the activity and waits until the
 * default list opens with the RECIENTES titles. The helpers then read card titles, fire menu items
 * and dialog rows, submit searches, read the Analytics log and drive the category drawer.
 */
package com.rentanor.educastmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanor.educastmovil.entity.ScrollViewVideos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * Titles of the first two cards of the default list; tests that return to that list wait for
	 * these again.
	 */
	private static final String[] RECIENTES = {"Señales y sistemas", "Algoritmos de ordenamiento"};
	private ActivityController<IndexActivity> controlador;
	private IndexActivity lista;

	@Before
	public void abrir() throws Exception {
		// setup() carries the activity through create, start and resume; the controller stays in a
		// field so girarYMedir can push configuration changes.
		controlador = Robolectric.buildActivity(IndexActivity.class).setup();
		lista = controlador.get();
		esperar(RECIENTES);
	}

	private LinearLayout tarjetas() {
		return (LinearLayout) lista.findViewById(R.id.videosList);
	}

	private List<String> nombres() {
		List<String> nombres = new ArrayList<String>();
		LinearLayout tarjetas = tarjetas();
		// Returns an empty list while videosList is not in the layout yet, so polling can start
		// early.
		for (int i = 0; tarjetas != null && i < tarjetas.getChildCount(); i++) {
			nombres.add(texto(tarjetas.getChildAt(i), R.id.nombreVideo));
		}
		return nombres;
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	private void esperar(String... primeros) throws Exception {
		final List<String> esperados = Arrays.asList(primeros);
		// Only a prefix is matched, so a longer list passes as soon as its first titles are the
		// expected ones, in order.
		Espera.hasta("la lista " + esperados, () -> nombres().size() >= esperados.size()
				&& nombres().subList(0, esperados.size()).equals(esperados));
	}

	private void menu(int id) {
		shadowOf(lista).getOptionsMenu().performIdentifierAction(id, 0);
	}

	private void elegir(int fila) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(fila);
	}

	private void buscar(String texto) {
		SearchView buscador = (SearchView) shadowOf(lista).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// true submits the query as if the search key had been pressed.
		buscador.setQuery(texto, true);
	}

	private String analytics() {
		// Analytics events are checked through the log lines under the Analytics tag, flattened
		// into one string for contains checks.
		return ShadowLog.getLogsForTag("Analytics").toString();
	}

	private ListView cajon() throws Exception {
		final ListView cajon = (ListView) lista.findViewById(R.id.listaCategorias);
		Espera.hasta("las categorías", () -> cajon.getAdapter() != null);
		return cajon;
	}

	private List<String> filas(ListView cajon) {
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < cajon.getAdapter().getCount(); i++) {
			filas.add(cajon.getAdapter().getItem(i).toString());
		}
		return filas;
	}

	private void tocar(ListView cajon, int fila) {
		// Builds the row through the adapter and passes position and id both equal to fila, as a
		// tap on that row would.
		cajon.performItemClick(cajon.getAdapter().getView(fila, null, cajon), fila, fila);
	}

	@Test
	public void laListaMuestraLasTarjetasYAbreElReproductor() throws Exception {
		assertEquals(12, nombres().size());
		final View primera = tarjetas().getChildAt(0);
		assertEquals("Electrónica", texto(primera, R.id.nombreCanal));
		assertEquals(Color.argb(255, 140, 20, 90), ((ColorDrawable) primera.findViewById(R.id.informacion).getBackground()).getColor());
		// The first card has neither the HD mark nor the list mark, the second is HD and the
		// seventh is a list; the absent list mark is INVISIBLE rather than GONE.
		assertEquals(View.GONE, primera.findViewById(R.id.hd).getVisibility());
		assertEquals(View.VISIBLE, tarjetas().getChildAt(1).findViewById(R.id.hd).getVisibility());
		assertEquals(View.INVISIBLE, primera.findViewById(R.id.listaReproduccion).getVisibility());
		assertEquals(View.VISIBLE, tarjetas().getChildAt(6).findViewById(R.id.listaReproduccion).getVisibility());
		Espera.hasta("la imagen", () -> ((ImageView) primera.findViewWithTag("image0")).getDrawable() != null);
		final ImageView sexta = (ImageView) tarjetas().findViewWithTag("image5");
		// The sixth image is still hidden; it waits for the scrolling to stop.
		assertEquals(View.INVISIBLE, sexta.getVisibility());
		ScrollViewVideos scroll = (ScrollViewVideos) lista.findViewById(R.id.scrollVideos);
		scroll.scrollTo(0, 1000);
		// A release after scrolling, then a simulated second of looper time, lets the scroll view
		// notice it has stopped and load the visible images.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Espera.hasta("la imagen al detenerse", () -> sexta.getDrawable() != null);
		assertTrue(analytics().contains(IndexActivity.class.getName()));

		primera.performClick();
		// A tap on a card starts the player with the video id in id_video.
		Intent reproductor = shadowOf(lista).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), reproductor.getComponent().getClassName());
		assertEquals("130", reproductor.getStringExtra("id_video"));
	}

	//stubs/portal deja de contestar a la API, o vuelve a hacerlo
	private static void silencio() throws Exception {
		// Runs kill -USR1 on the pid from the portal.pid property and waits for it to finish; each
		// signal flips the portal, so tests pair the calls, with the second in finally.
		new ProcessBuilder("kill", "-USR1", System.getProperty("portal.pid")).start().waitFor();
	}

	@Test
	public void alFondoPideLaPaginaSiguienteHastaUnaVacia() throws Exception {
		ScrollViewVideos scroll = (ScrollViewVideos) lista.findViewById(R.id.scrollVideos);
		//una página que no llega se vuelve a pedir al volver al fondo
		silencio();
		try {
			// Scrolling to the bottom asks for the next page; with the portal silent, that ends in
			// the connection toast.
			scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
			Espera.hasta("el aviso", () -> "Problemas de conexión, vuelva a intenter".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			silencio();
		}
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		// The second page adds two cards to the twelve.
		Espera.hasta("la segunda página", () -> nombres().size() == 14);
		assertEquals(Arrays.asList("Estructuras de datos: listas y árboles", "Resistencia de materiales"), nombres().subList(12, 14));

		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		// Third trip to the bottom: the sleep and idle let its empty reply arrive before the
		// checks.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		// After the empty page, the stored offset is 3, and yet another trip to the bottom still
		// leaves fourteen cards.
		assertEquals("3", lista.getSharedPreferences("EducastAndroid", Context.MODE_PRIVATE).getString("offset", ""));
		assertEquals(14, nombres().size());
	}

	@Test
	public void elCajonLlevaACategoriasYCanales() throws Exception {
		ListView cajon = cajon();
		List<String> categorias = Arrays.asList("Inicio", "Ciencias", "Humanidades", "Ingeniería");
		assertEquals(categorias, filas(cajon));
		tocar(cajon, 1);
		// Inside a category, row 0 repeats its name and leads back; the other rows are its
		// channels.
		assertEquals(Arrays.asList("Ciencias", "Física", "Química", "Biología"), filas(cajon));
		tocar(cajon, 1);
		esperar("Introducción a la mecánica clásica", "Termodinámica I: temperatura y calor");
		assertEquals(5, nombres().size());
		assertEquals("Física", lista.getActionBar().getTitle());
		// Picking a channel loads five cards, puts its name in the bar and logs it.
		assertTrue(analytics().contains("channel=Física"));

		tocar(cajon, 0);
		assertEquals(categorias, filas(cajon));
		// Inicio reloads the default list under the app title.
		tocar(cajon, 0);
		esperar(RECIENTES);
		assertEquals("EducastMovil", lista.getActionBar().getTitle());

		tocar(cajon, 3);
		// From a category, back returns to the top level; only a second back finishes the
		// activity.
		lista.onBackPressed();
		assertEquals(categorias, filas(cajon));
		assertFalse(lista.isFinishing());
		lista.onBackPressed();
		assertTrue(lista.isFinishing());
	}

	@Test
	public void cadaOrdenRecargaLaListaYElSubtitulo() throws Exception {
		// Each row holds a menu item, the expected subtitle, then the first two titles expected
		// after reloading.
		Object[][] ordenes = {
				{R.id.item_view, "Más vistos", "Algoritmos de ordenamiento", "Introducción a la mecánica clásica"},
				{R.id.item_comment, "Más comentados", "Algoritmos de ordenamiento", "Introducción a la ética"},
				{R.id.item_vote, "Más votados", "Introducción a la mecánica clásica", "Algoritmos de ordenamiento"},
				{R.id.item_recent, "Más recientes", RECIENTES[0], RECIENTES[1]}};
		for (Object[] orden : ordenes) {
			menu((Integer) orden[0]);
			esperar((String) orden[2], (String) orden[3]);
			assertEquals(orden[1], lista.getActionBar().getSubtitle());
		}
		Fragment fragmento = lista.getSupportFragmentManager().findFragmentById(R.id.listaVideos);
		// Choosing the order already in effect keeps the same list fragment instead of replacing
		// it.
		menu(R.id.item_recent);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(fragmento, lista.getSupportFragmentManager().findFragmentById(R.id.listaVideos));
	}

	@Test
	public void laVentanaDeEdadRecargaLaLista() throws Exception {
		menu(R.id.item_view);
		esperar("Algoritmos de ordenamiento", "Introducción a la mecánica clásica");
		// Each row holds the option index in the window dialog, then the first two titles
		// expected.
		Object[][] ventanas = {
				{3, "El Renacimiento europeo", "Ecología de poblaciones"},
				{1, "Bases de datos relacionales", "Reacciones de oxidación y reducción"},
				{2, "Bases de datos relacionales", "La Revolución Francesa"},
				{0, "Algoritmos de ordenamiento", "Introducción a la mecánica clásica"}};
		int anterior = 0;
		for (Object[] ventana : ventanas) {
			menu(R.id.item_show);
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Mostrar:", shadowOf(dialogo).getTitle());
			// The dialog marks the window chosen last, starting with option 0.
			assertEquals(anterior, dialogo.getListView().getCheckedItemPosition());
			elegir((Integer) ventana[0]);
			esperar((String) ventana[1], (String) ventana[2]);
			anterior = (Integer) ventana[0];
		}
	}

	@Test
	public void laBusquedaMuestraSusResultados() throws Exception {
		buscar("termo");
		esperar("Termodinámica I: temperatura y calor", "Termodinámica II: primera ley");
		assertEquals(4, nombres().size());
		assertEquals("4 resultados - termo", texto(lista.findViewById(R.id.informationSearch), R.id.searchText));
		assertTrue(analytics().contains("search=termo"));

		// 'ab ' is three characters long counting the space, yet it is rejected with the toast and
		// the previous results stay.
		buscar("ab ");
		assertEquals("La busqueda debe tener mínimo tres caracteres", ShadowToast.getTextOfLatestToast());
		assertEquals(4, nombres().size());
	}

	@Test
	public void dentroDeUnaCategoriaLaBusquedaPreguntaDonde() throws Exception {
		ListView cajon = cajon();
		tocar(cajon, 1);
		tocar(cajon, 1);
		esperar("Introducción a la mecánica clásica", "Termodinámica I: temperatura y calor");
		// Inside a channel, a search first asks where to look: row 1 limits it to the channel, and
		// row 0 searches everything and goes back to the app title.
		buscar("introducción");
		assertEquals("Buscar en:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		elegir(1);
		Espera.hasta("el canal", () -> texto(lista.findViewById(R.id.informationSearch), R.id.searchText).equals("1 resultados - introducción"));
		assertEquals(Arrays.asList("Introducción a la mecánica clásica"), nombres());

		buscar("introducción");
		elegir(0);
		esperar("Introducción a la mecánica clásica", "Introducción a la ética");
		assertEquals("EducastMovil", lista.getActionBar().getTitle());
	}

	@Test
	public void losDialogosDeAyudaYAcercaDe() {
		menu(R.id.item_question);
		Dialog ayuda = ShadowDialog.getLatestDialog();
		assertTrue(ayuda.isShowing());
		// Each dialog closes when the Cerrar word laid over its close image is tapped.
		Espera.tocarPalabra(ayuda.getWindow().getDecorView(), R.id.question_close, "Cerrar");
		assertFalse(ayuda.isShowing());

		menu(R.id.item_about);
		Dialog acerca = ShadowDialog.getLatestDialog();
		assertEquals("Versión: 1.0", ((TextView) acerca.findViewById(R.id.about_version)).getText().toString());
		Espera.tocarPalabra(acerca.getWindow().getDecorView(), R.id.about_close, "Cerrar");
		assertFalse(acerca.isShowing());
	}

	@Test
	public void sinRedMuestraReintentarYAlVolverCarga() throws Exception {
		ConnectivityManager red = (ConnectivityManager) lista.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a fresh activity shows the refresh button and the no-connection
		// toast.
		shadowOf(red).setActiveNetworkInfo(null);
		lista = Robolectric.buildActivity(IndexActivity.class).setup().get();
		View reintentar = lista.findViewById(R.id.refresh);
		assertEquals(View.VISIBLE, reintentar.getVisibility());
		assertEquals("Usted no está conectado a Internet. Verifique su conexión de datos", ShadowToast.getTextOfLatestToast());

		shadowOf(red).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// After reconnecting, refresh hides itself and the default list loads.
		reintentar.performClick();
		assertEquals(View.GONE, reintentar.getVisibility());
		esperar(RECIENTES);
	}

	@Test
	public void unServidorQueNoContestaMuestraReintentar() throws Exception {
		silencio();
		try {
			//dos órdenes seguidos sin respuesta: el fallo de la primera llega a una lista que ya no está
			menu(R.id.item_view);
			// Applies the fragment swap now, so the second order replaces the first list while
			// that list's request is still hanging.
			lista.getSupportFragmentManager().executePendingTransactions();
			menu(R.id.item_vote);
			lista.getSupportFragmentManager().executePendingTransactions();
			Espera.hasta("el aviso", () -> ShadowToast.shownToastCount() == 1);
			// Waits a little longer so that a second toast would have surfaced; exactly one must
			// remain.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ShadowToast.shownToastCount());

			// A new activity with the portal still silent ends with refresh shown and the
			// connection toast.
			lista = Robolectric.buildActivity(IndexActivity.class).setup().get();
			final View reintentar = lista.findViewById(R.id.refresh);
			Espera.hasta("reintentar", () -> reintentar.getVisibility() == View.VISIBLE);
			assertEquals("Problemas de conexión, vuelva a intenter", ShadowToast.getTextOfLatestToast());
		} finally {
			silencio();
		}
	}

	//al girar, cada tarjeta toma el ancho de la pantalla (la mitad en horizontal), menos el margen en tablet
	private void girarYMedir(int margenDp) {
		// The expected width is the screen width in pixels minus the margin in dp times density,
		// rounded, then halved in landscape; at density 2 with 240 dp, a 1600 px screen gives 1600
		// - 480 = 1120, so 560 in landscape.
		float densidad = lista.getResources().getDisplayMetrics().density;
		for (String giro : new String[] {"+land", "+port"}) {
			RuntimeEnvironment.setQualifiers(giro);
			controlador.configurationChange(lista.getResources().getConfiguration());
			Point pantalla = new Point();
			lista.getWindowManager().getDefaultDisplay().getSize(pantalla);
			boolean horizontal = giro.equals("+land");
			int ancho = pantalla.x - Math.round(margenDp * densidad);
			// The twelfth card is checked; its tablet info block shows only in landscape.
			View tarjeta = tarjetas().getChildAt(11);
			assertEquals(horizontal ? ancho / 2 : ancho, tarjeta.findViewById(R.id.descripcionVideo).getLayoutParams().width);
			assertEquals(horizontal ? View.VISIBLE : View.GONE, tarjeta.findViewById(R.id.informacionVideoTablet).getVisibility());
			assertEquals("Introducción a la ética", texto(tarjeta, R.id.nombreVideoTablet));
		}
	}

	@Test
	public void alGirarElTelefonoLasTarjetasSeReacomodan() {
		girarYMedir(0);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void alGirarLaTabletaLasTarjetasDejanSitioAlCajon() {
		girarYMedir(240);
	}
}
