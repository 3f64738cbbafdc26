/*
 * Builds a centered, long-duration toast from a caller-supplied layout and fills that layout's
 * text view with a fixed thank-you message.
 */
package com.belvafen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.R;

public class LinkiToast extends Toast {
Context context;
	public LinkiToast(Context context) {
		super(context);
		this.context=context;
	}
	public Toast getToast(View layout){

		// The layout must contain a TextView with id toast_text.
		TextView  text = (TextView) layout.findViewById(R.id.toast_text);  
        text.setText("谢谢您的参与，我们会做得更好！");  
		// A new Toast is built on the application context, so callers must show the returned
		// toast, not this instance.
		Toast toastStart = new Toast(context.getApplicationContext());  
        toastStart.setGravity(Gravity.CENTER, 0, 0);   
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setView(layout);  
		return toastStart;
       
	}
}
