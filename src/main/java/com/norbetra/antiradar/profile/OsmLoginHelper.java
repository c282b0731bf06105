/*
 * Wires the OpenStreetMap sign-in part of a host fragment's view. The stored OSM user name
 * prefills its field, and the login button sends the name and password to the server's osm_login
 * method. Three links open web pages. The host must call onViewCreated with its view and implement
 * loginOsm, which runs on the main thread only after the server accepts. The name is saved just
 * before that, by the answer reader; the password is only passed through.
 */
package com.norbetra.antiradar.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.AppDefines;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AppUtils;

/**
 * The profile screen's OpenStreetMap sign-in: the server checks the OSM user and password, the user is
 * kept on success, then loginOsm() runs.
 */
public abstract class OsmLoginHelper {
    private final Fragment fragment;

    public OsmLoginHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    protected abstract void loginOsm();

    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditText user = view.findViewById(R.id.osm_user);
        final EditText password = view.findViewById(R.id.osm_password);
        user.setText(AppUtils.getOsmUser());
        view.findViewById(R.id.osm_login).setOnClickListener(v -> {
            // The name is trimmed, but the password is sent exactly as typed.
            final String name = user.getText().toString().trim();
            AuthService.invoke("osm_login", AuthService.args("user", name, "password", password.getText().toString()),
                    answer -> AppUtils.setOsmUser(name), new AuthService.OnInvokeObserver() {
                        @Override
                        public void onInvokeSuccess() {
                            loginOsm();
                        }

                        @Override
                        public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
                            // getActivity is called when the failure arrives, after the network
                            // round trip.
                            NetworkHelper.showAuthError(fragment.getActivity(), errorCode);
                        }
                    });
        });
        openOnClick(view.findViewById(R.id.osm_register), AppDefines.Url.OSM_REGISTER);
        openOnClick(view.findViewById(R.id.osm_recover_password), AppDefines.Url.OSM_RECOVER_PASSWORD);
        openOnClick(view.findViewById(R.id.osm_about), AppDefines.Url.OSM_ABOUT);
    }

    private void openOnClick(View link, final String url) {
        // ACTION_VIEW on the parsed URL lets the system choose an app to show the page.
        link.setOnClickListener(v -> fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
