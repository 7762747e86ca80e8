/*
 * Shows and hides a dialog with no title bar. The dialog holds an indeterminate spinner and a
 * message. It is reached through one shared instance returned by getInstance. showProgress builds
 * a new dialog on the caller's context and keeps it in mDialog, and hideProgress dismisses that
 * dialog and drops it, so the two calls are meant to be paired.
 */
package com.ixnobex.developer.idcard.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;

public class CShowProgress {
    public static CShowProgress cShowProgress;
    public static Context mContext;
    private Dialog mDialog;

    private CShowProgress(Context context) {
        mContext = context;
    }

    public static CShowProgress getInstance() {
        if (cShowProgress == null) {
            cShowProgress = new CShowProgress(mContext);
        }
        return cShowProgress;
    }

    /**
     * mDialog holds only the newest dialog, so call hideProgress before showing again. The cancel
     * flag sets both back-key and outside-touch dismissal. The context must be able to host a
     * window, such as an activity.
     */
    public void showProgress(Context context, String message, boolean cancel) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.prograss_bar_dialog);
        ProgressBar pb = (ProgressBar) mDialog.findViewById(R.id.progress_bar);
        TextView loading_text = (TextView) mDialog.findViewById(R.id.progress_text);
        loading_text.setText(message);
        loading_text.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        pb.setIndeterminate(true);
        mDialog.setCancelable(cancel);
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.show();
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
