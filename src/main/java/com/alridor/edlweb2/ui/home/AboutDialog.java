/*
 * Shows an About dialog with a version line and a third-party licences panel that the neutral
 * button swaps in for the header. onCreateDialog builds the view and keeps the header, licences
 * layout, WebView and progress bar in fields. onStart wires the neutral button. On the first
 * toggle a LoadLicences task transforms the licences XML asset with its XSLT stylesheet off the
 * main thread, then loads the resulting HTML into the WebView and hides the spinner.
 */
package com.alridor.edlweb2.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.xml.transform.TransformerException;

public class AboutDialog extends DialogFragment {

    public static final String TAG = "AboutDialog";

    private RelativeLayout layoutHeader, layoutLicenses;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created lazily on the first neutral-button click and kept afterwards, so the licences are
     * transformed at most once per dialog instance.
     */
    private LoadLicences loadLicences;

    public AboutDialog() {
    }

    public static AboutDialog newInstace(){
        return new AboutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        View contentView = View.inflate(requireContext(), R.layout.dialog_about, null);

        TextView tvVersion = contentView.findViewById(R.id.tvVersion);

        layoutHeader = contentView.findViewById(R.id.layoutHeader);
        layoutLicenses = contentView.findViewById(R.id.layoutLicenses);
        webView = contentView.findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        progressBar = contentView.findViewById(R.id.progressBar);
        tvVersion.setText(String.format("Version %s", "2.4.4"));

        dialogBuilder.setTitle(R.string.about);
        // The null listener is replaced in onStart by one set directly on the button, so clicking
        // toggles the panels instead of dismissing the dialog.
        dialogBuilder.setNeutralButton(R.string.third_party, null);
        dialogBuilder.setPositiveButton(R.string.close, null);
        dialogBuilder.setView(contentView);

        return  dialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getButton only returns the button once the dialog has been shown, which is why the
        // listener is attached here rather than in onCreateDialog.
        final Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        button.setOnClickListener(view -> {

            // Each click flips the header and the licences panel, and relabels the button with the
            // panel the next click will bring back.
            layoutHeader.setVisibility(layoutHeader.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if(layoutLicenses.getVisibility() == View.VISIBLE){
                layoutLicenses.setVisibility(View.GONE);
                button.setText(R.string.third_party);
            } else {
                layoutLicenses.setVisibility(View.VISIBLE);
                button.setText(R.string.infos);
            }

            if(loadLicences == null){
                loadLicences = new LoadLicences(webView, progressBar);
            }

            // An AsyncTask can be executed only once, so it is started only while still pending,
            // which means the first click; later clicks just toggle visibility.
            if(loadLicences.getStatus() != AsyncTask.Status.FINISHED && loadLicences.getStatus() != AsyncTask.Status.RUNNING)
                loadLicences.execute();
        });
    }

    /**
     * Holds the views through weak references and reads assets through the application context
     * only.
     */
    private class LoadLicences extends AsyncTask<Void, Void, String> {

        WeakReference<WebView> webViewWeakReference;
        WeakReference<ProgressBar> progressBarWeakReference;
        Context appContext;

        private LoadLicences(WebView webView, ProgressBar progressBar){
            this.appContext = webView.getContext().getApplicationContext();
            this.webViewWeakReference = new WeakReference<>(webView);
            this.progressBarWeakReference = new WeakReference<>(progressBar);
        }

        @Override
        protected String doInBackground(Void... aVoid) {
            // Stays empty if reading either asset or the transform fails, and that empty string is
            // then loaded as the page.
            String htmlLicences = "";
            try {
                htmlLicences = Cst.transform(Cst.loadAsset(appContext, "licenses.xml"), Cst.loadAsset(appContext,"licenses.xslt"));
            } catch (IOException | TransformerException e) {
                e.printStackTrace();
            }
            return htmlLicences;
        }

        @Override
        protected void onPostExecute(String htmlLicences) {
            super.onPostExecute(htmlLicences);

            WebView webView = webViewWeakReference.get();
            webView.getSettings().setAllowFileAccess(true);
            ProgressBar progressBar = progressBarWeakReference.get();

            // The HTML is loaded and the spinner hidden only while the progress bar is still
            // reachable.
            if(progressBar != null) {
                webView.loadData(htmlLicences, "text/html", "UTF-8");
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
