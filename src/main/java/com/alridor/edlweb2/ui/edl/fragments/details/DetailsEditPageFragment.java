/*
 * Shows one pick list of dictionary entries for a single page of the detail editor and turns taps
 * on it into edits of the shared text. onCreate reads the page type, loads either plain strings or
 * dictionary definitions from the database, and builds the matching list adapter. onCreateView
 * then attaches whichever adapter exists, or shows an empty-list message. When a row is tapped,
 * callback reads the parent's current text, adds or removes the tapped value, and writes the
 * result back through the parent's setText. Some page types allow one choice at a time; the others
 * build a comma list or append names in brackets.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoCommentaire;
import com.alridor.edlweb2.database.dico.DicoDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DetailsEditPageFragment extends Fragment implements DetailsEditCallback {

    private static final String ARG_PAGE_TYPE = "page_type";
    private static final String ARG_ELEMENT_TYPE = "element_type";
    private static final String ARG_COMPTEUR_TYPE = "compteur_type";
    private static final String ARG_ELEMENT_NAME = "element_name";
    private static final String ARG_DATA = "data";

    private DetailsCst.ElementType elementType;
    private String elementName;
    private String compteurType;
    /**
     * Set for ETATGENERAL, FONCTIONNEMENT and FOURNISSEUR pages, where a pick replaces the text
     * instead of joining it.
     */
    private boolean singleSelection = false;

    /**
     * Working copy of the edited text; callback refreshes it from the parent at the start of each
     * tap.
     */
    private String data;

    /**
     * onCreate fills at most one of these two lists, depending on the page type; the other stays
     * empty.
     */
    private List<String> dataSourceStr;
    private List<DicoDefinition> datasourceDefinition;

    /**
     * An adapter is created only for a list that has entries, so at most one of the two is
     * non-null and both can be null.
     */
    private DetailsEditAdapter adapter;
    private DetailsEditAdapterCM adapterCM;

    public static DetailsEditPageFragment newInstance(DetailsCst.PageType pageType, DetailsCst.ElementType elementType, String elementName, String compteurType, String data) {
        DetailsEditPageFragment fragment = new DetailsEditPageFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE_TYPE, pageType);
        args.putSerializable(ARG_ELEMENT_TYPE, elementType);
        args.putString(ARG_COMPTEUR_TYPE, compteurType);
        args.putString(ARG_DATA, data);
        args.putString(ARG_ELEMENT_NAME, elementName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used for every page except FOURNISSEUR, the only page that needs the meter type.
     */
    public static DetailsEditPageFragment newInstance(DetailsCst.PageType pageType, DetailsCst.ElementType elementType, String elementName, String data) {
        return newInstance(pageType, elementType, elementName, null, data);
    }

    public DetailsEditPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            DetailsCst.PageType type = (DetailsCst.PageType) getArguments().getSerializable(ARG_PAGE_TYPE);
            // A missing page type is rejected, since the switch below cannot choose a list without
            // it.
            if (type == null) {
                throw new IllegalArgumentException("PageType is null");
            }
            elementType = (DetailsCst.ElementType) getArguments().getSerializable(ARG_ELEMENT_TYPE);
            compteurType = getArguments().getString(ARG_COMPTEUR_TYPE);
            data = getArguments().getString(ARG_DATA);
            elementName = getArguments().getString(ARG_ELEMENT_NAME, null);

            // Both lists start empty, so the size checks below and in onCreateView work for
            // whichever list the switch does not set.
            dataSourceStr = new ArrayList<>();
            datasourceDefinition = new ArrayList<>();

            switch (type) {
                case NATURE:
                    dataSourceStr = getNatures();
                    break;

                case MARQUE:
                    datasourceDefinition = getMarques();
                    break;

                case COULEUR:
                    datasourceDefinition = getCouleurs();
                    break;

                case ETATGENERAL:
                    // Fixed choices from resources; only one can be picked.
                    dataSourceStr = Arrays.asList(getResources().getStringArray(R.array.etat));
                    singleSelection = true;
                    break;

                case FONCTIONNEMENT:
                    dataSourceStr = Arrays.asList(getResources().getStringArray(R.array.fonctionnement));
                    singleSelection = true;
                    break;

                case DETAIL:
                    dataSourceStr = getDetails();
                    break;

                case PLOMBERIE:
                    dataSourceStr = getPlomberies();
                    break;

                case FOURNISSEUR:
                    dataSourceStr = getFournisseurs();
                    singleSelection = true;
                    break;
            }

            // String pages use the adapter that takes the single-selection flag and the starting
            // text.
            if (dataSourceStr.size() > 0) {
                adapter = new DetailsEditAdapter(this, dataSourceStr, singleSelection, data);
            }

            // Definition pages use the other adapter, which has no single-selection mode.
            if (datasourceDefinition.size() > 0) {
                adapterCM = new DetailsEditAdapterCM(this, datasourceDefinition, data);
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_element, container, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        TextView tvError = view.findViewById(R.id.tvDicoNoElement);

        // When neither list has entries, the no-element message is shown and the list gets no
        // adapter.
        if (dataSourceStr.size() == 0 && datasourceDefinition.size() == 0) {
            tvError.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
        } else if (adapterCM != null) {
            mRecyclerView.setAdapter(adapterCM);
        }

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));

        return view;
    }

    private List<String> getNatures() {
        int elType;
        // Only EQUIPEMENT and MEUBLE have natures; any other type throws. The number chosen is the
        // element code that the dictionary query takes.
        switch (elementType) {
            case EQUIPEMENT:
                elType = 1;
                break;
            case MEUBLE:
                elType = 2;
                break;
            default:
                throw new IllegalArgumentException("Not a valid type");
        }
        // Only the comment text of each result is kept.
        List<DicoCommentaire> elements = Dico.getInstance(DBHandler.getInstance(requireContext())).getCommentaires(elType, elementName, Dico.CommType.NATURE);
        List<String> data = new ArrayList<>();

        for (DicoCommentaire e : elements) {
            data.add(e.getCommentaire());
        }

        return data;
    }

    private List<String> getDetails() {
        int elementType;
        String commentaireTitre = null;

        // EQUIPEMENT and MEUBLE narrow the query to comments titled with elementName; the other
        // types pass a null title. The local int shadows the field, so the switch reads
        // this.elementType.
        switch (this.elementType) {
            case EQUIPEMENT:
                elementType = 1;
                commentaireTitre = elementName;
                break;
            case MEUBLE:
                elementType = 2;
                commentaireTitre = elementName;
                break;
            case EXTERIEUR:
                elementType = 3;
                break;
            case COMPTEUR:
                elementType = 4;
                break;
            case CHAUFFAGE:
                elementType = 5;
                break;
            case EAUCHAUDE:
                elementType = 6;
                break;
            case ELECTRICITE:
                elementType = 7;
                break;
            case PLOMBERIE:
                elementType = 8;
                break;
            default:
                throw new IllegalArgumentException("Element type not valid");
        }

        List<DicoCommentaire> elements = Dico.getInstance(DBHandler.getInstance(requireContext())).getCommentaires(elementType, commentaireTitre, Dico.CommType.ETAT);
        List<String> data = new ArrayList<>();

        for (DicoCommentaire e : elements) {
            data.add(e.getCommentaire());
        }
        return data;
    }

    private List<DicoDefinition> getCouleurs() {
        return Dico.getInstance(DBHandler.getInstance(requireContext())).getElements(10);
    }

    private List<DicoDefinition> getMarques() {
        return Dico.getInstance(DBHandler.getInstance(requireContext())).getElements(11);
    }

    private List<String> getPlomberies() {
        // Same query that getDetails builds for a PLOMBERIE element: code 8, no title, ETAT
        // comments.
        List<DicoCommentaire> elements = Dico.getInstance(DBHandler.getInstance(requireContext())).getCommentaires(8, null, Dico.CommType.ETAT);
        List<String> data = new ArrayList<>();

        for (DicoCommentaire e : elements) {
            data.add(e.getCommentaire());
        }

        return data;
    }

    private List<String> getFournisseurs() {
        List<DicoDefinition> elements;

        // EAU selects one supplier list and every other meter type selects the other; only the
        // designations are kept.
        if (compteurType.equals("EAU")) {
            elements = Dico.getInstance(DBHandler.getInstance(getActivity())).getElements(12);
        } else {
            elements = Dico.getInstance(DBHandler.getInstance(getActivity())).getElements(13);
        }

        List<String> data = new ArrayList<>();

        for (DicoDefinition e : elements) {
            data.add(e.getDesignation());
        }

        return data;
    }

    /**
     * The parent calls this when the page is selected, so taps start from the text then in the
     * field.
     */
    public void setData(String inputData) {
        this.data = inputData;
    }

    public DetailsEditAdapter getAdapter() {
        return adapter;
    }

    public DetailsEditAdapterCM getAdapterCM() {
        return adapterCM;
    }

    @Override
    public void callback(int position, TypeAdapter type) {
        // Reading the parent's field first means text typed by hand is kept when a pick is added.
        if (getParentFragment() != null && getParentFragment() instanceof DetailsEditFragment) {
            data = ((DetailsEditFragment) getParentFragment()).getText();
        }

        if (type == TypeAdapter.STR) {
            // After selectItem, isItemSelected decides whether the tapped value is added or
            // removed.
            adapter.selectItem(position);
            if (singleSelection) {
                if (adapter.isItemSelected(position)) {
                    // With single choice, the text becomes the picked value, or empty when the
                    // pick is undone.
                    data = dataSourceStr.get(position);
                } else {
                    data = "";
                }
            } else {
                // Example: text "Bois" and a pick of "Verre" gives "Bois, Verre". When
                // Cst.stringOk rejects the current text, the result is just "Verre".
                String currentValStr = "";

                if (Cst.stringOk(data)) {
                    currentValStr = data;
                }

                if (adapter.isItemSelected(position)) {
                    String tmpValue = dataSourceStr.get(position);

                    if (currentValStr.length() == 0) {
                        data = tmpValue;
                    } else {
                        data = currentValStr + ", " + tmpValue;
                    }

                } else {
                    // Removal splits the text on commas and the spaces around them, drops every
                    // part equal to the value ignoring case, and rejoins the rest with ", ".
                    // Example: "Bois, Métal, bois" minus "Bois" gives "Métal".
                    ArrayList<String> listColor = new ArrayList<>(Arrays.asList(data.split("\\s*,\\s*")));
                    String toDeleteVal = dataSourceStr.get(position);

                    List<String> listCouleur = new ArrayList<>();

                    for (int i = 0; i < listColor.size(); i++) {
                        if (!listColor.get(i).trim().equalsIgnoreCase(toDeleteVal)) {
                            listCouleur.add(listColor.get(i));
                        }
                    }

                    data = "";

                    for (int i = 0; i < listCouleur.size(); i++) {
                        if (i == 0) {
                            data = listCouleur.get(i);
                        } else {
                            data += ", " + listCouleur.get(i);
                        }
                    }
                }
            }
        } else if (type == TypeAdapter.CM) {
            adapterCM.selectItem(position);

            String tmpData = "";


            if (Cst.stringOk(data)) {
                tmpData = data;
            }

            // Selecting appends the designation in brackets. Example: text "Table" and "Rouge"
            // gives "Table (Rouge)"; empty text gives "(Rouge)".
            if (adapterCM.isItemSelected(position)) {
                String value = datasourceDefinition.get(position).getDesignation();

                if (tmpData.length() == 0) {
                    tmpData = "(" + value + ")";
                } else {
                    tmpData += " (" + value + ")";
                }

            } else {
                String value = datasourceDefinition.get(position).getDesignation();

                // Deselecting replaces every bracketed copy of the designation with a space,
                // ignoring case and spacing, then trims each comma part and rejoins the parts with
                // ", ". Example: "Table (Rouge)" minus "Rouge" becomes "Table " and then "Table".
                // Pattern.quote makes characters in the designation match literally.
                String str = Pattern.compile("\\s*[(]\\s*" + Pattern.quote(value) + "\\s*[)]\\s*", Pattern.CASE_INSENSITIVE).matcher(data).replaceAll(" ");
                List<String> ret = new ArrayList<>(Arrays.asList(str.split("\\s*,\\s*")));

                StringBuilder sb = new StringBuilder(str);
                for (int i = 0; i < ret.size(); i++) {
                    if (i == 0) {
                        sb = new StringBuilder(ret.get(i).trim());
                    } else {
                        sb.append(", ");
                        sb.append(ret.get(i).trim());
                    }
                }

                tmpData = sb.toString();
            }

            this.data = tmpData;
        }

        // Writes the result to the parent's field, which also stores it in the page adapter for
        // pages created later.
        if (getParentFragment() != null && getParentFragment() instanceof DetailsEditFragment) {
            ((DetailsEditFragment) getParentFragment()).setText(data);
        }
    }
}
