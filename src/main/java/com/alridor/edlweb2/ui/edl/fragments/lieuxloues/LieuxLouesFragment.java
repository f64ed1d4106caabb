/*
 * Hosts the pages of one rented unit in a ViewPager fed by LieuxLouesPageAdapter, with the
 * activity's tab strip for choosing a page. The options menu carries a sort action alongside a
 * floating add button. Both are hidden on page 0; on other pages they follow a single sortMode
 * flag, which pageSelected pushes to each page as it is shown. Activity and permission results
 * arriving here are forwarded to the page on screen, and the hosting activity is told through
 * FragmentLoadedInterface once the view exists.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;

public class LieuxLouesFragment extends Fragment {


    private static final String ARG_LIEUXLOUES_ID = "lieuxloues_id";
    private static final String ARG_EDL_ID = "edl_id";
    public static final String TAG = "LieuxLouesFragment";

    private long idLieuxLoues;
    private long idEdl;
    private boolean sortMode;
    private Menu menu;
    private Drawable block;
    private Drawable sort;

    private LieuxLouesPageAdapter adapter;
    private FragmentLoadedInterface fragmentLoadedInterface;


    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton addFab;

    public LieuxLouesFragment() {
        // Required empty public constructor
    }

    public static LieuxLouesFragment newInstance(long idLieuxLoues, long idEdl) {
        LieuxLouesFragment fragment = new LieuxLouesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LIEUXLOUES_ID, idLieuxLoues);
        args.putLong(ARG_EDL_ID, idEdl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_LIEUXLOUES_ID,this.idLieuxLoues);
        outState.putLong(ARG_EDL_ID,this.idEdl);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement the interface, so
        // a wrong host fails at attach time.
        fragmentLoadedInterface = (FragmentLoadedInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            this.idLieuxLoues = getArguments().getLong(ARG_LIEUXLOUES_ID);
            this.idEdl = getArguments().getLong(ARG_EDL_ID);
        }


        // Both icons are loaded once and swapped on the sort item as sort mode toggles: block
        // while sorting, sort otherwise.
        block = ContextCompat.getDrawable(getActivity(), R.drawable.ic_block_white_36dp);
        sort = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_white_36dp);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Kept for pageSelected, which changes the sort item's visibility on page changes, outside
        // any menu callback.
        this.menu = menu;

        // The sort action is shown only on pages other than the general page.
        MenuItem sort = menu.findItem(R.id.action_sort);
        sort.setVisible(viewPager != null && viewPager.getCurrentItem() != 0);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_sort) {

            // The page toggles its own mode and returns the new state. That state is also stored
            // here so later pages are switched to the same mode, and the add button is hidden
            // while sorting.
            sortMode = adapter.getFramentAtPosition(viewPager.getCurrentItem()).toggleSortMode();

            if(sortMode){

                item.setIcon(block);
                item.setTitle("Désactiver le mode tri");
                addFab.hide();
            }
            else{
                item.setIcon(sort);
                item.setTitle("Activer le mode tri");
                addFab.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_lieux_loues, container, false);

        // Looked up from the activity rather than from this fragment's view.
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);

        // Uses the ids read in onCreate, which runs before this method.
        adapter = new LieuxLouesPageAdapter(getChildFragmentManager(), idLieuxLoues, idEdl);
        viewPager.setAdapter(adapter);

        // Attach the view pager to the tab strip and set the tabLabels
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        addFab = rootView.findViewById(R.id.fabAdd);
        // Hidden at start because the pager opens on page 0, where adding is not offered;
        // pageSelected shows it again for other pages.
        addFab.hide();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //notre traitement est fini
        fragmentLoadedInterface.onFragmentViewCreated(TAG);


        // Resets the tab strip to its start so the first tab is in view.
        tabLayout.scrollTo(0,0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the page on screen receives the result; a null fragment means that page is not
        // available and nothing is forwarded.
        LieuxLouesPageFragment frament = adapter.getFramentAtPosition(viewPager.getCurrentItem());
        if(frament != null) frament.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LieuxLouesPageFragment frament = adapter.getFramentAtPosition(viewPager.getCurrentItem());
        if(frament != null) frament.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Example: moving to page 2 with sortMode false shows the add button and the sort item, puts
     * page 2 in normal mode and makes the add button open that page's add-element dialog. Moving
     * back to page 0 hides both controls.
     */
    private void pageSelected(int position){

        LieuxLouesPageFragment frament = adapter.getFramentAtPosition(viewPager.getCurrentItem());

        if(position == 0)
        {
            addFab.hide();
            menu.findItem(R.id.action_sort).setVisible(false);
            return;
        }

        if(!sortMode) addFab.show();

        menu.findItem(R.id.action_sort).setVisible(true);
        frament.setSortMode(sortMode);

        addFab.setOnClickListener(view -> frament.showDialogAddElementList());
    }
}
