package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain stand-in for Google Play services' +1 button, which no served package offers and whose
 * Google+ sign-in service is not rebuilt here. It shows "+1" and keeps what initialize is handed.
 */
public class PlusOneButton extends Button {

	public String url;
	public int activityRequestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int activityRequestCode) {
		this.url = url;
		this.activityRequestCode = activityRequestCode;
	}
}
