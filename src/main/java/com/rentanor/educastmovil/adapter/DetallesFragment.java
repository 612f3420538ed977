/*
 * Detail tab for one video. It reads the video and its speaker list from the fragment arguments,
 * inflates informacion_tab, and fills the channel header, title, views, date, description,
 * speakers and tags, hiding any section whose data is empty. Each image, the channel logo and
 * every speaker photo, loads on its own AsyncTask. Each task finds its target ImageView inside
 * rootView by a string tag, then shows the downloaded bitmap or a default picture.
 */
package com.rentanor.educastmovil.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.rentanor.educastmovil.entity.ExpandableTextView;
import com.rentanor.educastmovil.entity.Expositor;
import com.rentanor.educastmovil.entity.Variables;
import com.rentanor.educastmovil.entity.VideoEducast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class DetallesFragment extends Fragment{
	/**
	 * Filled from the arguments in onCreateView and null before that call.
	 */
	ArrayList<Expositor> 	listaExpositores;
	VideoEducast	videoEducast;
	View			rootView;
	
	public DetallesFragment(){
	}
	
	//Los datos van en los argumentos para que Android pueda volver a crear el fragmento
	public DetallesFragment(VideoEducast video, ArrayList<Expositor> expositores){
		Bundle datos = new Bundle();
		datos.putSerializable("video", video);
		datos.putSerializable("expositores", expositores);
		setArguments(datos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold both "video" and "expositores", as set by the two-argument
		// constructor.
		videoEducast = (VideoEducast) getArguments().getSerializable("video");
		listaExpositores = (ArrayList<Expositor>) getArguments().getSerializable("expositores");
		// Inflated with no parent; the fragment returns the view and the container attaches it.
		rootView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.informacion_tab, null);
		
		initInformacion();
		return rootView;
	}
	
	public void initInformacion(){
		LinearLayout tituloLayout = (LinearLayout) rootView.findViewById(R.id.titulo);
		tituloLayout.setBackgroundColor(videoEducast.getCanal().getColor());
		
		RequestImagen imagenCanal = new RequestImagen();
        // The second parameter is the tag the task searches for, so rootView must contain an
        // ImageView tagged "imagen".
        imagenCanal.execute(new String[] {videoEducast.getCanal().getImage(), "imagen"});

		TextView text = (TextView) rootView.findViewById(R.id.nombreCanal);
		text.setText(videoEducast.getCanal().getName());
		
		ExpandableTextView expandableText = (ExpandableTextView) rootView.findViewById(R.id.nombreVideo);
		expandableText.setText(videoEducast.getName());
		
		TextView text2 = (TextView) rootView.findViewById(R.id.numeroVistas);
		text2.setText(videoEducast.getViews() + " Vistas");
		
		text2 = (TextView) rootView.findViewById(R.id.fecha);
		text2.setText(videoEducast.getDate());
		
		ExpandableTextView expandableText2 = (ExpandableTextView) rootView.findViewById(R.id.desripcion);
		// Only the exact empty string hides the description; any other value is set as the text.
		if(!"".equals(videoEducast.getDecription())){
			expandableText2.setText(videoEducast.getDecription());
		}
		else{
			expandableText2.setVisibility(View.GONE);
		}
		
		// With an empty speaker list, the whole speaker section is hidden.
		if(listaExpositores.size() > 0)
			initExpositores();
		else{
			LinearLayout expositorLayout = (LinearLayout) rootView.findViewById(R.id.informacionExpositor);
			expositorLayout.setVisibility(View.GONE);
		}
		
		if(!"".equals(videoEducast.getTags())){
			text = (TextView) rootView.findViewById(R.id.textoTags);
			text.setText(videoEducast.getTags());
		}
		else{
			rootView.findViewById(R.id.textoTags).setVisibility(View.GONE);
		}	
	}
	
	public void initExpositores(){
		LinearLayout expositorLayout = (LinearLayout) rootView.findViewById(R.id.informacionExpositor);
		
		// i follows list order, so the first speaker's photo is tagged "foto0" and the second
		// "foto1", keeping each task's lookup distinct.
		int i=0;
		for(Expositor aux: listaExpositores){
			// each photo view gets a unique tag so the loader task can find it
			String nombreTag = "foto"+Integer.toString(i);
			View nView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
	                R.layout.expositor, null);
			
			TextView text =  (TextView) nView.findViewById(R.id.nombreExpositor);
			text.setText(aux.getName());
			
			ImageView img = (ImageView) nView.findViewById(R.id.imagenExpositor);
			img.setTag(nombreTag);
			// The view is added before its task starts, so findViewWithTag on rootView can reach
			// it.
			expositorLayout.addView(nView);
			
			RequestImagen imagenExpositor = new RequestImagen();
			imagenExpositor.execute(new String[] {aux.getImage(), nombreTag});
			i++;
		}
		
	}
	
	private class RequestImagen extends AsyncTask<String, Integer, Bitmap> {
	    /**
	     * Stays null on any failure, and onPostExecute turns that into the default picture.
	     */
	    Bitmap loadedImage = null;
	    
	    ImageView fotoExpositor;
	    
	    @Override
	    protected Bitmap doInBackground(String... params) {
			// Stored here because onPostExecute receives only the bitmap and needs to know which
			// view to fill.
			fotoExpositor = (ImageView) rootView.findViewWithTag(params[1]);
  
			try {
	            URL img_value = new URL(params[0]);
	            HttpURLConnection conn = (HttpURLConnection) img_value.openConnection();
	            
	            // The read and connect timeouts share the same value from Variables.
	            conn.setReadTimeout(Variables.timeOutImageLoading);
	            conn.setConnectTimeout(Variables.timeOutImageLoading);
	            conn.setRequestProperty("User-Agent", Variables.userAgent);
	            conn.connect();
	            // decodeStream gives null when the response is not a decodable image.
	            loadedImage = BitmapFactory.decodeStream(conn.getInputStream());
	            conn.disconnect();
	            
	        }
	        catch (SocketTimeoutException ex){
	        }catch (IOException|RuntimeException hue) {
	        }catch(Exception e){
	        	Log.e("ServicioRest","Error!", e);
	        }		
	        
	        // After a timeout or an I/O or runtime error, the method returns null instead of a
	        // bitmap.
	        return loadedImage;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }
	    
	    @Override
	    protected void onCancelled() {
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	// The old image is cleared first, then replaced by the loaded bitmap or by the
	    	// user_37x37 drawable when loading failed.
	    	fotoExpositor.setImageResource(0);
	    	if(result != null)
	    		fotoExpositor.setImageBitmap(result);
	    	else
	    		fotoExpositor.setImageResource(R.drawable.user_37x37);
		}
	}
}
