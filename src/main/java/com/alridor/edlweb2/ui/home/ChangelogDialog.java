/*
 * Shows the changelog in a title-less dialog by transforming the changelog XML asset with its XSLT
 * stylesheet and displaying the HTML in a WebView. The transform runs in an AsyncTask started
 * while the dialog is being built. The background thread hands the HTML over via webView.post, so
 * the load happens on the UI thread, and onPostExecute then hides the progress bar. If reading or
 * transforming fails, the stack trace is printed, nothing is loaded, and the spinner is still
 * hidden.
 */
package com.alridor.edlweb2.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;

import java.io.IOException;

import javax.xml.transform.TransformerException;

public class ChangelogDialog extends DialogFragment {

    public static final String TAG = "ChangelogDialog";

    public ChangelogDialog(){}

    public static ChangelogDialog newInstance(){
        return new ChangelogDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleNoTitle);
        View contentView = View.inflate(requireContext(), R.layout.dialog_changelog, null);

        final TextView tvTitle = contentView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.changelog));
        final WebView webView = contentView.findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        final ProgressBar progressBar = contentView.findViewById(R.id.progressBar);

        // Assets are read through the application context captured here rather than through the
        // fragment.
        final Context appContext = requireContext().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                try {
                    String htmlContent = Cst.transform(Cst.loadAsset(appContext, "changelog.xml"),
                            Cst.loadAsset(appContext,"changelog.xslt"));
                    webView.post(() -> webView.loadData(htmlContent,"text/html", "UTF-8"));
                } catch (IOException | TransformerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();

        dialogBuilder.setView(contentView);
        // A null listener means OK simply dismisses the dialog.
        dialogBuilder.setNegativeButton("OK", null);

        return dialogBuilder.create();
    }
}
