/*
 * Hosts a free-text field above a tabbed pager of pick lists for one detail value, and reports the
 * final trimmed text to the host activity when the fragment stops. onCreate reads the arguments
 * packed by newInstance and builds the page adapter, and onCreateView relies on that adapter
 * existing. Text typed into the field is forwarded to the visible page's list adapter. Picks made
 * on a page come back through setText, which rewrites the field without forwarding that change
 * again. The host activity must implement the nested callback interface.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;

public class DetailsEditFragment extends Fragment {

    private static final String ARG_ELEMENT_TYPE = "element_type";
    private static final String ARG_COMPTEUR_TYPE = "compteur_type";
    private static final String ARG_DETAILS_EDIT_CONF = "details_edit_conf";
    private static final String ARG_DATA = "data";
    private static final String ARG_ACTIVER_MARQUE = "activer_marque";
    private static final String ARG_ELEMENT_NAME = "element_name";

    /**
     * Built in onCreate only when arguments exist; onCreateView, the page listener and setText all
     * use it without a null check.
     */
    private DetailsEditPageAdapter pageAdapter;

    private EditText etValue;

    /**
     * Host activity, cast in onAttach; it receives the edited value in onStop.
     */
    private DetailsEditFragmentCallback editFragmentCallback;

    private DetailsCst.DetailsEditConf detailsEditConf;
    /**
     * Initial text from the arguments, put in the field when the view is created.
     */
    private String data;

    /**
     * Kept in a field so setText can detach and reattach this same watcher instance.
     */
    private TextWatcher textWatcher;

    /**
     * Packs every value into the arguments bundle so the framework can recreate the fragment; the
     * page adapter uses compteurType only for the FOURNISSEUR page.
     */
    public static DetailsEditFragment newInstance(DetailsCst.ElementType elementType, String compteurType, String elementName, DetailsCst.DetailsEditConf conf, String data, boolean activerMarque) {
        DetailsEditFragment fragment = new DetailsEditFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_ELEMENT_TYPE, elementType);
        args.putString(ARG_COMPTEUR_TYPE, compteurType);
        args.putSerializable(ARG_DETAILS_EDIT_CONF, conf);
        args.putString(ARG_DATA, data);
        args.putString(ARG_ELEMENT_NAME, elementName);
        args.putBoolean(ARG_ACTIVER_MARQUE, activerMarque);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Variant for elements without a meter type; it passes null as compteurType.
     */
    public static DetailsEditFragment newInstance(DetailsCst.ElementType elementType, String elementName, DetailsCst.DetailsEditConf conf, String data, boolean activerMarque) {
        return newInstance(elementType, null, elementName, conf, data, activerMarque);
    }

    public DetailsEditFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement the callback fails here at attach time, not later
            // in onStop.
            editFragmentCallback = (DetailsEditFragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement DetailsEditFragmentCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            DetailsCst.ElementType elementType = (DetailsCst.ElementType) getArguments().getSerializable(ARG_ELEMENT_TYPE);
            String compteurType = getArguments().getString(ARG_COMPTEUR_TYPE);
            detailsEditConf = (DetailsCst.DetailsEditConf) getArguments().getSerializable(ARG_DETAILS_EDIT_CONF);
            data = getArguments().getString(ARG_DATA);

            boolean activerMarque = getArguments().getBoolean(ARG_ACTIVER_MARQUE);
            String elementName = getArguments().getString(ARG_ELEMENT_NAME);

            pageAdapter = new DetailsEditPageAdapter(getChildFragmentManager(), detailsEditConf, elementType, elementName, data, compteurType, activerMarque);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu hides every option item while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_details_edit, container, false);

        etValue = result.findViewById(R.id.etValue);

        SlidingTabLayout tabLayout = result.findViewById(R.id.tabLayout);
        final ViewPager viewPager = result.findViewById(R.id.viewPager);

        viewPager.setAdapter(pageAdapter);
        // Every tab gets the same white colour whatever its position.
        tabLayout.setCustomTabColorizer(position -> ContextCompat.getColor(requireContext(), android.R.color.white));
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The adapter's map has no entry for a page that is not instantiated, hence the
                // null check. When the page is present, it receives the current trimmed text, so
                // its next pick adds to or removes from what is already typed.
                DetailsEditPageFragment item = pageAdapter.getFramentAtPosition(position);
                if (item != null) {
                    item.setData(etValue.getText().toString().trim());
                }
                // The hint names the selected tab so the user knows which list the field is paired
                // with.
                etValue.setHint(pageAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        textWatcher =  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards the whole text to the list adapter of the visible page. Each page holds
                // at most one of the two adapters, and a page with an empty list holds neither, in
                // which case nothing happens.
                DetailsEditPageFragment page = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                if (page == null) {
                    return;
                }
                DetailsEditAdapter adapter = page.getAdapter();
                DetailsEditAdapterCM adapterCM = page.getAdapterCM();
                if (adapter != null) {
                    adapter.parseDatasource(s.toString());
                } else if (adapterCM != null) {
                    adapterCM.parseDatasource(s.toString());
                }
            }
        };

        etValue.setMaxLines(5);
        // The text is set before the watcher is added, so the initial value is not forwarded to a
        // page.
        etValue.setText(data);
        etValue.setHint(pageAdapter.getPageTitle(viewPager.getCurrentItem()));
        // Moves the cursor to the end whenever focus changes.
        etValue.setOnFocusChangeListener((v, hasFocus) ->  etValue.setSelection(etValue.getText().length()));
        etValue.addTextChangedListener(textWatcher);

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the soft keyboard if some view still has focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Because this runs in onStop, the host gets the trimmed value, paired with the conf this
        // fragment was opened for, each time the fragment stops.
        String val = etValue.getText().toString().trim();
        editFragmentCallback.callback(detailsEditConf, val);
    }

    public String getText() {
        return etValue.getText().toString();
    }

    public void setText(String text) {
        // Stores the text in the page adapter so pages created later start from it. The watcher is
        // detached around setText so this programmatic change is not sent back to the list adapter
        // that produced it. The cursor is then moved to the end.
        pageAdapter.setData(text);
        etValue.removeTextChangedListener(textWatcher);
        etValue.setText(text);
        etValue.addTextChangedListener(textWatcher);
        etValue.setSelection(etValue.getText().length());
    }

    /**
     * Implemented by the host activity to receive the edited value together with its conf.
     */
    public interface DetailsEditFragmentCallback {
        void callback(DetailsCst.DetailsEditConf editConf, String val);
    }
}
