/*
 * Builds a vertical list of video rows from a serialized list of VideoEducast passed in the
 * fragment arguments. Each row shows the channel name and a 1-based numbered title. The current
 * video gets a highlight colour and no click handler, while every other row opens
 * VideoPlayerActivity with that video's id. Each thumbnail is fetched by its own RequestImagen
 * task, which finds the row's ImageView through a per-row tag set before the task starts.
 */
package com.rentanor.educastmovil.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanor.educastmovil.R;
import com.rentanor.educastmovil.VideoPlayerActivity;
import com.rentanor.educastmovil.entity.Variables;
import com.rentanor.educastmovil.entity.VideoEducast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class VideosFragment extends Fragment {

	View rootView;
	ArrayList<VideoEducast> listaVideos;

	public VideosFragment (){
	}

	//La lista va en los argumentos para que Android pueda volver a crear el fragmento
	public VideosFragment (ArrayList<VideoEducast> videos){
		Bundle datos = new Bundle();
		datos.putSerializable("videos", videos);
		setArguments(datos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This fragment relies on the "videos" argument, so it expects to be built with the list
		// constructor.
		listaVideos = (ArrayList<VideoEducast>) getArguments().getSerializable("videos");
		LayoutInflater inflat = (LayoutInflater) this.getActivity().getSystemService( getActivity().LAYOUT_INFLATER_SERVICE );
		rootView=inflat.inflate(R.layout.lista_videos_tab, null);

		this.initVideos();
		return rootView;
	}


	public void initVideos(){
		LinearLayout linear = (LinearLayout) rootView.findViewById(R.id.videosListTab);

		int i=0;
		for (final VideoEducast aux : listaVideos){
			// The tags are "foto0", "foto1" and so on; each must be set on its ImageView before
			// the matching RequestImagen looks it up by tag.
			final String tag = "foto"+Integer.toString(i);

			LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService( getActivity().LAYOUT_INFLATER_SERVICE );
			View item = inflater.inflate(R.layout.video_tab, null);

			LinearLayout infolay = (LinearLayout) item.findViewById(R.id.descripcionVideo);

			TextView textView = (TextView) infolay.findViewById(R.id.nombreCanal);
			textView.setText(aux.getCanal().getName());

			TextView textView1 = (TextView) infolay.findViewById(R.id.nombreVideo);
			// The current row gets a solid title colour and white text, and the other rows get the
			// bordered drawable, so the playing video stands out.
			if (aux.isCurrent()){
				infolay.setBackgroundColor(getResources().getColor(R.color.titulo_video));
				textView1.setTextColor(Color.WHITE);
			} else {
				infolay.setBackgroundResource(R.drawable.borde_tab);
			}

			// The number is i+1, so the first video (i=0) is shown as "[1] name".
			textView1.setText("["+Integer.toString(i+1)+"] "+aux.getName());

			ImageView imagenVideo = (ImageView) infolay.findViewById(R.id.imagen);
			imagenVideo.setTag(tag);

			// No listener is set on the current row, so tapping the video already playing does
			// nothing.
			if (!aux.isCurrent()) {
				//Funcion para cuando el usuario haga click en un video:
				infolay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(getActivity(), VideoPlayerActivity.class);
						Bundle b = new Bundle();
						b.putString("id_video", aux.getId());
						myIntent.putExtras(b);
						startActivity(myIntent);
					}
				});
			}

			linear.addView(infolay);

			// A new task is needed for each row because an AsyncTask instance can run only once;
			// the image URL and the tag become url[0] and url[1].
			RequestImagen requestImagen = new RequestImagen();
			requestImagen.execute(aux.getImage(),tag);
			i++;
		}
	}

	/**
	 * Downloads one thumbnail in the background and puts it into the ImageView that carries the
	 * given tag; a null bitmap means loading failed.
	 */
	private class RequestImagen extends AsyncTask<String, Integer, Bitmap> {

		Bitmap loadedImage = null;
		ImageView imagenVideo;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... url) {
			// The target view is looked up from rootView by the tag passed as the second
			// parameter.
			imagenVideo = (ImageView) rootView.findViewWithTag(url[1]);
			try {
				URL imageUrl = new URL(url[0]);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				// The same timeout from Variables is used in milliseconds for both connecting and
				// reading.
				conn.setReadTimeout(Variables.timeOutImageLoading);
				conn.setConnectTimeout(Variables.timeOutImageLoading);
				conn.setRequestProperty("User-Agent", Variables.userAgent);
				conn.connect();
				InputStream is = conn.getInputStream();
				loadedImage = BitmapFactory.decodeStream(is);
				conn.disconnect();
			} catch (SocketTimeoutException e) {

			} catch (IOException ex){
			} catch(RuntimeException x){
			} catch (Exception e) {
				Log.e("ServicioRest", "Error!", e);
			}
			// Stays null if any exception was caught or the stream could not be decoded.
			return loadedImage;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Bitmap elements) {
			// Clears any image resource before the result is applied.
			imagenVideo.setImageResource(0);
			if (elements!=null){
				imagenVideo.setImageBitmap(elements);
			} else {
				// On failure the view shows a solid channel colour instead of a picture.
				imagenVideo.setBackgroundColor(imagenVideo.getResources().getColor(R.color.titulo_canal));
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
