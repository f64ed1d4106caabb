/*
 * Supplies the tab pages of the edit screen: the edit conf fixes how many pages there are, which
 * list type each page shows and each page's title. getItem creates pages with the latest stored
 * text. A map keyed by position keeps the pages that are currently alive so the parent fragment
 * can reach them. instantiateItem and destroyItem keep that map in step with the pager, including
 * pages the framework restores without calling getItem.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class DetailsEditPageAdapter extends FragmentStatePagerAdapter {

    private final DetailsCst.DetailsEditConf conf;
    /**
     * Holds live pages only; a lookup returns null for a position that is not instantiated.
     */
    private final Map<Integer, DetailsEditPageFragment> fragmentMap;

    private final DetailsCst.ElementType elementType;
    private final String elementName;
    private final String typeCompteur;

    private final boolean activerMarque;

    /**
     * Text handed to each page created from now on; setData replaces it.
     */
    private String data;

    public DetailsEditPageAdapter(FragmentManager fm, DetailsCst.DetailsEditConf conf, DetailsCst.ElementType elementType, String elementName, String data, String typeCompteur, boolean activerMarque) {
        super(fm);
        this.conf = conf;
        this.elementType = elementType;
        this.elementName = elementName;
        this.data = data;
        this.typeCompteur = typeCompteur;
        this.activerMarque = activerMarque;

        fragmentMap = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {

        DetailsEditPageFragment fragment;

        // Positions must agree with getCount and getPageTitle. For NATURE, 0 is Nature, 1 is
        // Marque when activerMarque is set and Couleur otherwise, and 2 is Couleur.
        switch (conf) {
            case NATURE:
                if (position == 0) {
                    fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.NATURE, elementType, elementName, data);
                } else if (position == 1 && activerMarque) {
                    fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.MARQUE, elementType, elementName, data);
                } else {
                    fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.COULEUR, elementType, elementName, data);
                }
                break;

            case ETATGENERAL:
                fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.ETATGENERAL, elementType, null, data);
                break;

            case FONCTIONNEMENT:
                fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.FONCTIONNEMENT, elementType, null, data);
                break;

            case DETAIL:
                if (position == 0) {
                    fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.DETAIL, elementType, elementName, data);
                } else {
                    fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.COULEUR, elementType, elementName, data);
                }

                break;

            case PLOMBERIE:
                fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.PLOMBERIE, elementType, null, data);
                break;

            case FOURNISSEUR:
                // Only this page receives the meter type, which chooses its supplier list.
                fragment = DetailsEditPageFragment.newInstance(DetailsCst.PageType.FOURNISSEUR, elementType, elementName, typeCompteur, data);
                break;

            default:
                throw new IllegalArgumentException("Conf invalid");
        }

        // Records the new page so getFramentAtPosition can find it.
        fragmentMap.put(position, fragment);
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        switch (conf) {
            case NATURE:
                // Example: NATURE with activerMarque gives 3 tabs (Nature, Marque, Couleur);
                // without it, 2 tabs (Nature, Couleur).
                return activerMarque ? 3 : 2;

            case ETATGENERAL:
            case FONCTIONNEMENT:
                return 1;

            case DETAIL:
                return elementType == DetailsCst.ElementType.EQUIPEMENT || elementType == DetailsCst.ElementType.MEUBLE ? 2 : 1;

            case PLOMBERIE:
                return 1;

            case FOURNISSEUR:
                return 1;

            default:
                throw new IllegalArgumentException("Conf invalid");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super returns either a restored fragment or one from getItem; recording it here covers
        // the restored case, which getItem never sees.
        DetailsEditPageFragment fragment = (DetailsEditPageFragment) super.instantiateItem(container, position);
        fragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry makes later lookups for this position return null until the page is
        // created again.
        fragmentMap.remove(position);
    }

    /**
     * Returns null for positions not currently instantiated; callers must check.
     */
    public DetailsEditPageFragment getFramentAtPosition(int position) {
        return fragmentMap.get(position);
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // ETATGENERAL, and any NATURE position beyond 2, leave the switch and get the final Etat
        // général title.
        switch (conf) {
            case NATURE:
                if (position == 0) {
                    return "Nature";
                } else if (position == 1) {
                    if (activerMarque) {
                        return "Marque";
                    } else {
                        return "Couleur";
                    }
                } else if (position == 2) {
                    return "Couleur";
                }
                break;

            case ETATGENERAL:
                break;

            case FONCTIONNEMENT:
                return "Fonctionnement";

            case DETAIL:
                if (position == 0) {
                    return "Détail";
                }

                if (position == 1 && (elementType == DetailsCst.ElementType.EQUIPEMENT || elementType == DetailsCst.ElementType.MEUBLE)) {
                    return "Couleur";
                }

            case PLOMBERIE:
                return "Plomberie";

            case FOURNISSEUR:
                return "Fournisseur";

            default:
                throw new IllegalArgumentException("Conf invalid");
        }

        return "Etat général";
    }
}
