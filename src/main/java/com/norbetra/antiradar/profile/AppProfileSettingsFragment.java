/*
 * Shows the profile held in AppState: the reputation and required points appear as one formatted
 * line, and the refresh period sits in an editable field. On save, the field is parsed into the
 * shared ProfileSettings object and applyProfileToEngine runs. The period is then sent to the
 * server with save_profile. The field and the engine are both updated before the call, so neither
 * waits on the server's answer. On success the settings screen goes back; on failure the error
 * code is shown as a toast.
 */
package com.norbetra.antiradar.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.UIHelper;

/**
 * The signed-in account's profile settings: reputation, required points, and the live-data refresh
 * period, which is applied to the engine and saved to the account.
 */
public class AppProfileSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_profile_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProfileSettings profile = AppState.INSTANCE.getProfile();
        ((TextView) view.findViewById(R.id.settings_reputation)).setText(getString(R.string.op_settings_reputation, profile.getReputation(), profile.getRequiredPoints()));
        final EditText period = view.findViewById(R.id.settings_refresh_period);
        period.setText(String.valueOf(profile.getRefreshLiveDataPeriod()));
        view.findViewById(R.id.settings_save).setOnClickListener(v -> {
            try {
                // Empty or non-numeric text, or a number beyond int range, throws here and leaves
                // the old period untouched. Surrounding spaces are trimmed first, so " 30 " is
                // read as 30.
                profile.refreshLiveDataPeriod = Integer.parseInt(period.getText().toString().trim());
            } catch (NumberFormatException e) {
                UIHelper.showToast(getActivity(), getString(R.string.op_wrong_refresh_period));
                return;
            }
            // Runs only after parsing succeeded, so the engine never sees a period that failed to
            // parse.
            AppProfile.INSTANCE.applyProfileToEngine();
            // The answer reader does nothing because only whether the reply carried an error
            // matters. The period is the only argument sent, and AuthService.call adds the token.
            AuthService.invoke("save_profile", AuthService.args("refreshPeriod", profile.refreshLiveDataPeriod), answer -> { }, new AuthService.OnInvokeObserver() {
                @Override
                public void onInvokeSuccess() {
                    // Runs on the main thread through AuthService.post. The screen is left only
                    // once the server has accepted the period.
                    getSettingsActivity().onBackPressed();
                }

                @Override
                public void onInvokeFail(AuthService.AuthErrorCode errorCode, String description) {
                    NetworkHelper.showAuthError(getActivity(), errorCode);
                }
            });
        });
    }
}
