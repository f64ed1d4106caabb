/*
 * Supplies the tab pages for one room; each page is a PieceFragment for one element kind of room
 * idPiece. With isMeuble set there are four pages: equipment, furniture, electrical and plumbing.
 * Without it there are three: furniture is left out and the later kinds move down one position.
 * getItem, getCount and getPageTitle all follow this mapping, so they must be changed together. A
 * position-to-fragment map lets callers reach a page's live fragment. getItemPosition returns
 * POSITION_NONE, so setIdPiece's notifyDataSetChanged rebuilds every page for the new room.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alridor.edlweb2.ui.edl.fragments.piecesparpieces.PiecesParPiecesCst.TypeElement;

import java.util.HashMap;
import java.util.Map;

public class PiecesParPiecesPageAdapter extends FragmentStatePagerAdapter {
    private long idPiece;
    /**
     * Fixed at construction, since no setter changes it. It decides both the page count and the
     * kind shown at each position.
     */
    private boolean isMeuble = false;

    /**
     * Holds the fragments currently created, keyed by position. getItem and instantiateItem add
     * them and destroyItem drops them.
     */
    private final Map<Integer, PieceFragment> fragmentMap = new HashMap<>();

    public PiecesParPiecesPageAdapter(@NonNull FragmentManager fm, long idPiece, boolean isMeuble) {
        super(fm);
        this.idPiece = idPiece;
        this.isMeuble = isMeuble;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        TypeElement typeElement;

        switch(position) {
            case 0:
                typeElement = TypeElement.EQUIPEMENT;
                break;
            case 1:
                typeElement = isMeuble ? TypeElement.MEUBLE : TypeElement.ELEC;
                break;
            case 2:
                typeElement = isMeuble ? TypeElement.ELEC : TypeElement.PLOMBERIE;
                break;
            case 3:
                typeElement = TypeElement.PLOMBERIE;
                break;
            default:
                throw new IllegalArgumentException("typeElement not valid");
        }

        // Built with the current idPiece, so pages created after setIdPiece load the new room.
        PieceFragment fragment = PieceFragment.newInstance(this.idPiece, typeElement);
        fragmentMap.put(position, fragment);
        return fragmentMap.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so the map is filled here too.
        Object object = super.instantiateItem(container, position);
        fragmentMap.put(position, (PieceFragment) object);
        return object;
    }

    @Override
    public int getCount() {
        return isMeuble ? 4 : 3;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        // Afterwards getFramentAtPosition returns null for this page until it is created again.
        fragmentMap.remove(position);
    }

    /**
     * Null when the page at that position has not been created or has been destroyed.
     */
    @Nullable
    public PieceFragment getFramentAtPosition(int position) {
        return fragmentMap.get(position);
    }

    public void setIdPiece(long idPiece) {
        this.idPiece = idPiece;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged,
        // not only the pages that changed.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return "Equipements";
            case 1:
                return isMeuble ? "Meubles" : "électricité";
            case 2:
                return isMeuble ? "électricité" : "Plomberie";
            case 3:
                return "Plomberie";
            default:
                // Positions outside 0 to 3 get an empty title rather than an exception, unlike
                // getItem.
                return "";
        }
    }
}
