/*
 * Dialog subclass that only passes a context and theme resource to Dialog.
 */
package com.vallerix.proj.widget;

import android.app.Dialog;
import android.content.Context;

public class XAlertDialog extends Dialog{

	public XAlertDialog(Context context, int theme) {
		super(context, theme);
	}

}
