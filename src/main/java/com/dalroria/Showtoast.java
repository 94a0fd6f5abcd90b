package com.dalroria;

import android.content.Context;
import android.widget.Toast;

//This Class Allow to generate msgs with just one line of code

public class Showtoast {
	
	/**
	 * The toast shows as soon as an instance is built, so callers need not keep it.
	 */
	public Showtoast(Context context, String msg) {
		// shows the passed message as a long toast
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
