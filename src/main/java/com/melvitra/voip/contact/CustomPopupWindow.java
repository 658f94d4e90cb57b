/*
 * A PopupWindow that dims the screen behind itself whenever it is shown at a location. After the
 * normal show, dimBackground climbs from the content view to the view attached to the window root.
 * It then adds the dim flag and amount to that view's window layout params through WindowManager.
 * Any failure is only logged, leaving the popup shown without dimming.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melvitra.voip.utils.GLog;

public class CustomPopupWindow extends PopupWindow {

    private static final String TAG = "CustomPopupWindow";

    protected Context mContext;

    public CustomPopupWindow(Context context){
        super();
        mContext = context;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dimming has to follow the show, because the content view only has a window and window
        // layout params once it is attached.
        super.showAtLocation(parent, gravity, x, y);
        dimBackground();
    }

    private void dimBackground() {
        try {
        // Walk up to the view attached directly to the window root.
	    	View container = getContentView();
	    	
	    	// Stops at the view whose parent's class name contains ViewRoot; a null parent or a
	    	// non-View parent throws inside the try and ends in the catch.
	    	while (container != null) {
	    		if ( container.getParent().getClass().getName().contains( "ViewRoot" ) || container.getParent().getClass().getName().contains( "ViewRootImpl" ) ) {
	    			break;
	    		} else {    		
					container = (View) container.getParent();
				}
	    	}

            if(container != null) {
                GLog.d(TAG, "dimBackground " + container);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The cast holds for the top view of a window, which is why the loop climbs to it
                // first.
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                // Adds the dim flag and keeps the popup focusable, so it stays modal.
                p.flags = (p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // On the 0 (no dim) to 1 (fully dark) scale.
                p.dimAmount = 0.6f;
                wm.updateViewLayout(container, p);
            }
        } catch(Exception ex) {
            Log.d(TAG, "dimBackground exception: -> ex : "+ ex.getMessage() + " : " + ex.getCause());
        }
    }


}
