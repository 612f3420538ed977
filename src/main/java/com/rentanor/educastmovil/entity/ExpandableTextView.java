package com.rentanor.educastmovil.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

//Muestra el texto recortado a pocas lineas; un toque muestra u oculta el texto completo
public class ExpandableTextView extends TextView implements View.OnClickListener {
	private static final int LINEAS = 3;
	private boolean expandido = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(LINEAS);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expandido = !expandido;
		setMaxLines(expandido ? Integer.MAX_VALUE : LINEAS);
	}
}
