/*
 * Shows a web page in a WebView with JavaScript enabled, sending the stored user token and
 * identifier as request headers. The URL comes from the "web_url" extra, falling back to a fixed
 * plan page when there are no extras or the key is absent. The progress bar is shown in setUi and
 * hidden when the page finishes or fails, and a failure also opens an error dialog. setUi must run
 * before getArgument, because loadUrl uses mWebView.
 */
package com.ixnobex.developer.idcard.priceLocking;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.ActivityWebLockBinding;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class ActivityWebLock extends AppCompatActivity {

    private ActivityWebLockBinding binding;
    private ProgressBar progressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this , R.layout.activity_web_lock);
        binding.setHandler(new ClickHandlers());

        setUi();
        getArgument();
    }

    private void setUi(){
        progressBar = binding.progressBar;
        progressBar.setVisibility(View.VISIBLE);
        try {
            // Tinting is wrapped in try so a missing indeterminate drawable or colour cannot stop
            // setup; the bar then just keeps its default look.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_blue_gray_500), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView =  binding.webView;
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * With isError false this only hides the bar; with true it also shows errorMsg in a dialog,
     * and failures in either step are caught and printed.
     */
    private void hideProgressBar(boolean isError, String errorMsg) {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception x) {
            x.printStackTrace();
        }
        if (isError) {
            try {
                // On API levels above 22 (LOLLIPOP_MR1) the device default alert dialog theme is
                // passed; on 22 and below the theme argument is 0.
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Tools.showErrorDialog(ActivityWebLock.this,
                            android.R.style.Theme_DeviceDefault_Dialog_Alert,
                            errorMsg);
                } else {
                    Tools.showErrorDialog(ActivityWebLock.this, 0, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getArgument(){
        // No intent or no extras loads the default page directly; extras without "web_url" reach
        // the same default through getString's fallback.
        if (getIntent() == null || getIntent().getExtras() == null) {
            loadUrl("https://www.vendor.example/app/lock-price/?plan_id=17");
        } else {
            Bundle bundle = getIntent().getExtras();
            String urlTemp = bundle.getString("web_url","https://www.vendor.example/app/lock-price/?plan_id=17");
            loadUrl(urlTemp);
        }
    }

    private void loadUrl(String webUrl){

        // The client is installed before loadUrl so its callbacks already apply to this first
        // load.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar(false, "");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressBar(true, (getString(R.string.unable_to_access_server)));
            }

        });

        /**----------------USER CREDENTIALS------------------*/
        String uAuthenticationKey = IdCard.getpreference("user_authentication_key");
        String uEmailAddress = IdCard.getpreference("user_email_adddress");

        Map<String, String> header = new HashMap<>();
        // The headers are added unconditionally with whatever values are stored, and are passed
        // only with this loadUrl call.
        header.put("X-User-Token", uAuthenticationKey);
        header.put("X-User-Phone", uEmailAddress);
        mWebView.loadUrl(webUrl, header);
        Log.e("mWebView.loadUrl", "webUrl is "+ webUrl);
    }

    public class ClickHandlers {

        public void actionBack(View view) {
            Log.e("ClickHandlers", "actionBack: handler clicked");
            // Layout back and the system back key both route through finishActivity, which just
            // closes the activity.
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity(){
        finish();
    }
}
