/*
 * Shows a paged list of videos fetched from a web service and loads each video's thumbnail only
 * when its item scrolls into view. onCreateView inflates the layout, sizes the items from the
 * screen, wires the scroll listeners and starts a VideosEducast POST built by createUrl;
 * guardarVideos parses the reply into the shared videos list and insertarLayout renders it. The
 * current page number is kept in shared preferences under "offset" and is read and written through
 * obtenerOffset and guardarOffset. Views are found again by tags built from the list index, so a
 * view's tag suffix, its index in videos and its image position must stay equal.
 */
package com.rentanor.educastmovil.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanor.educastmovil.R;
import com.rentanor.educastmovil.VideoPlayerActivity;
import com.rentanor.educastmovil.entity.Canal;
import com.rentanor.educastmovil.entity.ScrollViewVideos;
import com.rentanor.educastmovil.entity.Variables;
import com.rentanor.educastmovil.entity.VideoEducast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexAdapterFragment extends Fragment {
 
    private ScrollViewVideos scroll;
    private LinearLayout searchLayout;
    /**
     * Scroll Y at the last image-loading pass; onScrollStopped compares against it to decide
     * whether enough movement happened.
     */
    private int position;
    /**
     * Pixel size of each item's picture area, set by initParams with a 4:3 ratio.
     */
    private int height;
    private int width;
    /**
     * h1 is the per-item scroll step in portrait and h2 in landscape (the other is 0);
     * heightLayout is the item height plus its 5 px top and bottom margins.
     */
    private int h1, h2, heightLayout;
    private View rootView;
    /**
     * Holds every page received so far, appended in order, so index i here is the i in the layout,
     * image and progress tags.
     */
    private ArrayList<VideoEducast> videos = new ArrayList<VideoEducast>();
    /**
     * reload is true when another page may be requested; it stays false after an empty page, so no
     * further pages are fetched.
     */
    private boolean reload = true, tabletSize;
 
    /**
     * Arguments left null here fall back to defaults in createUrl.
     */
    public static IndexAdapterFragment newInstance(String canal, String tipo, boolean search, String query, String old) {
    	IndexAdapterFragment f = new IndexAdapterFragment();
 
        // Supply the query parameters as arguments.
        Bundle args = new Bundle();
        args.putString("canal", canal);
        args.putString("tipo", tipo);
        args.putBoolean("search", search);
        args.putString("query", query);
        args.putString("old", old);
        f.setArguments(args);

        return f;
    }
 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	       rootView = inflater.inflate(R.layout.lista_videos, null);
	       // initConstant must run first because both listener setups and the request use the
	       // scroll view and sizes it assigns.
	       initConstant();
	       initBottomListener();
	       initStopListener();
	       VideosEducast videosEducast = new VideosEducast();
	       // The first request reads whatever offset is stored in preferences.
	       videosEducast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	       
	       return rootView;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait and landscape map to resizeLayout(false) and resizeLayout(true); other
        // orientation values leave the layout unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	resizeLayout(true);
        }
    	else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    		resizeLayout(false);
    }
    
    //resuelta url y parametros
    public List<NameValuePair> createUrl(){
    	// Builds the form body of the video request, substituting defaults for missing arguments:
    	// a null "tipo" becomes Variables.recent, a null "canal" an empty channel, and a null
    	// "old" Variables.threemonth.
    	SharedPreferences videosData = getActivity().getSharedPreferences(Variables.localStorageName, Context.MODE_PRIVATE);
    	String tipo, canal, oldValue;
        
        if(getArguments().getString("tipo") != null) {
        	tipo = getArguments().getString("tipo");
        }
        else {
        	tipo = Variables.recent;
        }

        if(getArguments().getString("canal") != null) {
        	canal = getArguments().getString("canal");
        } 
        else {
        	canal = "";
        }
        
        if(getArguments().getString("old") != null){
        	oldValue = getArguments().getString("old");
        }
        else {
        	oldValue = Variables.threemonth;
        }
	       
	       //resolver parametros para realizar el queryString
	       String offset = videosData.getString("offset", Variables.offsetList);
	       // "offset" is a page number, not an item index; insertarLayout turns it into an index
	       // with (offset - 1) * limit.
	       List<NameValuePair> url = new ArrayList<NameValuePair>();
	       url.add(new BasicNameValuePair("type", tipo));
	       url.add(new BasicNameValuePair("offset", offset));
	       url.add(new BasicNameValuePair("limit", Integer.toString(Variables.limit)));
	       url.add(new BasicNameValuePair("channel", canal));
	       // The query field is sent only for search fragments.
	       if(getArguments().getBoolean("search")){
	    	   url.add(new BasicNameValuePair("query", getArguments().getString("query")));
	       }
	       url.add(new BasicNameValuePair("old", oldValue));
	       url.add(new BasicNameValuePair("key", Variables.key));

    	return url;
    }
    
    //iniciar datos constantes
    public void initConstant(){
    	scroll = (ScrollViewVideos) rootView.findViewById(R.id.scrollVideos);
  	    searchLayout = (LinearLayout) rootView.findViewById(R.id.informationSearch);
    	// Starts the movement baseline at the scroll view's current position.
    	position = scroll.getScrollY();
    	tabletSize = getResources().getBoolean(R.bool.isTablet);
    	initParams();	
    	
    }
    
    //Ver si se termino el scroll en la vista del layout
    public void initBottomListener(){
	    // Requests the next page when the user has scrolled to the very end of the list.
	    scroll.setOnScrollViewListener(new ScrollViewVideos.OnScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollViewVideos scrollView, int x,
					int y, int oldx, int oldy) {
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
	        	// diff is 0 exactly when the bottom of the last child lines up with the bottom of
	        	// the viewport.
	        	int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
	        	if (diff == 0) {
	        		aumentarVideos();
	        	}
				
			}
	    	
	    });
	    
    }
    
    //Iniciar informacion de la busqueda
    public void initTextSearch(String searchText, String searchNumber){
    	TextView textView;
    	
    	textView = (TextView) searchLayout.findViewById(R.id.searchText);
    	textView.setText(searchNumber + " resultados - " + searchText);
    	searchLayout.setVisibility(View.VISIBLE);
    }
    
    //Ver si existe touch en la vista de layout
    public void initTouchListener(){
    	
	    // On finger lift it hands off to the scroll view's stop detection; returning false leaves
	    // the touch for normal scrolling.
	    scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
	        		scroll.startScrollerTask(); 
	        	}
				return false;
			}   
	    });
    	
    }
    
    //Ver si se termino la comprobacion de movimiento del layout
    public void initStopListener(){
    	// The touch listener is what starts stop detection, so it is set up together with the stop
    	// listener.
    	initTouchListener();
	    scroll.setOnScrollStoppedListener(new ScrollViewVideos.OnScrollStoppedListener(){

	        // Works out which item indexes are on screen after a stop and loads their images.
	        // Example with heightLayout 310, scroll height 930 and scrollY 1240 moving down short
	        // of the end: end = 2170 / 310 = 7 and start = 4, so items 4 to 7 load. At the very
	        // bottom the range is 5 to 6, and scrolling up to the top loads 0 to 1.
	        public void onScrollStopped(){
	        	View view;
	        	int diff, start = 0, end = 1;
	        	// Moves of less than half a picture height are ignored, and position is not
	        	// updated, so small moves add up until they pass the threshold.
	        	if(Math.abs(position - scroll.getScrollY()) >= (height/2)) {
		        	view = scroll.getChildAt(scroll.getChildCount() - 1);
		        	diff = (view.getBottom() - (scroll.getHeight() + scroll.getScrollY()));
		        	if(position < scroll.getScrollY()){
		        		if(diff == 0) {
			        		end = ((scroll.getScrollY() + scroll.getHeight()) / heightLayout) - 1;
			        		start = end - 1;
			        	}
		        		else {
		        			end = (scroll.getScrollY() + scroll.getHeight()) / heightLayout;
			        		start = end - 3;
		        		}
		        			
		        	}
		        	else{
		        		if(position > scroll.getScrollY()) {
		        			if(scroll.getScrollY() == 0) {
			        			start = 0; 
			            		end = 1;
			        		}
			        		else{
			        			end = (scroll.getScrollY() + scroll.getHeight()) / heightLayout;
				        		start = end - 3;
			        		}
		        			
		        		}
		        		
		        	}
		        	
		        	loadImage(start, end);
		            // The baseline moves only after a loading pass.
		            position = scroll.getScrollY();
	        	}
	        	
	        }
	    });
    }
    
    //convert a array of json to structure array of video
    public void guardarVideos(String data, Boolean validacion){
    	JSONObject aux;
    	JSONArray datos;
    	VideoEducast temp;
    	Canal canal;
    	JSONObject val;
    	String color;
    	try{
    		JSONObject respJSON = new JSONObject(data);
    		datos = respJSON.getJSONArray("videos"); 
    		for(int i=0; i < datos.length(); i++){
    			aux = datos.getJSONObject(i);
    			val = aux.getJSONArray("channel").getJSONObject(0);
    			canal = new Canal(val.getString("id"), val.getString("name"));
    			color = val.getString("color");
    			// onPostExecute always passes true, so the rgba form is the one in use.
    			canal.setColor(validacion ? convertirColor(color) : Integer.parseInt(color));
    			temp = new VideoEducast(aux.getString("id"), aux.getString("name"), 
    					aux.getString("image"), aux.getString("duration"), aux.getBoolean("list"), 
    					aux.getBoolean("hd"), canal);
    			temp.setDecription(aux.getString("decription"));
    			videos.add(temp);
    		}
    	}
    	catch(Exception ex){
			Log.e("ServicioRest","Error!", ex);
		}
    }
    
    //convert string 'rgba(r,g,b,a)' in int that represent a color
    public int convertirColor(String color){
	    String aux;
	    StringTokenizer st;
	    int argb[] = new int[4];

	    // Drops the five leading characters "rgba(" and the closing parenthesis before tokenizing
	    // on commas and spaces.
	    aux = color.substring(5,color.length()-1);
	    st = new StringTokenizer(aux, ", ");
	    for(int i=0; i<=3; i++)
	    	if(i < 3) {
	    		argb[i] = Integer.valueOf(st.nextToken());
	    	}	
	    	else{
	    		argb[i] = (int) (Double.parseDouble(st.nextToken()) * 255);
	    	}
	    	
	    return Color.argb(argb[3], argb[0], argb[1], argb[2]);
    }
    
    //read on file the offset, returns the offset
    public int obtenerOffset(){
    	// Returns the stored page number, or Variables.offsetList when none is stored; a
    	// non-numeric stored value makes parseInt throw.
    	SharedPreferences videosData = getActivity().getSharedPreferences(Variables.localStorageName, Context.MODE_PRIVATE);
    	String offset = videosData.getString("offset", Variables.offsetList);
    	return Integer.parseInt(offset);
    }
    
    //store the offset in the preferences file
    public void guardarOffset(int offset){
    	// A value of 1 is stored as Variables.offsetList instead, and commit writes synchronously,
    	// so the request started next reads the new page.
    	int auxOffset = offset != 1 ? offset : Integer.parseInt(Variables.offsetList);
    	SharedPreferences videosData = getActivity().getSharedPreferences(Variables.localStorageName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = videosData.edit();
    	editor.putString("offset", String.valueOf(auxOffset));
        editor.commit();
    }
    
    //inserta en el layout los videos y ejecuta las tareas de asincronas si se puede visualizar
    public void insertarLayout(){
    	// Renders only the newest page. For example, offset 3 with limit 10 gives indice 20, so
    	// items 20 onward are inflated, and earlier pages are already on screen.
    	int indice = (obtenerOffset() - 1) * Variables.limit;
    	LinearLayout linear = (LinearLayout) rootView.findViewById(R.id.videosList);
    	LinearLayout linearLayout;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 5);
		// The first page clears any items left from before.
		if(indice == 0){
			linear.removeAllViews();
		}
    	for(int i = indice; i < videos.size(); i++) {
    		View view;   
    		view = ((LayoutInflater) getActivity()
            		.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            		.inflate(R.layout.video, null);
    		//resuelvo la configuracion del video
    		final VideoEducast auxVideo = videos.get(i);
    		linearLayout = (LinearLayout) view.findViewById(R.id.informacionVideoLista);
    		initlayoutVideo(linearLayout, auxVideo, i);	
    		initLayoutDescription(linearLayout, auxVideo);
    		// resizeLayout finds each item again through this tag.
    		linearLayout.setTag(Variables.layoutID + Integer.toString(i));
    		linearLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent;
					// Tapping an item opens the player with the video id under "id_video".
					intent = new Intent(getActivity(), VideoPlayerActivity.class);
					Bundle b = new Bundle();
					b.putString("id_video", auxVideo.getId());
					intent.putExtras(b);
					startActivity(intent);
				}
		    });
    		linear.addView(linearLayout, params); 	
    		// Only the first three items get their images at once; the rest wait for a scroll stop
    		// to reach them.
    		if(i <= 2) {
    			loadImage(i, i);
    		}
    	}	
    }
    
    //iniciar configuracion de la estructura
    private void initlayoutVideo(LinearLayout linearLayout, VideoEducast video, int positionImage){
    	RelativeLayout layout = (RelativeLayout) linearLayout.findViewById(R.id.descripcionVideo);
    	// Gives the picture container the size computed by initParams.
    	LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width, height);
    	initTextView(layout, video);
		initImageView(layout, video, positionImage);
		layout.setLayoutParams(params); 	
    }
    
    //iniciar textView del Video
    private void initTextView(RelativeLayout layout, VideoEducast video){
    	LinearLayout linearText =  (LinearLayout) layout.findViewById(R.id.informacion);
		TextView textView;
		linearText.setBackgroundColor(video.getCanal().getColor());
		textView = (TextView) layout.findViewById(R.id.nombreCanal);
		textView.setText(video.getCanal().getName());
		textView = (TextView) layout.findViewById(R.id.nombreVideo);
		textView.setText(video.getName());
		textView = (TextView) layout.findViewById(R.id.hd);
		textView.setVisibility(video.isHd() ? View.VISIBLE : View.GONE);
    }
    
    //iniciar imageView del Video
    private void initImageView(RelativeLayout layout, VideoEducast video, int positionImage ){
    	ImageView imageView;
    	imageView = (ImageView) layout.findViewById(R.id.listaReproduccion);
		imageView.setVisibility(video.isList() ? View.VISIBLE : View.INVISIBLE);
		imageView = (ImageView) layout.findViewById(R.id.imagen);		
		// The image and progress tags use the list index, and loadImage and RequestImagen rely on
		// them.
		imageView.setTag(Variables.imagenID + Integer.toString(positionImage));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLayoutParams(imageView);
		imageView.setImageResource(0);
		// INVISIBLE marks an image as not yet requested; loadImage checks for it to avoid fetching
		// twice.
		imageView.setVisibility(View.INVISIBLE);
		ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progressVideo);
		progress.setTag(Variables.progressID + Integer.toString(positionImage));
    }
    
    //iniciar la descripcion del video
    private void initLayoutDescription(LinearLayout linearLayout, VideoEducast video){
    	LinearLayout layout = (LinearLayout) linearLayout.findViewById(R.id.informacionVideoTablet);
    	initTextViewLandscape(layout, video);
    	// The description panel starts hidden and is shown here only in landscape; resizeLayout
    	// toggles it later.
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		layout.setVisibility(View.VISIBLE);
    }
    
    private void initTextViewLandscape(LinearLayout layout, VideoEducast video){
    	TextView textView;
    	textView = (TextView) layout.findViewById(R.id.nombreVideoTablet);
		textView.setText(video.getName());
		textView = (TextView) layout.findViewById(R.id.nombreCanalTablet);
		textView.setText("Organizado por " + video.getCanal().getName());
		textView = (TextView) layout.findViewById(R.id.descriptionVideoTablet);
		textView.setText(video.getDecription());
    }
    
    /**
     * Applies the current width and height to an image view that already has layout params.
     */
    private void imageLayoutParams(ImageView imageView){
    	ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    	layoutParams.width = width;
    	layoutParams.height = height;
    	imageView.setLayoutParams(layoutParams);
    }
    
    //responsible resolver el height & width del layout
    public void initParams(){
    	int wTablet;
    	//iniciar el width del layout
    	@SuppressWarnings("deprecation")
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final float scale = getResources().getDisplayMetrics().density;
        wTablet = Math.round(240*scale);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            	width = (tabletSize) ? size.x - wTablet : size.x;
        		// Multiplies before dividing so integer division loses less, e.g. 1080 * 3 / 4 =
        		// 810.
        		height = width * 3/4;
        		h1 = height + 10;
        		h2 = 0;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
            	width = (tabletSize) ? (size.x - wTablet)/2 : size.x/2; 
        		height = width * 3/4;
        		h1 = 0;
        		h2 = height + 10;
        	
        }
        // The extra 10 equals the 5 px top and bottom margins added in insertarLayout, so this is
        // the full scroll distance per item.
        heightLayout = height + 10;
    	
    }
    
    //comunicacion para aumentar los videos del servidor
    public void aumentarVideos(){
    	// Only one next-page request runs at a time; the page number is bumped before the task
    	// starts so createUrl sends the new page.
    	if(reload){
	    	guardarOffset(obtenerOffset() + 1);
	    	VideosEducast videosEducast = new VideosEducast();
	    	videosEducast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	reload = false;
    	}
    }
    
    //ejecutar imageTask
    public void loadImage(int start, int end){
		ImageView videoImage;
    	// The range is inclusive at both ends, and indexes with no matching image view are
    	// skipped, including out-of-range ones.
    	for(int i=start;i<=end;i++)  {
    		videoImage = (ImageView) rootView.findViewWithTag(Variables.imagenID+Integer.toString(i));
    		if(videoImage != null)
    			if(videoImage.getVisibility() == View.INVISIBLE){
    				// Made visible before the download starts, so a later pass over the same index
    				// does not request it again.
    				videoImage.setVisibility(View.VISIBLE);
    				RequestImagen requestImagen = new RequestImagen();	
    				// Passes the URL, the image view's tag and the index used to find the progress
    				// bar.
    				requestImagen.execute(videos.get(i).getImage(), Variables.imagenID+Integer.toString(i), Integer.toString(i));
    				}
    	}
    }
    
    //si se realiza un cambio de vista
    public void resizeLayout(boolean orientation) {
    	// Counted with the old heightLayout before initParams replaces it, so the scroll position
    	// can be restored to the same item.
    	int numberChild = scroll.getScrollY() / heightLayout; //number children
    	LinearLayout linearLayout;
    	RelativeLayout relativeLayout;
    	ImageView videoImage;
    	LinearLayout layout;
    	LinearLayout.LayoutParams params;
    	initParams();
    	
    	// Every item is resized because all of them were laid out with the old sizes.
    	for(int i=0;i<videos.size();i++){
    		linearLayout = (LinearLayout) rootView.findViewWithTag(Variables.layoutID + Integer.toString(i));
    		relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.descripcionVideo);
    		layout = (LinearLayout) linearLayout.findViewById(R.id.informacionVideoTablet);
    		params= new LinearLayout.LayoutParams(width, height);
    		relativeLayout.setLayoutParams(params);
    		videoImage = (ImageView) linearLayout.findViewWithTag(Variables.imagenID+Integer.toString(i));
    		imageLayoutParams(videoImage);	
    		layout.setVisibility(orientation ? View.VISIBLE : View.GONE);
    	}

    	// Restores the item at the top using the new step. Example: scrollY 1640 with old step 820
    	// gives 2 items, and a landscape step of 550 scrolls to 1100.
    	int i = (orientation) ? h2 * numberChild : h1 * numberChild;
    	scroll.setScrollY(i);
		
    }
    
    //check if json
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Downloads one thumbnail; its parameters are the image URL, the image view's tag and the item
     * index.
     */
    private class RequestImagen extends AsyncTask<String, Integer, Bitmap>{
    	ImageView videoImage;
    	ProgressBar progress;
    	Bitmap loadedImage = null;
    	
    	@Override
    	protected Bitmap doInBackground(String... params) {
    		videoImage = (ImageView) rootView.findViewWithTag(params[1]);
    		progress = (ProgressBar) rootView.findViewWithTag(Variables.progressID + params[2]);
    		try {
    			URL imageUrl = new URL(params[0]);
    			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
    			conn.setRequestProperty("User-Agent", Variables.userAgent);
                conn.connect();
                // Network and decoding errors leave loadedImage null, so onPostExecute then clears
                // the image and just hides the progress bar.
                loadedImage = BitmapFactory.decodeStream(conn.getInputStream());
                conn.disconnect();
            }catch (SocketTimeoutException e) { 
            	
            }catch (IOException | RuntimeException e) { 

            }catch(Exception ex){
    			Log.e("ServicioRest","Error!", ex);
    		}
    		return loadedImage;
    	}
    	
    	@Override
    	protected void onCancelled() {
    	}

    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	}

    	@Override
    	protected void onPreExecute() {
    	}
    	
    	@Override
		protected void onPostExecute(Bitmap result) {
    		videoImage.setImageResource(0);
    		videoImage.setImageBitmap(result);
    		progress.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Posts the createUrl fields form-encoded and returns the response body, or "" if anything
     * fails.
     */
    private class VideosEducast extends AsyncTask<String,Integer,String>{
    	@Override
		protected String doInBackground(String... params) {
			String respStr="";
			try{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post;
			List<NameValuePair> datos;
			HttpResponse resp;
			post = new HttpPost("http://media-portal.example/mobile/videos/");
			datos = createUrl();
			post.setEntity(new UrlEncodedFormEntity(datos,"UTF-8"));
			post.setHeader("User-Agent", Variables.userAgent);
			resp = httpClient.execute(post);
			respStr = EntityUtils.toString(resp.getEntity());
			}catch(Exception ex){
				Log.e("ServicioRest","Error!", ex);
			}
			return respStr;
    	}

    	@Override
    	protected void onCancelled() {
    	}

    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	}

    	@Override
    	protected void onPreExecute() {
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		JSONObject respJSON;
    		JSONArray datos;
    		Toast toast;
    		if(isJSONValid(result)) {
	    		try {
	    			respJSON = new JSONObject(result);
	    			datos = respJSON.getJSONArray("videos");
	    			if(datos.length() > 0) {
	    				guardarVideos(result, true);
	    				insertarLayout();
	    				reload = true;
	    			}	
	    			((ProgressBar) getActivity().findViewById(R.id.progressLayout)).setVisibility(View.GONE);
	    			// The search header is filled only while the stored page equals the starting
	    			// page, that is, for the first page of results.
	    			if(getArguments().getBoolean("search") && Variables.offsetList.equals(Integer.toString(obtenerOffset())))
	    				initTextSearch(respJSON.getString("searchQuery"), respJSON.getString("searchTotal"));

	    		}catch(Exception ex){
	    			Log.e("ServicioRest","Error!", ex);
	    		}
    		}
    		else if(isAdded()) {
    			if(!reload) { //la pagina siguiente no llego: se podra pedir otra vez
    				guardarOffset(obtenerOffset() - 1);
    				reload = true;
    			}
    			toast = Toast.makeText(getActivity().getApplicationContext(), "Problemas de conexi\u00f3n, vuelva a intenter", Toast.LENGTH_LONG);
    			toast.setGravity(Gravity.BOTTOM, 0, 100);
    			toast.show();
    		}	
    	}
    }
}
