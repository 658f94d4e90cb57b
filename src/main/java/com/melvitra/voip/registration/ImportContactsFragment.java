/*
 * Registration screen that inflates the import-contacts layout and wires two actions: the import
 * button calls importContacts, which only writes a log line, and the skip link launches
 * LoginActivity for a result with request code 1111. After the view exists, onViewCreated checks
 * the read-contacts permission through PermissionManager and asks for it through the hosting
 * activity if it is missing. newInstance builds a new fragment on each call and stores the given
 * text under "msg".
 */
package com.melvitra.voip.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;

public class ImportContactsFragment extends Fragment {
    private Button nextButtonImport;
    private static ImportContactsFragment instance = null;
    private TextView skipTextLink;

    // 1111 -> request code used when starting LoginActivity
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_import_frag, container, false);

        skipTextLink = (TextView) v.findViewById(R.id.skip_text_link);
        nextButtonImport = (Button) v.findViewById(R.id.import_button);
        nextButtonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importContacts();
            }
        });

        skipTextLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                // Starting from the fragment rather than the activity makes the result come back
                // to this fragment's onActivityResult with code 1111.
                ImportContactsFragment.this.startActivityForResult(intent, 1111);
            }
        });

        return v;
    }

    // check if read contacts permission was granted, if not ask for it
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so the prompt can reappear if the permission is
        // still missing when the fragment's view is rebuilt.
        boolean hasContactsPermission = PermissionManager.checkReadContactPermission();
        if (!hasContactsPermission) {
            PermissionManager.requestContactsPermission(getActivity());
        }
    }

    private void importContacts() {
        GLog.i("ImportContactsFragment", "pjsip: try importing contacts");
    }

    // go to login screen
    private void goToLogin() {
        // Same launch as the skip link, with the same request code 1111.
        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 1111);
    }

    /**
     * Returns a new instance that stores the text argument as "msg".
     */
    public static ImportContactsFragment newInstance(String text) {

        // Unlike NewPhoneFragment.newInstance, nothing is cached here, so each call gets its own
        // arguments bundle.
        ImportContactsFragment fragment = new ImportContactsFragment();

        Bundle b = new Bundle();
        b.putString("msg", text);
        fragment.setArguments(b);

        return fragment;
    }
}
