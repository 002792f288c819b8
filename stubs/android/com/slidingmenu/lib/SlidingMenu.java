/*
 * Stand-in for the SlidingMenu library (not served by any registry): a frame holding the menu
 * (behind) view and the content view, showing one of them at a time, with the open and close
 * listeners. It does not slide or animate.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private View content;
	private boolean menuShowing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		menu = replace(menu, view);
		update();
	}

	public void setContent(View view) {
		content = replace(content, view);
		update();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!menuShowing) {
			menuShowing = true;
			update();
			if (openedListener != null) openedListener.onOpened();
		}
	}

	public void showContent() {
		if (menuShowing) {
			menuShowing = false;
			update();
			if (closedListener != null) closedListener.onClosed();
		}
	}

	public void toggle() {
		if (menuShowing) showContent();
		else showMenu();
	}

	private View replace(View old, View view) {
		if (old != null) removeView(old);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void update() {
		// The content is hidden outright while the menu shows; the real menu slides the content
		// aside, leaving part of it in view.
		if (menu != null) menu.setVisibility(menuShowing ? VISIBLE : GONE);
		if (content != null) content.setVisibility(menuShowing ? GONE : VISIBLE);
	}
}
