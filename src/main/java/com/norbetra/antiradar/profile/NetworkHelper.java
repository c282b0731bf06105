/*
 * Maps an AuthErrorCode to a string resource and shows it to the user as a long toast.
 */
package com.norbetra.antiradar.profile;

import android.app.Activity;
import android.widget.Toast;

import com.norbetra.antiradar.rustore.R;

/**
 * Tells the user why a call to the account server failed.
 */
public class NetworkHelper {

    public static void showAuthError(Activity activity, AuthService.AuthErrorCode code) {
        int message;
        switch (code) {
            case WRONG_CREDENTIALS:
                message = R.string.op_wrong_credentials;
                break;
            case USER_ALREADY_EXISTS:
                message = R.string.op_user_already_exists;
                break;
            case USER_NOT_FOUND:
                message = R.string.op_user_not_found;
                break;
            case OBJECT_ALREADY_EXISTS:
                message = R.string.op_object_already_exists;
                break;
            case TOO_MANY_REQUESTS:
                message = R.string.op_too_many_requests;
                break;
            case NETWORK_ERROR:
                message = R.string.op_network_error;
                break;
            // UNKNOWN and any other unlisted code get the generic message. A null code throws
            // NullPointerException at the switch.
            default:
                message = R.string.op_auth_error;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
