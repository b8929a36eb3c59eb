/*
 * Builds a full-screen dialog with no title that shows the "msg" argument and has open and close
 * buttons. Both buttons dismiss the dialog and finish the host activity. The open button also
 * reads the "documentId" argument and saves it to Prefs on API 23 and later. It then builds a
 * topic URL from the selected city group code and that id, and starts WebviewActivity with the URL
 * under "urlStr". Arguments must be set before the dialog is created, because both handlers and
 * the message call getArguments().
 */
package jp.co.drasavik.community_app.android.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.activities.WebviewActivity;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

public class CustomDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d("FCM", "onCreateDialog");

        Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView below, or Android throws an
        // AndroidRuntimeException.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.fragment_dialog);

        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button button_open = dialog.findViewById(R.id.dialog_open_btn);
        Button button_close = dialog.findViewById(R.id.dialog_close_btn);

        button_open.setTextColor(getResources().getColor(R.color.black));
        button_close.setTextColor(getResources().getColor(R.color.black));

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getActivity().finish();
                String documentId = getArguments().getString("documentId");
                // android.app.Fragment.getContext() exists only from API 23 on, so older devices
                // skip saving the id but still open the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new Prefs(getContext()).setSelectedDocumentId(documentId);
                }
                String format = "https://api.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s";
                String jis_code = new Prefs(getActivity()).getSelectCityGroupCode();
                // The first %s takes the city code and the second the id, so code "X" and id "7"
                // give "...jisx401=X&tid=7". Neither value is URL-encoded.
                String url = String.format(format, jis_code, documentId);
                Intent webView = new Intent(getActivity().getApplication(), WebviewActivity.class);
                webView.putExtra("urlStr", url);
                startActivity(webView);
            }
        });

        // Calling findViewById on the button finds the button itself, because a view matches its
        // own id.
        button_close.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getActivity().finish();
            }
        });

        TextView msgText = dialog.findViewById(R.id.dialog_msg);
        msgText.setText(getArguments().getString("msg"));

        return dialog;
    }

}
