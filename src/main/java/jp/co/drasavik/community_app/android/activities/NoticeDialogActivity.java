package jp.co.drasavik.community_app.android.activities;

import android.app.Activity;
import android.os.Bundle;

import jp.co.drasavik.community_app.android.fragments.CustomDialogFragment;

/**
 * Host of the push notice dialog: shows CustomDialogFragment with the "msg" and "documentId" of
 * the notification. Both of the dialog's buttons finish this activity.
 */
public class NoticeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setArguments(getIntent().getExtras());
            dialogFragment.show(getFragmentManager(), "FCM");
        }
    }
}
