/*
 * Shows an intro screen and then opens the next screen once, triggered either by a tap on the
 * layout or by a background timer that waits two seconds. The shared AtomicBoolean decides which
 * trigger wins, and the back key and onStop use it to block both. If the activity was started by a
 * VIEW intent whose path has at least two segments, the second segment is passed to the video
 * player as the video id; otherwise the index screen opens.
 */
package com.rentanor.educastmovil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IntroActivity extends Activity{
	/**
	 * True once the intro is leaving or hidden; compareAndSet(false, true) lets only the first of
	 * tap or timer open the next screen.
	 */
	private final AtomicBoolean exit = new AtomicBoolean();
	ImageView imgLogoPucp;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		imgLogoPucp = (ImageView) findViewById(R.id.imgLogoPucp);
		
		exit.set(false);
		
		initTouchLayout();
		initTimerIntro();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flagPressPhysical = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Setting the flag before finishing stops a still-sleeping timer from opening the next
			// screen afterwards.
			exit.set(true);
			finish();
			flagPressPhysical = super.onKeyDown(keyCode, event);
		}
		return flagPressPhysical;
	}
	
	public void initTouchLayout(){
		RelativeLayout layIntro = (RelativeLayout) findViewById(R.id.layIntro);
		layIntro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(exit.compareAndSet(false, true))
					initNextActivity();				
			}
		});
	}
	
	public void initTimerIntro(){
		Thread introTimer = new Thread(){
			@Override
			public void run(){
				super.run();
				try{
					sleep(2000);
					// After 2000 ms this opens the next screen only if no tap, back press or stop
					// has set the flag first.
					if(exit.compareAndSet(false, true))
						initNextActivity();					
				}catch(InterruptedException e){
					e.printStackTrace();
					// An interrupted timer closes the intro without opening anything.
					finish();
				}
			}
		};
		introTimer.start();
	}
	
	//Fuera de la pantalla la intro no abre nada; al volver, el temporizador empieza de nuevo
	@Override
	protected void onStop(){
		super.onStop();
		exit.set(true);
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		exit.set(false);
		initTimerIntro();
	}
	
	public void initNextActivity(){
		Intent intentNew = getIntent();
		String action = intentNew.getAction();
		
		if (Intent.ACTION_VIEW.equals(action)) {
			// For a path such as /video/42, getPathSegments gives ["video", "42"] and index 1
			// gives the id "42"; with one or no segments the index screen opens instead.
			List<String> segments = intentNew.getData().getPathSegments();
			if(segments.size() > 1) {
			    String value = segments.get(1);
			    
			   Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
			   Bundle b = new Bundle();
			   b.putString("id_video", value);
			   intent.putExtras(b);
			   startActivity(intent);
			   finish();
			}
			else{
				startActivity(new Intent(this, IndexActivity.class));
				finish();
			}
		}
		else{
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}	
	}
}
