package com.rentanor.educastmovil.entity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

//Las pestañas solo mueven el ViewPager: su contenido es una vista vacia
public class EducastTabFactory implements TabHost.TabContentFactory {
	private final Context contexto;

	public EducastTabFactory(Context contexto) {
		this.contexto = contexto;
	}

	@Override
	public View createTabContent(String tag) {
		View vista = new View(contexto);
		vista.setMinimumWidth(0);
		vista.setMinimumHeight(0);
		return vista;
	}
}
