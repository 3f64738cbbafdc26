/*
 * Declares two setters for an empty view, one internal and one public.
 */
package com.belvafen.pull.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
