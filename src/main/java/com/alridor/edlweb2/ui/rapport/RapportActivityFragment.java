package com.alridor.edlweb2.ui.rapport;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.webservice.xml.EDLToXML;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class RapportActivityFragment extends Fragment {
    public static final String TAG = "RapportActivityFragment";

    public static final String ARG_ID_EDL = "id_edl";

    private WebView webView;
    private LinearLayout layoutLoading;

    private long idEdl;

    public RapportActivityFragment() {}

    /**
     * The id goes into the arguments bundle so it survives when the system recreates the fragment
     * through the empty constructor.
     */
    public static RapportActivityFragment newInstance(long idEdl) {
        RapportActivityFragment fragment = new RapportActivityFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_EDL, idEdl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // -1 marks an absent id; any other value, 0 included, is accepted.
            idEdl = getArguments().getLong(ARG_ID_EDL, -1);
            if (idEdl == -1) {
                throw new IllegalArgumentException("idEdl not valid");
            }
        } else {
            throw new IllegalArgumentException("no arguments");
        }
    }

    private Disposable rapportSubscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rapport, container, false);
        webView = view.findViewById(R.id.webView);
        layoutLoading = view.findViewById(R.id.layoutLoading);
        // The WebView starts invisible and the loading layout visible, and the success callback
        // swaps them with a 200 ms fade.
        webView.clearCache(true);
        webView.setAlpha(0f);
        layoutLoading.setAlpha(1f);

        webView.getSettings().setAllowFileAccess(true);

        // The work runs on an IO scheduler and results come back on the main thread, where views
        // and toasts may be touched.
        rapportSubscription = rapportPath()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    webView.loadUrl(path);

                    webView.animate().alpha(1f).setDuration(200);
                    layoutLoading.animate().alpha(0f).setDuration(200);
                }, throwable -> {
                    // These error types match the catch in rapportPath; any other throwable shows
                    // its localized message in a long toast.
                    if (throwable instanceof OutOfMemoryError) {
                        Toast.makeText(requireContext(), "Erreur ! Pas assez de mémoire disponible", Toast.LENGTH_SHORT).show();
                    } else if (throwable instanceof IOException) {
                        Toast.makeText(requireContext(), "Erreur lors de la création des fichiers temporaires", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), "Unknown error : " + throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        return view;
    }


    private Single<String> rapportPath() {
        // Single.create also routes an unchecked exception thrown inside this block to the error
        // callback.
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            try {
                EDL edl = EDL.getEDLFromID(DBHandler.getInstance(requireContext()), idEdl);
                // createTempFile inserts a random part, so a case number of 42 gives a name like
                // xml-42_<digits>.xml, and repeated openings do not overwrite each other.
                File myFileXML = File.createTempFile("xml-" + edl.getNumDossier() + "_", ".xml", requireContext().getExternalCacheDir());
                File myFileHTML = File.createTempFile("html-" + edl.getNumDossier() + "_", ".html", requireContext().getExternalCacheDir());
                // The stylesheet is read from the app's Downloads files directory, and if it is
                // absent the transformation fails and the error callback receives it.
                File myFileXSL = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
                File myFileLogo = new File(Cst.getAppPicPath(requireContext()), "logo.png");
                EDLToXML.getXmlFromEDL(edl, myFileXML);
                Source srcXML = new StreamSource(myFileXML);
                Source xsl = new StreamSource(myFileXSL);
                Result result = new StreamResult(myFileHTML);
                Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
                // The stylesheet receives the logo file path as parameter param_LogoAgence, and
                // the file's existence is not checked here.
                transformer.setParameter("param_LogoAgence", myFileLogo.getPath());
                transformer.transform(srcXML, result);
                emitter.onSuccess("file://" + myFileHTML.getPath());
            } catch (IOException | OutOfMemoryError | TransformerException | ParserConfigurationException e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks from touching webView and layoutLoading after the view is
        // gone.
        if (rapportSubscription != null && !rapportSubscription.isDisposed()) {
            rapportSubscription.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reached when the activity returns false for the print item, and the adapter prints what
        // the WebView currently holds.
        if (item.getItemId() == R.id.action_print) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            // Create a print job with name and adapter instance
            printManager.print(getString(R.string.app_name) + " Document", printAdapter,
                    new PrintAttributes.Builder().build());
        }
        return super.onOptionsItemSelected(item);
    }
}
