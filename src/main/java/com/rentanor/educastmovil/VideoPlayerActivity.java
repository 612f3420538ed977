/*
 * Plays one video fetched from a server and lays the screen out around it, for phones and tablets
 * in both orientations. onCreate sizes the player first. Then, when online, an AsyncTask posts the
 * video id and parses the JSON reply into the video, its channel, a related-video list and its
 * speakers; only after that does it wire the controller, start playback and build the tabs. The
 * activity is itself the controller's MediaPlayerControl, so play, pause, seek, HD and full-screen
 * requests come back here and act on the shared videoView. Width/height pairs computed per
 * orientation, together with the bFullScreen flag, drive the layout changes made on rotation, from
 * the full-screen button or from the back key.
 */
package com.rentanor.educastmovil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanor.educastmovil.adapter.TabsAdapter;
import com.rentanor.educastmovil.entity.Canal;
import com.rentanor.educastmovil.entity.EducastTabFactory;
import com.rentanor.educastmovil.entity.Expositor;
import com.rentanor.educastmovil.entity.Variables;
import com.rentanor.educastmovil.entity.VideoControllerEducast;
import com.rentanor.educastmovil.entity.VideoEducast;
import com.rentanor.educastmovil.entity.VideoViewEducast;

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

public class VideoPlayerActivity extends ParentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, VideoControllerEducast.MediaPlayerControl {

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter pageAdapter;
	private VideoViewEducast videoView;
	private VideoControllerEducast controller;	
	private TextView textRefresh;
	private ProgressBar progressTab;
	private ProgressBar progressVideo;
	private RelativeLayout view;
	private VideoEducast video;

	/**
	 * Screen size in pixels, read once by initScreenParams in the orientation the activity was
	 * created in; the size pairs below are derived from it.
	 */
	int width;
	int height;
	/**
	 * Each pair is {width, height} in pixels: mVertParams for portrait, mHoriParams for landscape,
	 * and mHoriParamsFullScreen for tablet full screen in landscape. initDimentionPortrait or
	 * initDimentionLandscape fills them before any layout call reads them.
	 */
	private int[] mVertParams = { 0, 0 };
    private int[] mHoriParams = { 0, 0 };
    private int[] mHoriParamsFullScreen = { 0, 0 };
	
    /**
     * True once a source has been handed to videoView. While it is false, getCurrentPosition
     * reports 0, getDuration reports the cached duracion, and start() loads the URL again instead
     * of resuming.
     */
    boolean videoIniciado = false;
    /**
     * Lets the tablet low-resolution toast appear only once per playback; onCompletion sets it
     * back to true.
     */
    boolean isFirst = true;
    /**
     * Selected quality: start() picks the HD URL when this is true, and toggleHD flips it.
     */
    boolean hd = false;
    /**
     * Last known duration, saved on completion and before an HD switch so the controller still has
     * a length while no source is loaded.
     */
    int duracion = 0;
    
	private ArrayList<Expositor> listaExpositores = new ArrayList<Expositor>();
	private ArrayList<VideoEducast> listaVideos = new ArrayList<VideoEducast>();
	
	/**
	 * When both keys are missing on a phone, the device is treated as having an on-screen
	 * navigation bar, which is hidden in landscape and counted in the size calculations.
	 */
	boolean hasMenuKey;
	boolean hasBackKey;
	boolean tabletSize;
	/**
	 * Full-screen state. Phones set it from the orientation; tablets set it from toggleFullScreen
	 * and onBackPressed.
	 */
	private boolean bFullScreen;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		// initParams must run first, because the offline branch below uses the progress bars and
		// the refresh text that it looks up.
		initParams();
		 		
		if(networkConnected()){
			initVideoRequest();
		}
		else{
			// Without a network, both spinners are removed and the refresh text is offered as the
			// way to retry.
			progressVideo.setVisibility(View.GONE);
			progressTab.setVisibility(View.GONE);
			textRefresh.setVisibility(View.VISIBLE);
			toastConnection();
		}
	}

	@SuppressLint("NewApi")
	public void initVideoRequest() {
		// The id comes from the "id_video" extra of the launching intent and is sent as the
		// request's id parameter.
		String id = getIntent().getExtras().getString("id_video");
		InicioVideo inicioVideo = new InicioVideo();
		// Runs on the thread pool so this request does not wait behind other AsyncTasks in the
		// app.
		inicioVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,id);
	}

	public void initParams(){
		// The key checks decide whether a soft navigation bar must be handled; tabletSize comes
		// from a resource that can differ per screen configuration.
		hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		progressTab = (ProgressBar) findViewById(R.id.progressTab);
		progressVideo = (ProgressBar) findViewById(R.id.progressVideo);
		initDimention();
		initIconHome();
		initTextRefresh();
	}
	
	public void initIconHome(){
		ImageView imgHome = (ImageView) findViewById(R.id.home);
		imgHome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Home returns to IndexActivity and closes this screen so it is not left on the
				// back stack.
				Intent intent = new Intent(VideoPlayerActivity.this, IndexActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	
	public void initTextRefresh(){
		textRefresh = (TextView) findViewById(R.id.refresh);
		textRefresh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retry repeats the whole request and shows both spinners again; the refresh text
				// stays hidden until onPostExecute fails again.
				if(networkConnected()){
					progressTab.setVisibility(View.VISIBLE);
					progressVideo.setVisibility(View.VISIBLE);
					textRefresh.setVisibility(View.GONE);
					initVideoRequest();
				}
				else{
					toastConnection();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void setVideoParams(int x1, int x2){
		// Sets both the layout size and the size VideoViewEducast uses internally, so the two stay
		// equal.
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(x1, x2));
		videoView.changeVideoSize(x1,x2);
	}
	
	
	public void iniciarVideo(String url){
		videoView.setVisibility(View.VISIBLE);
		// Buffering events only drive the spinner from API 17 up. Earlier versions get no info
		// listener, so the spinner is hidden right after loading further down.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

        // Stopping first keeps the old stream from playing on while the new source loads.
        if(videoView.isPlaying()){
        	videoView.stopPlayback();
        }
          
        // A null or empty URL leaves the previous source in place, though the video is still
        // marked as started below.
        if (url != null && !url.isEmpty()) {
			videoView.iniciarVideo(url);
		}
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	progressVideo.setVisibility(View.GONE);
        }
                
        // The touch, error and completion listeners are attached only once a source has been set.
        initListenerView();
        videoIniciado = true;
	}
	
	public void initListenerView(){
		videoView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				validacionTouch();
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs after the controls are toggled.
				return false;
			}
		});
        videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
	}
	

	@SuppressLint("NewApi")
	public void showNavigation() {
		View decorView = getWindow().getDecorView();
		int uiOptions = 0;
		// Passing 0 clears every system UI flag, which brings the navigation bar back.
		decorView.setSystemUiVisibility(uiOptions);
	}

	@SuppressLint("NewApi")
	public void hideNavigation() {
		View decorView = getWindow().getDecorView();
		// Setting only this flag replaces any others. The platform clears it again on the next
		// user touch, and the listener in initVisibilityChange reacts to that.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@SuppressLint("NewApi")
	public int getStatusBarHeight() {
		int result = 0;
		Resources resources = getApplicationContext().getResources();
		// Looks up the platform's own dimension by name; 0 is returned when the identifier does
		// not exist.
		int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint("NewApi")
	public int getNavigationBarHeight() {
		int result = 0;
		Resources resources = getApplicationContext().getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public void initDimention() {
		// The player views sit inside videoSurfaceContainer. The controller is created here but is
		// wired to them later, in initializeVideo.
		view = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
		videoView = (VideoViewEducast) view.findViewById(R.id.vwEnvivo);
		controller = new VideoControllerEducast(this);
		// The screen size must be known before the orientation-specific sizing below reads width
		// and height.
		initScreenParams();
		initVisibilityChange();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initDimentionLandscape();
		} 
		else {
			initDimentionPortrait();
		}
	}
	
	public void initScreenParams(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
	}
	
	@SuppressLint("NewApi")
	public void initVisibilityChange(){
		// Only phones above API 14 tie the controller to the navigation bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && !tabletSize) {
			final View decorView = getWindow().getDecorView();
				// Seteando el listener
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A cleared hide flag means the bar came back, usually after a touch. In
						// landscape the controls then appear, and they hide again when the bar
						// hides.
						if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								showControlls();
							}
						}
						else{
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								hideControlls();
							}
						}
					}
				});	
		}
	}
	
	public void initDimentionPortrait() {
		int heightNav = 0;
		// The navigation bar height is counted only on phones without hardware menu and back keys.
		if(!hasMenuKey && !hasBackKey && !tabletSize){
			heightNav = getNavigationBarHeight();
		}
		if (tabletSize) {
			mVertParams = new int[] { width, height};
			// Portrait video takes the full width at a 16:9 height. 0.5625 is 9/16, so a 720 px
			// wide screen gives 720 x 405.
			mVertParams[1] = (int) (mVertParams[0] * 0.5625f);
			
			// Tablet landscape video is sized now from the portrait height: three quarters of it
			// as the width, then a 16:9 height. A height of 1280 gives 960 x 540.
			mHoriParams = new int[] { (height * 3 / 4), width};
			mHoriParams[1] = (int) (mHoriParams[0] * 0.5625f);
			
			// Tablet full screen in landscape uses the portrait height plus the navigation bar as
			// its width, and the portrait width as its height.
			mHoriParamsFullScreen = new int[] { (height + getNavigationBarHeight()), width};
			
			bFullScreen = false;
		} 
		else {
			mVertParams = new int[] { width, height};
			mVertParams[1] = (int) (mVertParams[0] * 0.5625f);
			// Phone landscape swaps the axes. The portrait height, plus any soft navigation bar
			// (hidden in landscape), becomes the width.
			mHoriParams = new int[] { height + heightNav, width};
			bFullScreen = false;
		}		
		portraitConfiguration();
	}

	public void initDimentionLandscape() {
		int heightNav = 0;
		if(!hasMenuKey && !hasBackKey && !tabletSize){
			heightNav = getNavigationBarHeight();
		}
		if (tabletSize) {
			// When started in landscape, the tablet's portrait width is the landscape height plus
			// the navigation bar, again with a 16:9 height.
			mVertParams = new int[] { (height + getNavigationBarHeight()), width };
			mVertParams[1] = (int) (mVertParams[0] * 0.5625f);

			// Tablet landscape video uses three quarters of the screen width at 16:9; a width of
			// 1280 gives 960 x 540.
			mHoriParams = new int[] { (width * 3 / 4), height};
			mHoriParams[1] = (int) (mHoriParams[0] * 0.5625f);
			
			mHoriParamsFullScreen = new int[] { width, height };
			
			bFullScreen = false;
		} 
		else {
			// A phone started in landscape uses the landscape height as its portrait width; phones
			// in landscape count as full screen.
			mVertParams = new int[] { height, width};
			mVertParams[1] = (int) (mVertParams[0] * 0.5625f);
			mHoriParams = new int[] { width + heightNav, height};
			bFullScreen = true;
		}
		landscapeConfiguration();
	}

	@SuppressLint("NewApi")
	public void landscapeConfiguration(){
		// FORCE_NOT_FULLSCREEN is cleared before FULLSCREEN is set, so the force flag cannot keep
		// the window out of full screen; portraitConfiguration does the reverse.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setVideoParams(mHoriParams[0],mHoriParams[1]);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On phones with a soft navigation bar, the control frame is made narrower by the
			// status bar height; elsewhere it matches the video size.
			int i = 0;
			if(!hasMenuKey && !hasBackKey && !tabletSize){
				i = getStatusBarHeight();
			}
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.player_control);
			frame.setLayoutParams(new RelativeLayout.LayoutParams(mHoriParams[0] - i, mHoriParams[1]));
			// Hiding the navigation bar here is what lets phone landscape use a width that was
			// computed with the bar included.
			if(!hasMenuKey && !hasBackKey){
				hideNavigation();
			}
		}
		
		// Tablets then arrange the info panel, or keep their full-screen layout if it was active
		// before the rotation.
		if (tabletSize) {
			if(!isFullScreen()){
				tabletLandscapeConfiguration();
			}
			else{
				tabletFullScreen();
			}
		}
		
		// Rotating a phone to landscape always counts as full screen; a tablet keeps whatever
		// state it had.
		bFullScreen = tabletSize ? bFullScreen : true;
	}
	
	@SuppressLint("NewApi")
	public void tabletLandscapeConfiguration(){		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.infoVideo);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// A rule value of 0 removes the BELOW rule set for portrait, so the info panel can sit to
		// the right of the video instead.
		layoutParams.addRule(RelativeLayout.BELOW, 0);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.videoSurfaceContainer);
		layout.setLayoutParams(layoutParams); 
		
		RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.nombreLayoutTablet);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutTitle.getLayoutParams();
		// The title and icon rows take the video width so they line up with it.
		layoutParams1.width = mHoriParams[0];
		layoutTitle.setVisibility(View.VISIBLE);
		layoutTitle.setLayoutParams(layoutParams1);
		
		RelativeLayout layoutIcon = (RelativeLayout) findViewById(R.id.iconLayout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutIcon.getLayoutParams();
		layoutParams2.width = mHoriParams[0];
		layoutIcon.setLayoutParams(layoutParams2);	
	}

	@SuppressLint("NewApi")
	public void portraitConfiguration() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setVideoParams(mVertParams[0],mVertParams[1]);
		
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {			
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.player_control);
			frame.setLayoutParams(new RelativeLayout.LayoutParams(mVertParams[0], mVertParams[1]));
			if(!hasMenuKey && !hasBackKey){
				showNavigation();
			}
		}
        
        if (tabletSize) {
			if(!isFullScreen()){
				tabletPortraitConfiguration();
			}
			else{
				tabletFullScreen();
			}
		}
        
        // Phones in portrait are never full screen.
        bFullScreen = tabletSize ? bFullScreen : false;
	}
	
	@SuppressLint("NewApi")
	public void tabletPortraitConfiguration(){
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.infoVideo);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// Mirrors tabletLandscapeConfiguration: RIGHT_OF is cleared so the panel moves below the
		// video, and the tablet title row is hidden in portrait.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.videoSurfaceContainer);
		layout.setLayoutParams(layoutParams); 
		
		RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.nombreLayoutTablet);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutTitle.getLayoutParams();
		layoutParams1.width = mVertParams[0];
		layoutTitle.setVisibility(View.GONE);
		layoutTitle.setLayoutParams(layoutParams1);
		
		RelativeLayout layoutIcon = (RelativeLayout) findViewById(R.id.iconLayout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutIcon.getLayoutParams();
		layoutParams2.width = mVertParams[0];
		layoutIcon.setLayoutParams(layoutParams2);
	}
	
	@SuppressLint("NewApi")
	public void tabletFullScreen(){
		RelativeLayout contentVideo = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
		// Full screen makes the container fill its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentVideo.setLayoutParams(params);		
		
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.player_control);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			// In landscape the video takes the precomputed full-screen size; in portrait it keeps
			// its size and is centred in the enlarged container.
			setVideoParams(mHoriParamsFullScreen[0],mHoriParamsFullScreen[1]);
			
			RelativeLayout layoutIcon = (RelativeLayout) findViewById(R.id.iconLayout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutIcon.getLayoutParams();
			layoutParams.width = mHoriParamsFullScreen[0];
			layoutIcon.setLayoutParams(layoutParams);
		}
		else{	
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)videoView.getLayoutParams(); 
			params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(params1);
		}
		// The control frame fills the container so the controller spans the whole area.
		frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	@SuppressLint("NewApi")
	public void tabletNoFullScreen(){
		RelativeLayout contentVideo = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
		// The container goes back to wrapping the video. Then the orientation's panel layout,
		// video size and control frame size are restored.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentVideo.setLayoutParams(params);		
		
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.player_control);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	
			tabletLandscapeConfiguration();
			
			setVideoParams(mHoriParams[0],mHoriParams[1]);
			
			frame.setLayoutParams(new RelativeLayout.LayoutParams(mHoriParams[0], mHoriParams[1]));
			
			RelativeLayout layoutIcon = (RelativeLayout) findViewById(R.id.iconLayout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutIcon.getLayoutParams();
			layoutParams.width = mHoriParams[0];
			layoutIcon.setLayoutParams(layoutParams);
		}
		else{
			tabletPortraitConfiguration();
						
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)videoView.getLayoutParams(); 
			params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(params1);
					
			frame.setLayoutParams(new RelativeLayout.LayoutParams(mVertParams[0], mVertParams[1]));
		}	
	}
	
	public void initializeVideo(){
		// The controller must have this activity as its player and the control frame as its anchor
		// before updateFullScreen and updateHD can reflect the current state.
		controller.setMediaPlayer(this);
		controller.setAnchorView((FrameLayout) view.findViewById(R.id.player_control));
		controller.setEnabled(true);
		
		controller.updateFullScreen();
		
		// The HD button is removed for videos that have no HD stream.
		if(!video.isHd()){
			controller.findViewById(R.id.hd).setVisibility(View.GONE);
		}
		else{
			controller.updateHD();
		}

		// Playback always begins with the SD stream; hd starts out false, so the flag and the
		// stream agree.
		iniciarVideo(video.getUrlSD());
	}

	public void initializeTabs() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter needs the video, the related list and the speakers, so this runs only after
		// datosVideo has filled them.
		pageAdapter = new TabsAdapter(getSupportFragmentManager(), video, listaVideos, listaExpositores);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		TextView text = (TextView) findViewById(R.id.nombreVideoTablet);
		// The title view exists only in some layouts, so a missing one is skipped.
		if(text != null){
			text.setText(video.getName());
		}
		
		initializeTabHost();
		
		// The tab content is ready, so its spinner is removed.
		progressTab.setVisibility(View.GONE);
    }

    private void initializeTabHost()   {
    	mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		// Both tabs are added only when the video belongs to a list; otherwise the TabHost is
		// shown with no tabs.
		if(video.isList()){
			AddTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(pageAdapter.getPageTitle(0)));
		}
		
		if(video.isList()){
			AddTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(pageAdapter.getPageTitle(1)));
		}
		
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setVisibility(View.VISIBLE);
    }

    private static void AddTab(VideoPlayerActivity tabActivity, TabHost tabHost, TabHost.TabSpec tabSpec)  {
		// Each tab gets its content from EducastTabFactory; the pages themselves come from the
		// ViewPager adapter.
		tabSpec.setContent(new EducastTabFactory(tabActivity));
		tabHost.addTab(tabSpec);
    }

	public void datosVideo(String resultado) {
		try {
			// If any of these six keys is missing, an exception is thrown at once and nothing is
			// parsed; the exception is logged, not passed on.
			JSONObject respJSON = new JSONObject(resultado);
			JSONObject datosJSON = respJSON.getJSONObject("video");
			JSONObject channelJSON = datosJSON.getJSONObject("channel");
			JSONArray listaJSON = datosJSON.getJSONArray("list");
			JSONArray expositoresJSON = datosJSON.getJSONArray("speakers");
			JSONObject formatsJSON = datosJSON.getJSONObject("formats");
			
			// A non-empty "list" array marks the video as part of a list, which later decides
			// whether tabs are built.
			boolean list = listaJSON.length() > 0;
						
			Canal canal = initCanalInformation(channelJSON);
			
			initVideoInformation(datosJSON, formatsJSON, list, canal);
			
			if(list){
				initVideoList(listaJSON, list);
			}
			
			if(expositoresJSON.length() > 0){
				initExpositores(expositoresJSON);
			}				
			
		} catch (Exception e) {
			Log.e("ServicioRest", "Error!", e);
		}
	}

	public Canal initCanalInformation(JSONObject channelJSON){
		// Returns null when id or name is missing, and a partly filled channel when image or color
		// fails.
		Canal canal = null;
		
		try{
			canal = new Canal(channelJSON.getString("id"), channelJSON.getString("name"));
			canal.setImage(channelJSON.getString("image"));
			canal.setColor(convertirColor(channelJSON.getString("color")));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return canal;
	}
	
	public void initVideoInformation(JSONObject datosJSON, JSONObject formatsJSON, boolean list, Canal canal){
		try {
			// If any field fails, the exception is only printed, so video may stay null or lack
			// its URLs.
			video = new VideoEducast(datosJSON.getString("id"), datosJSON.getString("name"),
					datosJSON.getString("image"), datosJSON.getString("duration"),
					list, datosJSON.getBoolean("hd"), canal);
			
			video.setDecription(datosJSON.getString("decription"));
			video.setDate(datosJSON.getString("date"));
			video.setViews(datosJSON.getString("views"));
			video.setUrlSD(formatsJSON.getString("SD"));
			video.setUrlHD(formatsJSON.getString("HD"));
			// Commas in the tags are replaced with spaces.
			video.setTags(datosJSON.getString("tags").replace(",", " "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initVideoList(JSONArray listaJSON, boolean list){
		try {
			// A bad entry stops the loop, and the entries read before it stay in listaVideos.
			for (int i = 0; i < listaJSON.length(); i++) {
				JSONObject aux = listaJSON.getJSONObject(i);
				JSONObject auxChannel = aux.getJSONObject("channel");
				Canal auxCanal = new Canal(auxChannel.getString("id"), auxChannel.getString("name"));
				auxCanal.setColor(convertirColor(auxChannel.getString("color")));
				auxCanal.setImage(auxChannel.getString("image"));
				
				VideoEducast auxVideo = new VideoEducast();
				auxVideo.setId(aux.getString("id"));
				auxVideo.setName(aux.getString("fullname"));
				auxVideo.setHd(aux.getBoolean("hd"));
				auxVideo.setCurrent(aux.getBoolean("current"));
				auxVideo.setImage(aux.getString("image"));
				// Every entry shares the list flag of the main video.
				auxVideo.setList(list);
				auxVideo.setCanal(auxCanal);
				
				listaVideos.add(auxVideo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initExpositores(JSONArray expositoresJSON){
		try {
			// Handled like initVideoList: a failure keeps the speakers read so far.
			for (int i = 0; i < expositoresJSON.length(); i++) {
				JSONObject temp = expositoresJSON.getJSONObject(i);

				Expositor auxExpositor = new Expositor();
				auxExpositor.setId(temp.getString("id"));
				auxExpositor.setName(temp.getString("fullname"));
				auxExpositor.setImage(temp.getString("image"));
				
				listaExpositores.add(auxExpositor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Turns a color string with three integer channels and a 0-1 alpha into an Android color int.
	 * The first five characters and the last character are cut off, and the rest is split on
	 * commas and spaces. For example, "rgba(10, 20, 30, 0.5)" gives 10, 20, 30 and an alpha of
	 * (int)(0.5 * 255) = 127, so the result is Color.argb(127, 10, 20, 30). Fewer than four
	 * tokens, or a non-numeric channel, throws.
	 */
	public int convertirColor(String color){
		int[] nums = new int[4];
		String colorRGB = color.substring(5, color.length() - 1); 
		StringTokenizer st = new StringTokenizer(colorRGB, ", ");
		for(int i = 0; i <= 3; i++){
			if(i < 3){
				nums[i] = Integer.valueOf( st.nextToken() ).intValue();
			}
			else{ // i == 3
				nums[i] = (int) (Double.parseDouble(st.nextToken()) * 255);
			}
		}
		
		return Color.argb(nums[3], nums[0], nums[1], nums[2]);
    }

	public void validacionTouch(){
		// In landscape the navigation bar follows the controls; in portrait only the controller is
		// toggled.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			if (controller.isShowing()) {
				hideControlls();
			}
			else {
				showControlls();
			}
		}
		else{			
			if (controller.isShowing()) {
				controller.hide();
			}
			else {
				controller.show();
			}
		}
	}

	@SuppressLint("NewApi")
	public void showControlls(){
		controller.show();
		
		// On phones with a soft navigation bar, the bar is shown with the controls and hidden
		// again after 5000 ms, but only if the screen is still in landscape by then.
		if(!hasMenuKey && !hasBackKey && !tabletSize){
			showNavigation();
		
			// The Handler binds to the calling thread, here the UI thread, so the delayed hide
			// runs there.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	
						hideNavigation();
					}
				}
			}, 5000);
		}
	}
	
	@SuppressLint("NewApi")
	public void hideControlls(){
		controller.hide();
		if(!hasMenuKey && !hasBackKey && !tabletSize){
			hideNavigation();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other orientations are ignored. Afterwards the controller refreshes its full-screen
		// button for the new state.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeConfiguration();
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitConfiguration();
		}	
		controller.updateFullScreen();
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();	
		
		if(videoView != null){
			videoView.onStart();
			// The spinner is hidden whenever the activity becomes visible, including on return
			// from the background.
			progressVideo.setVisibility(View.GONE);
		}
		
		// Starts analytics tracking for this screen; onStop ends it with the matching
		// activityStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(videoView != null){
			// Lifecycle calls are forwarded so VideoViewEducast can react to them.
			videoView.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(videoView != null){
			videoView.onPause();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onStop() {
		super.onStop();
		
		if(videoView != null){
			videoView.onStop();
		}
		
		EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	//*************************************************************************
	// En esta sección se utilizan los metodos de la interfaz MediaPlayerControl
	//*************************************************************************
	
	 public boolean onError(MediaPlayer mp, int what, int extra) {
			
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			pause();
			
			toastConnection();
			
			return true;
		}
	  
	 public void onCompletion(MediaPlayer mp) {
		 
		    // The duration is cached before stopping, because the controller reads duracion once
		    // videoIniciado is false. The next start() reloads the stream from the beginning.
		    duracion = videoView.getDuration();
		    
		    videoIniciado = false;
		    
		    isFirst = true;
		    
            videoView.stopPlayback();  
            
            controller.show();
	 }	
	
	/**
	 * Pausing and seeking in both directions are always offered to the controller.
	 */
	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	public int getCurrentPosition() {
		return videoIniciado ? videoView.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return videoIniciado ? videoView.getDuration() : duracion;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void pause() {
		videoView.pause();
	}

	public void seekTo(int i) {
		videoView.seekTo(i);
	}

	public void start() {
		// Without a network nothing starts, and the connection toast is shown instead.
		if(networkConnected()){
			if(videoIniciado){
				videoView.start();
				progressVideo.setVisibility(View.GONE);
			}
			else{
				// After completion, or before the first play, the stream for the current quality
				// is loaded again. The spinner shown here is later hidden by onInfo or onStart.
				controller.hide();
				progressVideo.setVisibility(View.VISIBLE);
				videoIniciado = true;
				videoView.iniciarVideo(hd ? video.getUrlHD() : video.getUrlSD());
				videoView.start();
			}
		}
		else{
			toastConnection();
		}
	}
	
	public boolean isFullScreen() {
        return bFullScreen;
    }
	
	public void toastFullScreen(){
		Toast toast = Toast.makeText(getApplicationContext(), "Vídeo grabado en baja resolución", Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}
	
    public void toggleFullScreen() {
        // Phones go full screen by forcing landscape and making the video fill its parent; tablets
        // keep the orientation and enlarge the container. On a tablet, the first full-screen
        // switch of a non-HD video shows the low-resolution toast.
        if (!isFullScreen()) {
        	if (tabletSize) {
        		tabletFullScreen();
        		if(isFirst && !video.isHd()){
        			toastFullScreen();
        			isFirst = false;
        		}
        	}
        	else{
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(params);
            }
        	bFullScreen = true;
        }
        else {
        	if (tabletSize) {
        		tabletNoFullScreen();
        	}
        	else{
        		// Leaving full screen on a phone forces portrait and gives the video the full
        		// width, with its height left to its content.
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoView.setLayoutParams(params);
        	}
        	bFullScreen = false;
        }
    }
    
    
    public boolean isHD() {
        return hd;
    }
    
    
    public void toggleHD() {
    	// The duration, and the position if a source is loaded, are saved so the other stream
    	// resumes at the same point; with nothing loaded it starts at 0.
    	duracion = videoView.getDuration();
    	int positionVideo;

		controller.hide();
		
    	if(videoIniciado){
    		 positionVideo = videoView.getCurrentPosition();
    	}
    	else{
    		 positionVideo = 0;
    	}
    	
    	videoView.pause();
		progressVideo.setVisibility(View.VISIBLE);
    	
    	// Playback is stopped before the URI changes, so the old stream is released first.
    	videoView.stopPlayback();
    	
    	if(hd){
			videoView.setVideoURI(Uri.parse(video.getUrlSD()));
			hd = false;
    	}
    	else{
			videoView.setVideoURI(Uri.parse(video.getUrlHD()));
			hd = true;
    	}
		
		// Seeking before start makes the new stream begin at the saved position.
		videoView.seekTo(positionVideo);
		
		videoView.start();
		
		progressVideo.setVisibility(View.GONE);
    }
    

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int pos, float arg1, int arg2) {
		// The pager's current item is used instead of pos, keeping the tab host on the same index
		// as the pager while scrolling; onTabChanged syncs the other way.
		pos = mViewPager.getCurrentItem();
		mTabHost.setCurrentTab(pos);
	}

	public void onPageSelected(int arg0) {
	
	}

	@Override
	public void onTabChanged(String tabId) {
		int pos = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(pos);
	}
	
	@SuppressLint("NewApi")
	@Override 
	 public boolean onInfo(MediaPlayer mp, int what, int extra) {
	     // The spinner follows playback: hidden when the first frame renders or buffering ends,
	     // shown while buffering. Returning false leaves the event for any other handling.
	     if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
	    	 progressVideo.setVisibility(View.GONE);
	     }

	     if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
	    	 progressVideo.setVisibility(View.VISIBLE);
	     }

	     if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
	    	 progressVideo.setVisibility(View.GONE);
	     }
	     return false;
	 }
	
	 private class InicioVideo extends AsyncTask<String, Integer, String> {
			
			protected String doInBackground(String... datos) {
				// Returns an empty string on any failure, which onPostExecute then treats as
				// invalid.
				String resultado = "";
		        try {
		            HttpClient httpClient = new DefaultHttpClient();
		            // The id and the app key are posted as a form, with the user agent taken from
		            // Variables.
		            HttpPost post = new HttpPost("http://videos.example/mobile/detail/");
		            post.setHeader("User-Agent", Variables.userAgent);
		            
		            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		            parametros.add(new BasicNameValuePair("id", datos[0]));
		            parametros.add(new BasicNameValuePair("key", Variables.key));
		            
		            post.setEntity(new UrlEncodedFormEntity(parametros));
		            HttpResponse resp = httpClient.execute(post);
		            resultado = EntityUtils.toString(resp.getEntity());
		        } catch (Exception e) {
		            Log.e("ServicioRest", "Error!", e);
		        }	        
		        
		        return resultado;
			}
	
			protected void onProgressUpdate(Integer... progreso) {
	
			}
	
			/**
			 * Runs on the UI thread, so it can build views. initializeVideo and initializeTabs
			 * need datosVideo to have run first.
			 */
			protected void onPostExecute(String resultado) {
				if(isJSONValid(resultado)){ // Se valida la cadena
		            try {
		            	JSONObject datos = new JSONObject(resultado).getJSONObject("video");
		                if(datos.length() == 13){ // EL objeto JSON tiene 13 items
		                	datosVideo(resultado);
			            	
			                initializeVideo();
			                initializeTabs();
		                	
		                	// Reported once the video is ready, with the video id appended to the
		                	// analytics identifier.
		                	sendGoogleAnalytic(Variables.analyticsIdVideo + "=" + video.getId());
		                	return;
				        }
		            } catch (Exception e) {
		                Log.e("ServicioRest", "Error!", e);
		            }	        
		            
				}
				// Sin JSON, sin los 13 datos o si falla al iniciarse, se ofrece reintentar
				progressVideo.setVisibility(View.GONE);
				progressTab.setVisibility(View.GONE);
				textRefresh.setVisibility(View.VISIBLE);
				
				toastServer();
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
	}
	 
	 @Override//botón atrás del celular
	 public void onBackPressed() {
		// Back first leaves full screen, and only a second press closes the activity. On phones
		// portraitConfiguration is applied right away, not only after the rotation finishes.
		if(isFullScreen()){
			if(tabletSize){
				tabletNoFullScreen();
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				portraitConfiguration();
			}
			bFullScreen = false;
		}
		else{
	       finish();
		}
	 }
}
