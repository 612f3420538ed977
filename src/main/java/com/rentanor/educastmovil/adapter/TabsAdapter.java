/*
 * Supplies the tabs of a video's detail screen: an information page always, plus a list page only
 * when the video is a list.
 */
package com.rentanor.educastmovil.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rentanor.educastmovil.entity.Expositor;
import com.rentanor.educastmovil.entity.VideoEducast;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter{
 
	VideoEducast videoEducast;
	ArrayList<VideoEducast> listaVideos;
	ArrayList<Expositor> listaExpositores;
	public TabsAdapter(FragmentManager fm, VideoEducast video, ArrayList<VideoEducast> videos, ArrayList<Expositor> expositores) {
		super(fm);
		this.videoEducast = video;
		this.listaVideos = videos;
		this.listaExpositores = expositores;
	}
 
	@Override
	public Fragment getItem(int index) {
 
		switch (index) {
			case 0: return new DetallesFragment(videoEducast, listaExpositores);
			// getCount reports 2 only when isList is true, so index 1 is requested only in that
			// case.
			case 1: return (videoEducast.isList()) ? new VideosFragment(listaVideos) : null;
			default: return new DetallesFragment(videoEducast, listaExpositores);
		}
	}
 
	@Override
	public int getCount() {
		// One tab for a single video and two for a list.
		return (videoEducast.isList()) ? 2 : 1;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		
		// Titles follow the same indexes as getItem, and unknown positions fall back to the
		// information title.
		switch (position) {
			case 0: title = "Informaci\u00f3n";
							break;
			
			case 1: title = "Lista";
							break;
							
			default:title = "Informaci\u00f3n";
		}
		return title;
	}
 
}
