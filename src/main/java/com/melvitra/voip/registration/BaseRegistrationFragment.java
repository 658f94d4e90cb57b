package com.melvitra.voip.registration;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the pages whose views report clicks to the fragment itself. A click on any of them
 * closes the soft keyboard first, as the page is about to check its input or leave.
 */
public class BaseRegistrationFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
