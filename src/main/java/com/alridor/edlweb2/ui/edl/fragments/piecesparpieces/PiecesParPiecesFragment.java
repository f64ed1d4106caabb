/*
 * Shows a two-pane editor for one "pièces par pièces" record. The left pane is an expandable,
 * drag-and-drop list of Niveau groups, each holding Piece children; the right pane is a ViewPager
 * of PieceFragment pages for the selected piece. onCreate loads the levels from DBHandler and
 * sorts them, and onCreateView wraps NiveauPieceAdapter in the expandable and drag-drop managers,
 * selects the first piece it finds and builds the pager. Row events come back through the adapter
 * callbacks and open ContextMenuDialog or AddAndRenameDialog with this fragment as target, and
 * their results are routed from onActivityResult to the insert, rename, delete and gallery
 * methods. Each change updates the shared datasource list, writes orders to the database, hands
 * the list back to the adapter and notifies the expandable manager, while sortMode and the confirm
 * bar's visibility are pushed to the pager pages.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ContextMenuDialog;
import com.alridor.edlweb2.common.EventType;
import com.alridor.edlweb2.common.ItemType;
import com.alridor.edlweb2.common.Util;
import com.alridor.edlweb2.common.gallery.GalleryDialog;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.common.view.SlidingTabLayout;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.dico.DicoNiveau;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Niveau;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;
import com.alridor.edlweb2.ui.edl.fragments.AddAndRenameDialog;
import com.alridor.edlweb2.ui.edl.fragments.SearchAddAdapter;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the left list's events through NiveauPieceAdapter.NiveauPieceCallback: clicks and
 * "more" taps arrive in pieceCallback and niveauCallback, and drag-and-drop ends arrive in
 * moveNiveau and movePiece. Create it through newInstance, because onCreate throws when the id
 * argument is missing or not positive.
 */
public class PiecesParPiecesFragment extends Fragment implements NiveauPieceAdapter.NiveauPieceCallback {

    /**
     * Used as the log tag and also as the identifier reported to the host in onViewCreated.
     */
    public final static String TAG = "PiecesParPiecesFragment";
    private final static String ARG_ID_PIECEPARPIECES = "id_pieceparpiece";
    private final static String ARG_ISMEUBLE = "is_meuble";

    /**
     * Levels in display order, each holding its pieces; list index equals group position and piece
     * index equals child position in the expandable list. Every mutation has to keep this list,
     * the ordre values saved in the database and the adapter notifications in step, or positions
     * passed back by the adapter point at the wrong item.
     */
    private List<Niveau> datasource;
    private TextView tvNoNiveau;
    private TextView tvNoPieceSelected;
    private RelativeLayout confirmCancelLay;
    private TextView confirmBtn;
    private TextView cancelBtn;
    /**
     * Owner id of the levels shown; must be greater than zero, and it is stamped on every level
     * created by insertNiveauWithName.
     */
    private long idPieceParPiece;
    /**
     * Read from the arguments and only forwarded to PiecesParPiecesPageAdapter when the pager is
     * built.
     */
    private boolean isMeuble = false;
    private SlidingTabLayout tabLayout;
    private FloatingActionButton fabNP;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabDlt;
    private ViewPager viewPager;
    private LinearLayout frameNP;
    /**
     * Null until a piece is first selected, set back to null when no piece remains or the view is
     * destroyed; initPagerAdapter builds a new one only while this is null.
     */
    private PiecesParPiecesPageAdapter pageAdapter;
    private RelativeLayout frameTopNP;
    private NiveauPieceAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager recyclerViewDragDropManager;
    private RecyclerViewExpandableItemManager recyclerViewExpandableItemManager;
    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;
    private FragmentLoadedInterface fragmentLoadedInterface;
    /**
     * Shared sort state: toggled from the menu, pushed to the left adapter and to whichever pager
     * page is current or becomes current, and it keeps fabAdd hidden while on.
     */
    private boolean sortMode;
    /**
     * Menu icons swapped by onOptionsItemSelected: sort is shown while sort mode is off, block
     * while it is on.
     */
    private Drawable sort;
    private Drawable block;
    /**
     * Bundle key under which onCreateView looks for the expandable manager's saved expansion
     * state.
     */
    private final static String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    public PiecesParPiecesFragment() {
    }

    /**
     * Packs the id and the furniture flag into the arguments so they survive recreation; an id of
     * 0 or less makes onCreate throw.
     */
    public static PiecesParPiecesFragment newInstance(long idPieceParPiece, boolean isMeuble) {
        PiecesParPiecesFragment fragment = new PiecesParPiecesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_PIECEPARPIECES, idPieceParPiece);
        args.putBoolean(ARG_ISMEUBLE, isMeuble);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares names ignoring case and surrounding spaces, so " Cuisine" matches "cuisine "; an
     * empty list gives false. Used to drop dictionary names that already exist in the current
     * level or level list.
     */
    private static boolean contains(String s, List<String> designations) {
        for (String de : designations)
            if (de.trim().equalsIgnoreCase(s.trim())) return true;
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentLoadedInterface, since onViewCreated reports to
        // it; otherwise the cast error is only logged and the field stays null.
        try {
            this.fragmentLoadedInterface = (FragmentLoadedInterface) context;
        } catch (ClassCastException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);

        // Without arguments idPieceParPiece keeps its default 0, so the validity check below
        // throws.
        if (getArguments() != null) {
            this.idPieceParPiece = getArguments().getLong(ARG_ID_PIECEPARPIECES);
            this.isMeuble = getArguments().getBoolean(ARG_ISMEUBLE, false);
        }

        //vérification de la validité du paramètre reçu à la création
        if (this.idPieceParPiece <= 0)
            throw new IllegalArgumentException("idPieceParPiece is not valid");

        //récupération des niveaux en base
        this.datasource = DBHandler.getInstance(getActivity()).getAllNiveau(idPieceParPiece);
        //tri de la liste de niveaux (ordre)
        Collections.sort(this.datasource, (n1, n2) -> Double.compare(n1.getDefinition().getOrdre(), n2.getDefinition().getOrdre()));

        // Loaded once here so the sort menu item can switch between the two icons without
        // reloading resources.
        this.block = ContextCompat.getDrawable(getActivity(), R.drawable.ic_block_white_36dp);
        this.sort = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_white_36dp);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflater le menu; cela ajoute des éléments à la barre d'action si celle-ci
        // est présente.
        menu.clear();
        // The menu is cleared just before, so items added by the host or another fragment do not
        // pile up with menu_lieux_loues.
        inflater.inflate(R.menu.menu_lieux_loues, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // toggleSortMode flips the flag and returns it; the current page gets the new mode, and
        // the fabs are shown there and then hidden again below when sort mode has just been turned
        // on.
        if (id == R.id.action_sort) {
            //basculement du mode tri
            this.sortMode = toggleSortMode();

            // Application du mode tri à la page courante
            if (this.pageAdapter != null && viewPager != null) {
                // getFramentAtPosition can return null for a page not created yet, hence the check
                // before pushing the mode.
                PieceFragment datasourcePage = this.pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                if (datasourcePage != null) {
                    datasourcePage.setSortMode(this.sortMode);
                    this.fabAdd.show();
                    this.fabDlt.show();
                }
            }

            // Entering sort mode hides add and delete and shows the block icon; leaving it only
            // restores the icon and title, the fabs having been shown in the page branch above.
            if (this.sortMode) {
                this.fabAdd.hide();
                this.fabDlt.hide();
                item.setIcon(this.block);
                item.setTitle("Désactiver le mode tri");
            } else {
                item.setIcon(this.sort);
                item.setTitle("Activer le mode tri");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public so it can be driven from outside; notifyDataSetChanged makes every visible row rebind
     * with the new mode, and the adapter may be null after onDestroyView.
     */
    public boolean toggleSortMode() {
        this.sortMode = !this.sortMode;
        if (this.adapter != null) {
            this.adapter.setSortMode(this.sortMode);
            this.adapter.notifyDataSetChanged();
        }
        return this.sortMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pieces_par_pieces, container, false);
        this.tvNoNiveau = rootView.findViewById(R.id.tvNoNiveau);
        this.tvNoPieceSelected = rootView.findViewById(R.id.tvNoPieceSelected);
        this.confirmBtn = rootView.findViewById(R.id.confirmBtn);
        this.cancelBtn = rootView.findViewById(R.id.cancelBtn);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.layoutManager = new LinearLayoutManager(getActivity());

        // Restores which groups were expanded when a saved state is present; with null the manager
        // starts from its defaults.
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        this.recyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        //drag
        this.recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while item animations run, so a drag or swipe cannot start
        // mid-animation.
        this.recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        this.recyclerViewTouchActionGuardManager.setEnabled(true);
        this.recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires material_shadow_z3 to be a nine-patch drawable; it is drawn under the
        // row being dragged.
        this.recyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));

        //Passing a slightly different Adapter for Ex managed RecyclerView
        this.adapter = new NiveauPieceAdapter(this, this.datasource, this.recyclerViewExpandableItemManager);
        // Wrapping order matters: the expandable manager wraps the real adapter, the drag-drop
        // manager wraps that result, and only the outermost adapter is set on the RecyclerView and
        // released in onDestroyView.
        this.wrappedAdapter = this.recyclerViewExpandableItemManager.createWrappedAdapter(this.adapter);
        this.wrappedAdapter = this.recyclerViewDragDropManager.createWrappedAdapter(this.wrappedAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are off so notifyChildItemChanged and notifyGroupItemChanged rebind
        // rows in place, without a cross-fade.
        animator.setSupportsChangeAnimations(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.wrappedAdapter);
        this.recyclerView.setItemAnimator(animator);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));


        // All three managers attach after setAdapter, so each one sees the fully wrapped adapter.
        this.recyclerViewTouchActionGuardManager.attachRecyclerView(this.recyclerView);
        this.recyclerViewDragDropManager.attachRecyclerView(this.recyclerView);
        this.recyclerViewExpandableItemManager.attachRecyclerView(this.recyclerView);

        // Every group is expanded, then the loop picks the first level that has pieces and selects
        // its child 0; for levels holding 0, 2 and 1 pieces the result is group 1, child 0. The
        // break ends the loop at the first match.
        this.recyclerViewExpandableItemManager.expandAll();
        //sélection de la première pièce trouvée dans la liste
        boolean fistGroupFound = false;
        int firstGroupPos = -1;
        int firstChildPos = -1;
        for (int i = 0; i < datasource.size(); i++) {
            if (datasource.get(i).getPieces().size() > 0 && !fistGroupFound) {
                this.adapter.selectItem(i, 0);
                fistGroupFound = true;
                firstGroupPos = i;
                firstChildPos = 0;
                break;
            }
        }

        // tabLayout, frameTopNP, btnAddNiveau and fabNP are looked up in the activity's layout,
        // not in rootView, so the host layout has to contain them.
        this.tabLayout = getActivity().findViewById(R.id.tabLayout);
        this.viewPager = rootView.findViewById(R.id.viewPager);
        this.frameNP = rootView.findViewById(R.id.frameNP);
        this.frameTopNP = getActivity().findViewById(R.id.frameTopNP);
        this.confirmCancelLay = rootView.findViewById(R.id.confirmCancelLay);


        ImageButton imgBtnAddNiveau = getActivity().findViewById(R.id.btnAddNiveau);
        // Opens the dictionary list of levels, or the free-text dialog when that list has nothing
        // left to offer.
        imgBtnAddNiveau.setOnClickListener(v -> showDialogAddNiveauList());

        //Frame gauche (niveau piece)
        fabNP = getActivity().findViewById(R.id.fabNP);
        // Toggles the left pane and its header. The icon is chosen from the state before the
        // toggle: a visible pane gets the right chevron because it is about to be hidden.
        fabNP.setOnClickListener(view -> {
            this.fabNP.setImageResource(this.frameNP.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_right_black_24dp : R.drawable.ic_chevron_left_black_24dp);
            this.frameTopNP.setVisibility(this.frameTopNP.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            this.frameNP.setVisibility(this.frameNP.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        this.fabAdd = rootView.findViewById(R.id.fabAdd);
        this.fabDlt = rootView.findViewById(R.id.fabDlt);
        // Delegates to the current page; fabAdd is hidden whenever no piece is selected, which is
        // when pageAdapter is null.
        this.fabAdd.setOnClickListener(v -> {
            PieceFragment datasourcePage = this.pageAdapter.getFramentAtPosition(this.viewPager.getCurrentItem());
            datasourcePage.showDialogAddElementList();
        });

        /*BTN FOR FRAG, DATA MANAGEMENT*/

        this.fabDlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters delete mode: the current page is told to prepare for deletion and the
                // confirm/cancel bar appears; with no pages nothing happens.
                if (pageAdapter != null && pageAdapter.getCount() > 0) {
                    PieceFragment currentPage = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                    currentPage.prepareForDeletion(true);
                    confirmCancelLay.setVisibility(View.VISIBLE);
                }
            }
        });
        // Leaves delete mode: the bar is hidden first, then the current page is returned to
        // normal.
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancelLay.setVisibility(View.GONE);
                if (pageAdapter != null && pageAdapter.getCount() > 0) {
                    //Si on clique, on dégrise le manager de la page courante
                    PieceFragment currentPage = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                    currentPage.prepareForDeletion(false);
                }
            }
        });
        // Only asks the page to delete its selected items; the bar stays visible here and
        // itemsDeletedSuccessfully is what closes it.
        this.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageAdapter != null && pageAdapter.getCount() > 0) {
                    PieceFragment currentFragment = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                    currentFragment.deletedSelectedItems();
                }
            }
        });

        // Title and pager are built only when a piece was found; otherwise the tab strip is
        // detached from any pager and redrawn empty.
        if (firstGroupPos != -1) {
            //Si (au moins) une piece à été trouvée dans la liste
            //initialisation du titre de la page
            initTitle(firstGroupPos, firstChildPos);
            long idPiece = this.datasource.get(firstGroupPos).getPieces().get(firstChildPos).getId();
            //initialisation du datasourcePageAdapter avec l'idPiece de la première piece trouvée
            initPagerAdapter(idPiece);
        } else {
            //Si NON (auncune) piece à été trouvée dans la liste
            this.tabLayout.setViewPager(null);
            this.tabLayout.invalidate();
        }

        // firstChildPos is still -1 only when no level has pieces, so there is no page to add
        // elements to.
        if (firstChildPos == -1) {
            this.fabAdd.hide();
        }

        //affichage de la vue en fonction de l'orientation de l'écran
        displayByOrientation(getResources().getConfiguration().orientation);

        //affichage du texte aucun niveau si besoin;
        toggleTvNoNiveau();

        return rootView;
    }

    /**
     * Public counterpart of the cancel button: hides the confirm bar and turns off deletion mode
     * on the current page.
     */
    public void itemsDeletedSuccessfully() {
        this.confirmCancelLay.setVisibility(View.GONE);
        if (this.pageAdapter != null && this.pageAdapter.getCount() > 0) {
            //Si on clique, on dégrise le manager de la page courante
            PieceFragment currentPage = this.pageAdapter.getFramentAtPosition(this.viewPager.getCurrentItem());
            currentPage.prepareForDeletion(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host is told which fragment finished its view, then the tab strip is scrolled back
        // to its start.
        super.onViewCreated(view, savedInstanceState);
        //on notifie l'activité hôte que la vue est créée
        this.fragmentLoadedInterface.onFragmentViewCreated(TAG);
        this.tabLayout.scrollTo(0,0);
    }

    /**
     * Shows the "no level" text exactly when the datasource is empty; called after any level is
     * added or deleted.
     */
    private void toggleTvNoNiveau() {
        this.tvNoNiveau.setVisibility(this.datasource.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only when the host handles orientation changes itself instead of being
        // recreated, so the pane layout is reapplied here.
        super.onConfigurationChanged(newConfig);

        //affichage de la vue en fonction de l'orientation de l'écran
        this.displayByOrientation(newConfig.orientation);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ContextMenuDialog result: itemPos is the level index for NIVEAU and the piece index for
        // PIECE, which also needs groupPos; a missing position, read as -1, ends handling. The
        // extras are read from data without a null check.
        if (requestCode == ContextMenuDialog.REQUESTCODE) {
            //Récupération du retour du dialog de choix EDIT/DELETE sur niveau ou piece
            int itemPos = data.getIntExtra("itemPos", -1);
            if (itemPos == -1) return;
            ItemType itemType = (ItemType) data.getSerializableExtra("itemType");
            EventType eventType = (EventType) data.getSerializableExtra("eventType");
            if (itemType == ItemType.NIVEAU) {
                if (eventType == EventType.ADD) {
                    showDialogAddPieceList(itemPos);
                } else if (eventType == EventType.RENAME) {
                    showRenameNiveauDialog(itemPos);
                } else if (eventType == EventType.DELETE) {
                    deleteNiveau(itemPos);
                }
            } else if (itemType == ItemType.PIECE) {
                int groupPos = data.getIntExtra("groupPos", -1);
                if (groupPos == -1) return;
                if (eventType == EventType.PHOTO) {
                    showPieceGallery(groupPos, itemPos);
                }else if (eventType == EventType.RENAME) {
                    showRenamePieceDialog(groupPos, itemPos);
                } else if (eventType == EventType.DELETE) {
                    deletePiece(groupPos, itemPos);
                }
            }
        } else if (requestCode == AddAndRenameDialog.REQUESTCODE) {
            //Ici le retour concerne : edit d'un niveau ou d'une pièce, ajout d'un niveau ou piece.

            //region récupération des datas du "Intent" resultat
            AddAndRenameDialog.ItemType type = (AddAndRenameDialog.ItemType) data.getSerializableExtra("item_type");
            //newName : ce qu'on a tapé
            String naturalDesignationEntered = data.getStringExtra("element_name");
            //posNiveau : position du niveau dans la datasource
            int posNiveau = data.getIntExtra("pos_niveau", -1);
            //rowDb : position de l'élément à renommer
            int rowDb = data.getIntExtra("item_row", -1);
            //endregion

            if (resultCode == AddAndRenameDialog.EVENT_ID_ADD) {
                //Insertion

                if (type == AddAndRenameDialog.ItemType.NIVEAU) {
                    // NIVEAU add from the free-text dialog; posNiveau and rowDb are not used on
                    // this path.
                    insertNiveauWithName(naturalDesignationEntered);
                } else if (type == AddAndRenameDialog.ItemType.PIECE) {
                    // PIECE add: posNiveau tells which level receives the new piece.
                    insertPieceWithName(naturalDesignationEntered, posNiveau);
                }

            } else if (resultCode == AddAndRenameDialog.EVENT_ID_RENAME) {
                //Renommage

                if (type == AddAndRenameDialog.ItemType.NIVEAU) {
                    // For levels, item_row carries the level's index in datasource.
                    renameNiveau(naturalDesignationEntered, rowDb);
                } else if (type == AddAndRenameDialog.ItemType.PIECE) {
                    // For pieces, posNiveau is the level index and rowDb the piece index;
                    // renamePiece takes them in that order despite its own parameter names.
                    renamePiece(naturalDesignationEntered, posNiveau, rowDb);
                }
            }
        } else if(requestCode == GalleryDialog.REQUEST_CODE_DRAW){
            // The draw and photo results are forwarded to the GalleryDialog found by the same tag
            // used in showPieceGallery; if that dialog is gone the result is dropped.
            DialogFragment galleryDialogFragemnt = (DialogFragment) getFragmentManager().findFragmentByTag("GalleryDialog");
            if (galleryDialogFragemnt != null) {
                galleryDialogFragemnt.onActivityResult(requestCode, resultCode, data);
            }
        }else if ((requestCode == GalleryDialog.REQUEST_CODE_PHOTO)) {
            DialogFragment galleryDialogFragemnt = (DialogFragment) getFragmentManager().findFragmentByTag("GalleryDialog");
            if (galleryDialogFragemnt != null) {
                galleryDialogFragemnt.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 42 && resultCode == DetailsActivity.RESULT_CODE) {
            PieceFragment currentPage = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
            if (currentPage != null) {
                currentPage.onActivityResult(requestCode, resultCode, data);
            }
        } else if ((requestCode == GalleryDialog.REQUESTCODE) && (resultCode == GalleryDialog.RESULT_UPDATE)) {
            // A gallery update carries the changed piece's id; the -1 default is ignored by
            // notifyPieceItem.
            notifyPieceItem(data.getLongExtra("id_element", -1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only defers to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Scans levels and their pieces in order until the id matches. Clearing the photos makes them
     * load again from the database on the next bind; for a match at level 1, piece 2, only child
     * (1, 2) is rebound.
     */
    private void notifyPieceItem(long idPiece) {
        if (idPiece == -1) return;

        //loop outside to inside
        for (int i = 0; i < this.datasource.size(); i++) {
            //loop the inside
            for (int j = 0; j < this.datasource.get(i).getPieces().size(); j++) {
                //Get the peice
                Piece piece = this.datasource.get(i).getPieces().get(j);

                if (piece.getId() == idPiece) {

                    //On reset les photos de la pieces pour qu'ils se reload depuis db (cela aura pour conséquence que l'image mainPhoto
                    //sera recalculée donc mis à jour).
                    piece.setPhotos(null);

                    //On notifie que l'item a changé, donc se recharger (avec sa nouvelle photo active si besoin).
                    this.recyclerViewExpandableItemManager.notifyChildItemChanged(i, j);
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown: the managers are released first, then the RecyclerView drops its animator and
        // adapter, then the whole wrapper chain is released. pageAdapter is nulled so the next
        // onCreateView's initPagerAdapter builds a fresh one instead of returning early.
        if (this.recyclerViewDragDropManager != null) {
            this.recyclerViewDragDropManager.release();
            this.recyclerViewDragDropManager = null;
        }

        if (this.recyclerViewTouchActionGuardManager != null) {
            this.recyclerViewTouchActionGuardManager.release();
            this.recyclerViewTouchActionGuardManager = null;
        }

        if (this.recyclerViewExpandableItemManager != null) {
            this.recyclerViewExpandableItemManager.release();
            this.recyclerViewExpandableItemManager = null;
        }

        if (this.recyclerView != null) {
            this.recyclerView.setItemAnimator(null);
            this.recyclerView.setAdapter(null);
            this.recyclerView = null;
        }

        if (this.wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(this.wrappedAdapter);
            this.wrappedAdapter = null;
        }
        this.adapter = null;
        this.layoutManager = null;
        this.pageAdapter = null;

        super.onDestroyView();
    }

    /**
     * The dialog's target request code is GalleryDialog.REQUESTCODE, which routes its
     * RESULT_UPDATE back to notifyPieceItem.
     */
    private void showPieceGallery(int posNiveau, int posPiece) {
        Piece piece = this.datasource.get(posNiveau).getPieces().get(posPiece);

        GalleryDialog galleryDialog = GalleryDialog.newInstance(GalleryDialog.GalleryTypeElement.PIECE, piece.getId());
        galleryDialog.setTargetFragment(PiecesParPiecesFragment.this, GalleryDialog.REQUESTCODE);
        galleryDialog.show(getFragmentManager(), "GalleryDialog");
    }

    /**
     * Asks for confirmation first; declining does nothing. On confirm the piece is deleted from
     * the database and from its level, and the remaining pieces are renumbered from 1, each saved
     * on its own: with orders 1, 2, 3, deleting the middle one leaves 1, 2.
     */
    private void deletePiece(int posNiveau, int posPiece) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete);
        builder.setTitle("Attention");
        builder.setIcon(R.drawable.ic_warning_black_36dp);
        builder.setMessage("Supprimer cette pièce entraînera la suppression de tout ce qu'elle contient !\n\nCette opération est irréversible !");
        builder.setPositiveButton("Supprimer", (dialog, which) -> {

            Niveau niveau = this.datasource.get(posNiveau);
            Piece piece = niveau.getPieces().get(posPiece);


            piece.deleteFromDB();
            niveau.getPieces().remove(posPiece);
            int orderIncrement = 0;
            for (Piece piece1 : niveau.getPieces()) {
                orderIncrement++;
                piece1.getDefinition().setOrdre(orderIncrement);
                piece1.getDefinition().markToSave();
                piece1.getDefinition().saveToDbAndEndSave();
            }
            // niveau is the same object already at that index; the list is then passed again to
            // the adapter before the removal is notified.
            this.datasource.set(posNiveau, niveau);
            this.adapter.setDatasource(this.datasource);

            // Notification follows the list removal so the adapter's child count already matches.
            this.recyclerViewExpandableItemManager.notifyChildItemRemoved(posNiveau, posPiece);

            // On cherche une nouvelle pièce à sélectionner après la suppression de cette dernière
            // si elle n'était pas sélectionnée on ne fait rien.
            if (this.adapter.getSelectedPieceId() == piece.getId())
                tryToSelectAnotherPiece(posNiveau);

        });
        builder.setNegativeButton("Annuler", null);
        builder.create().show();
    }

    /**
     * Positions of -1 are rejected. The dialog receives the current name, both positions and the
     * names of every piece in that level, the renamed piece's own name included.
     */
    private void showRenamePieceDialog(int posNiveau, int posPiece) {
        if (posNiveau == -1 || posPiece == -1)
            throw new IllegalArgumentException("wrong position");
        Niveau n = this.datasource.get(posNiveau);
        Piece piece = n.getPieces().get(posPiece);
        ArrayList<String> designations = new ArrayList<>();
        for (Piece p : this.datasource.get(posNiveau).getPieces()) {
            designations.add(p.getDefinition().getDesignation());
        }
        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(piece.getDefinition().getDesignation(), posNiveau, posPiece, designations);
        dialog.setTargetFragment(PiecesParPiecesFragment.this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * rowDb is the level's index in datasource; the new name is saved at once and only that group
     * row is rebound.
     */
    private void renameNiveau(String submittedStringInput, int rowDb) {
        if (rowDb == -1)
            throw new IllegalArgumentException("position = -1");
        Niveau niveau = this.datasource.get(rowDb);
        niveau.getDefinition().setDesignation(submittedStringInput);
        niveau.getDefinition().markToSave();
        niveau.getDefinition().saveToDbAndEndSave();
        this.datasource.set(rowDb, niveau);
        this.adapter.setDatasource(this.datasource);
        this.recyclerViewExpandableItemManager.notifyGroupItemChanged(rowDb);
    }

    /**
     * rowDb is the level index and position the piece index; the name is saved to the database
     * before the list and the row are refreshed.
     */
    private void renamePiece(String submittedStringInput, int rowDb, int position) {
        if (rowDb == -1 || position == -1)
            throw new IllegalArgumentException("position = -1");
        //Appelé depuis le dialog de rename d'une pièce, on update donc le name de la pièce en BD.

        // recup pièce à rename, update db (appel depuis le dialog Add/Rename element)
        Niveau niveau = this.datasource.get(rowDb);
        Piece piece = niveau.getPieces().get(position);
        piece.getDefinition().setDesignation(submittedStringInput);
        piece.getDefinition().markToSave();
        piece.getDefinition().saveToDbAndEndSave();
        //maj de la liste interne
        niveau.getPieces().set(position, piece);
        //maj de la liste interne dans l'adapter
        this.datasource.set(rowDb, niveau);
        this.adapter.setDatasource(this.datasource);
        //maj de la gridview (on patche img et text pour la pièce rename à sa position)
        this.recyclerViewExpandableItemManager.notifyChildItemChanged(rowDb, position);
    }

    /**
     * Offers dictionary levels whose names are not already used in this record. When the
     * dictionary has no levels, or all are already present, it goes straight to the free-text
     * dialog.
     */
    private void showDialogAddNiveauList() {
        List<String> alreadyExistingName = new ArrayList<>();
        Dico dico = Dico.getInstance(DBHandler.getInstance(getActivity()));

        for (Niveau niveau : this.datasource) {
            alreadyExistingName.add(niveau.getDefinition().getDesignation());
        }
        List<DicoNiveau> niveaus = dico.getAllNiveau();
        if (niveaus != null && niveaus.size() > 0) {
            List<String> designations = new ArrayList<>();

            for (DicoNiveau niv : niveaus)
                if (!contains(niv.getDefinition().getDesignation(), alreadyExistingName))
                    designations.add(niv.getDefinition().getDesignation()); // On ne veut pas pouvoir rajouter un niveau qui existe déjà.


            if (designations.size() == 0) {
                showDialogAddNiveauInput(alreadyExistingName);
                return;
            }

            // A searchable list built on SearchAddAdapter; the "Ajouter" button inserts each name
            // held in da.arrayList, in that list's order.
            final CharSequence[] items = designations.toArray(new CharSequence[designations.size()]);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

            final SearchAddAdapter da = new SearchAddAdapter(items);
            // Item clicks do nothing here; only the positive button reads da.arrayList.
            mBuilder.setAdapter(da, (dialog, which) -> {
                // Fake
            }).setPositiveButton("Ajouter", (dialogInterface, i) -> {
                for (int k = 0; k < da.arrayList.size(); k++) {
                    insertNiveauWithName(da.arrayList.get(k));
                }
            }).setNegativeButton("Annuler", (dialogInterface, i) -> {

            });
            View view = getLayoutInflater().inflate(R.layout.list_item_add, null);
            ((ImageView) view.findViewById(R.id.imgAdd)).setColorFilter(ContextCompat.getColor(requireContext(), R.color.redEdl));
            TextView tvTitre = view.findViewById(R.id.tv);
            EditText et = view.findViewById(R.id.search_equipment);
            LinearLayout searchLL = view.findViewById(R.id.search_ll);

            searchLL.setVisibility(View.VISIBLE);
            tvTitre.setText("Ajouter un nouveau niveau");
            mBuilder.setCustomTitle(view);

            // Each keystroke re-filters the list through the adapter's filter.
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    da.getFilter().filter(s.toString()); // filtre la liste selon la saisie

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
            });

            AlertDialog dialog = mBuilder.create();

            // Dismissing before opening the other dialog keeps the two from being on screen at
            // once.
            view.setOnClickListener(v -> {
                //On ferme ce dialog et on ouvre le bouton qui concerne l'ajout d'un nouveau niveau(texte saisie)
                dialog.dismiss();
                showDialogAddNiveauInput(alreadyExistingName);
            });
            dialog.show();
            // Widens the dialog to full width once it is showing, then opens the keyboard for the
            // search field.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Util.showKeyboard(dialog);
        } else {
            showDialogAddNiveauInput(alreadyExistingName);
        }
    }

    /**
     * The names are copied into an ArrayList for AddAndRenameDialog.newInstance.
     */
    private void showDialogAddNiveauInput(List<String> designations) {
        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(AddAndRenameDialog.ItemType.NIVEAU, new ArrayList<>(designations));
        dialog.setTargetFragment(PiecesParPiecesFragment.this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * Creates and saves a level at the end of the list with ordre set to size + 1: with 3 levels
     * it gets ordre 4 and group position 3. This relies on existing orders running 1..n, which the
     * delete and move renumbering keep.
     */
    private void insertNiveauWithName(String designation) {
        //Creation niveau sans nom
        Niveau nouveauNiveau = new Niveau(DBHandler.getInstance(requireContext()));
        //Creation d'une définition
        Definition niveauDefinition = new Definition(DBHandler.getInstance(requireContext()));
        // Marks the definition as created on the device, as for every definition created in this
        // fragment.
        niveauDefinition.setDepuisMobile(true);
        //creation du nom saisi dans le champ
        niveauDefinition.setDesignation(designation);
        //Set de l'ordre (la position finale)
        niveauDefinition.setOrdre(this.datasource.size() + 1);
        //Set de la définition en l'objet niveau
        nouveauNiveau.setDefinition(niveauDefinition);
        //set de la pieceparpiece
        nouveauNiveau.setIdPiecesParPieces(this.idPieceParPiece);
        // Saved before being added to datasource, so the level has its database state before the
        // adapter shows it.
        nouveauNiveau.saveToDbAndEndSave();

        //ajout dans la liste
        this.datasource.add(nouveauNiveau);
        //maj de l'adapter
        this.adapter.setDatasource(this.datasource);
        //On notify que le Niveau (id) qui vient d'être inséré et placé à la fin.

        int groupPosition = this.datasource.size() - 1;
        // The new group is notified, then expanded so pieces added to it are visible.
        this.recyclerViewExpandableItemManager.notifyGroupItemInserted(groupPosition);
        this.recyclerViewExpandableItemManager.expandGroup(groupPosition);

        toggleTvNoNiveau();
    }

    /**
     * The dialog gets the level's current name, its position and the names of every level, its own
     * included.
     */
    private void showRenameNiveauDialog(int position) {
        Niveau niveau = this.datasource.get(position);
        List<String> designations = new ArrayList<>();
        for (Niveau n : this.datasource) {
            designations.add(n.getDefinition().getDesignation());
        }
        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(niveau.getDefinition().getDesignation(), position, AddAndRenameDialog.ItemType.NIVEAU, new ArrayList<>(designations));

        dialog.setTargetFragment(PiecesParPiecesFragment.this, AddAndRenameDialog.REQUESTCODE);

        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * On confirm the level is deleted from the database and the list, then the remaining levels
     * are renumbered 1..n and saved, e.g. deleting the first of three leaves orders 1, 2.
     */
    private void deleteNiveau(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete);
        builder.setTitle("Attention");
        builder.setIcon(R.drawable.ic_warning_black_36dp);
        builder.setMessage("Supprimer ce niveau entraînera la suppression de tout ce qu'il contient !\n\nCette opération est irréversible !");
        builder.setPositiveButton("Supprimer", (dialog, which) -> {

            //suppression du niveau en base
            this.datasource.get(position).deleteFromDB();
            //supprime le niveau donc de la liste interne
            this.datasource.remove(position);
            //Mise à jour des ordres
            int ordreIncrement = 0;
            // Each level is saved separately with saveToDbAndEndSave.
            for (Niveau niveau : this.datasource) {
                ordreIncrement++;
                niveau.getDefinition().setOrdre(ordreIncrement);
                niveau.getDefinition().markToSave();
                niveau.getDefinition().saveToDbAndEndSave();
            }

            //maj de l'adapter avec la nouvelle liste
            this.adapter.setDatasource(this.datasource);

            //on notify
            this.recyclerViewExpandableItemManager.notifyGroupItemRemoved(position);

            // On cherche une nouvelle pièce à sélectionner après la suppression de ce dernier.
            tryToSelectAnotherPiece(-1);

            toggleTvNoNiveau();
        });
        builder.setNegativeButton("Annuler", null);
        builder.create().show();
    }

    /**
     * Looks up the level's designation in the dictionary and offers its pieces not already in this
     * level; a level unknown to the dictionary, or with nothing left to offer, opens the free-text
     * dialog instead.
     */
    private void showDialogAddPieceList(int position) {
        List<String> alreadyExistingName = new ArrayList<>();
        Dico dico = Dico.getInstance(DBHandler.getInstance(getActivity()));
        Niveau n = this.datasource.get(position);

        for (Piece p : n.getPieces()) {
            alreadyExistingName.add(p.getDefinition().getDesignation());
        }

        DicoNiveau niveau = dico.findDicoNiveau(n.getDefinition().getDesignation());
        List<DicoDefinition> pieces = niveau != null ? niveau.getPieces() : null;
        if (pieces != null && pieces.size() > 0) {
            List<String> designations = new ArrayList<>();
            for (DicoDefinition defi : pieces)
                if (!contains(defi.getDesignation(), alreadyExistingName))
                    designations.add(defi.getDesignation());

            if (designations.size() == 0) {
                showDialogAddPieceInput(position, alreadyExistingName);
                return;
            }

            final CharSequence[] items = designations.toArray(new CharSequence[designations.size()]);

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            final SearchAddAdapter da = new SearchAddAdapter(items);

            mBuilder.setAdapter(da, (dialog, which) -> {

            }).setPositiveButton("Ajouter", (dialogInterface, i) -> {
                // da.arrayList is sorted in place, copied, and the copy reversed before inserting:
                // for Salon, Cuisine, Bain the order becomes Bain, Cuisine, Salon and then Salon,
                // Cuisine, Bain.
                Collections.sort(da.arrayList);
                List<String> selectedPieces = new ArrayList<>();
                for (int k = 0; k < da.arrayList.size(); k++) {
                    selectedPieces.add(da.arrayList.get(k));
                }
                // With nothing checked the dialog just closes.
                if (selectedPieces.size() == 0) return; // si on a rien coché

                Collections.reverse(selectedPieces);
                for (int j = 0; j < selectedPieces.size(); j++) {
                    // Each name goes through insertPieceWithName, which may open its own equipment
                    // dialog, so several dialogs can be open at once.
                    insertPieceWithName(selectedPieces.get(j), position);
                }
            }).setNegativeButton("Annuler", (dialogInterface, i) -> {

            });
            View view = getLayoutInflater().inflate(R.layout.list_item_add, null);
            ((ImageView) view.findViewById(R.id.imgAdd)).setColorFilter(ContextCompat.getColor(requireContext(), R.color.redEdl));

            TextView tvTitre = view.findViewById(R.id.tv);
            EditText et = view.findViewById(R.id.search_equipment);
            LinearLayout searchLL = view.findViewById(R.id.search_ll);

            searchLL.setVisibility(View.VISIBLE);
            tvTitre.setText("Ajouter une nouvelle pièce");
            mBuilder.setCustomTitle(view);

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    da.getFilter().filter(s.toString()); // filtre la liste selon la saisie

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
            });

            AlertDialog dialog = mBuilder.create();

            // The title click swaps this list for the free-text dialog, with the same set of
            // existing names.
            view.setOnClickListener(v -> {
                dialog.dismiss();
                showDialogAddPieceInput(position, alreadyExistingName);
            });

            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Util.showKeyboard(dialog);

        } else {
            showDialogAddPieceInput(position, alreadyExistingName);
        }


    }

    /**
     * Builds a piece for the level at position with ordre size + 1. When the dictionary lists
     * equipment for this designation, nothing is saved until "Valider"; "Annuler" discards the
     * piece. Without equipment it is saved and selected at once.
     */
    private void insertPieceWithName(String designation, int position) {
        //Ici on créé la piece avec sa definition puis on la créé dans la bd, on lui defini enfin un niveau
        Niveau selectedNiveau = this.datasource.get(position);

        //Creation de la pièce
        Piece nouvellePiece = new Piece(DBHandler.getInstance(requireContext()));

        //creation d'une définition (Nom, Desc, Order), on, etc ...
        Definition pieceDefinition = new Definition(DBHandler.getInstance(requireContext()));
        pieceDefinition.setDepuisMobile(true);

        //creation du nom saisi dans le champ
        pieceDefinition.setDesignation(designation);
        //Set de l'ordre (la position fiinale)
        pieceDefinition.setOrdre(selectedNiveau.getPieces().size() + 1);
        //Set de la défénition sur la piece
        nouvellePiece.setDefinition(pieceDefinition);
        //Set du niveau
        nouvellePiece.setIdNiveau(selectedNiveau.getId());
        //récupération des équipements du dico pour cette pièce
        List<DicoDefinition> dico = Dico.getInstance(DBHandler.getInstance(requireContext())).getEquipementsFromPiece(designation);

        if (dico != null && dico.size() > 0) {
            // Dictionary equipment is sorted by ordre and every entry starts checked.
            Collections.sort(dico, (n1, n2) -> Double.compare(n1.getOrdre(), n2.getOrdre()));
            final CharSequence[] items = new CharSequence[dico.size()];
            final boolean[] checkeditems = new boolean[dico.size()];

            for (int i = 0; i < dico.size(); i++) {
                items[i] = dico.get(i).getDesignation();
                checkeditems[i] = true; // Coche tout
            }

            final List<DicoDefinition> finalDico = dico;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyDialogTheme);

            // checkeditems mirrors the list's checks and is what "Valider" reads.
            AlertDialog dialog = builder.setMultiChoiceItems(items, checkeditems, (dialog1, which, isChecked) -> {
                checkeditems[which] = isChecked;
            })
                    .setTitle("Equipements à ajouter".concat(" dans ").concat(designation))
                    .setNeutralButton("Désélectionner tous", null)
                    .setNegativeButton("Annuler", null)
                    .setPositiveButton("Valider", (dialog12, which) -> {
                        for (int i = 0; i < checkeditems.length; i++) {
                            if (checkeditems[i]) {
                                Equipement equipement = new Equipement(DBHandler.getInstance(requireContext()));
                                Definition equipementDefinition = new Definition(DBHandler.getInstance(requireContext()));
                                equipementDefinition.setDepuisMobile(true);

                                equipementDefinition.setDesignation(finalDico.get(i).getDesignation());
                                equipementDefinition.setActiverFonctionnement(finalDico.get(i).isActiverFonctionnement());
                                equipementDefinition.setActiverMarque(finalDico.get(i).isActiverMarque());
                                equipementDefinition.setActiverPlomberie(finalDico.get(i).isActiverPlomberie());

                                // ordre is the index in the sorted dictionary list, so unchecked
                                // entries leave gaps: checking indexes 0 and 2 gives orders 0 and
                                // 2.
                                equipementDefinition.setOrdre(i);

                                equipement.setDefinition(equipementDefinition);
                                nouvellePiece.addEquipement(equipement);
                            }
                        }
                        // Recomputed at validation time, since other pieces may have been added to
                        // this level while the dialog was open.
                        pieceDefinition.setOrdre(selectedNiveau.getPieces().size() + 1);
                        nouvellePiece.saveToDbAndEndSave();
                        selectedNiveau.addPiece(nouvellePiece);
                        this.datasource.set(position, selectedNiveau);
                        this.adapter.setDatasource(this.datasource);

                        // The new piece is the last child, so its index is ordre - 1: with 2
                        // existing pieces, ordre 3 is child 2.
                        this.recyclerViewExpandableItemManager.notifyChildItemInserted(position, pieceDefinition.getOrdre() - 1);

                        // The group is expanded if collapsed so the new, selected piece is
                        // visible.
                        if (!this.recyclerViewExpandableItemManager.isGroupExpanded(position))
                            this.recyclerViewExpandableItemManager.expandGroup(position);

                        //on callback la nouvelle piece ajoutée pour que ce soit "selectionné"
                        pieceCallback(PiecesParPiecesCst.EventType.CLICK, position, pieceDefinition.getOrdre() - 1);
                    }).create();

            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Button paddings are set after show(), once the buttons exist.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(0, 0, 0, 0);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(0, 0, 20, 0);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setPadding(0, 0, 0, 0);

            // Setting the neutral button's listener after show() replaces its default dismiss, so
            // "Désélectionner tous" unchecks every entry in both the array and the list view and
            // the dialog stays open.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> {
                for (int i = 0; i < checkeditems.length; i++) {
                    boolean check = false;
                    checkeditems[i] = check; // remove all items
                    dialog.getListView().setItemChecked(i, check);
                }
            });
        } else {
            // Juste pour ajouter pièce
            nouvellePiece.saveToDbAndEndSave();
            // Same insertion, notification and selection path as "Valider", without equipment.
            selectedNiveau.addPiece(nouvellePiece);
            this.datasource.set(position, selectedNiveau);
            this.adapter.setDatasource(this.datasource);

            this.recyclerViewExpandableItemManager.notifyChildItemInserted(position, pieceDefinition.getOrdre() - 1);

            if (!this.recyclerViewExpandableItemManager.isGroupExpanded(position))
                this.recyclerViewExpandableItemManager.expandGroup(position);

            //on callback la nouvelle piece ajoutée pour que ce soit "selectionné"
            pieceCallback(PiecesParPiecesCst.EventType.CLICK, position, pieceDefinition.getOrdre() - 1);
        }
    }

    /**
     * Free-text piece dialog for the level at position, with a copy of the names already used
     * there.
     */
    private void showDialogAddPieceInput(int position, List<String> designations) {
        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(AddAndRenameDialog.ItemType.PIECE, position, new ArrayList<>(designations));

        dialog.setTargetFragment(PiecesParPiecesFragment.this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * Both orientations show the left pane and its header; landscape hides the toggle fab,
     * portrait shows it. Other orientation values leave visibility as it was, and the icon then
     * follows the pane: visible gives the left chevron.
     */
    private void displayByOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //paysage
            this.fabNP.setVisibility(View.GONE);
            this.frameNP.setVisibility(View.VISIBLE);
            this.frameTopNP.setVisibility(View.VISIBLE);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { //portrait
            this.fabNP.setVisibility(View.VISIBLE);
            this.frameNP.setVisibility(View.VISIBLE);
            this.frameTopNP.setVisibility(View.VISIBLE);

        }

        this.fabNP.setImageResource(this.frameNP.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_left_black_24dp : R.drawable.ic_chevron_right_black_24dp);
    }

    /**
     * Builds the pager only once; later selections go through setIdPiece in pieceCallback instead.
     */
    private void initPagerAdapter(long idPiece) {
        //on initialise seulement si c'est vide !
        if (this.pageAdapter != null) {
            return;
        }

        this.pageAdapter = new PiecesParPiecesPageAdapter(getChildFragmentManager(), idPiece, this.isMeuble);
        this.viewPager.setAdapter(this.pageAdapter);

        // The tab strip follows this pager from now on.
        this.tabLayout.setViewPager(this.viewPager);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page gets the current sort mode and enters delete mode only if
                // the confirm bar is showing.
                PieceFragment firstPage = pageAdapter.getFramentAtPosition(position);
                if (firstPage != null) {
                    firstPage.setSortMode(sortMode);
                    firstPage.prepareForDeletion(confirmCancelLay.getVisibility() == View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Si on scroll, on cache le panel grisée de suppression
                if (confirmCancelLay.getVisibility() == View.VISIBLE) {
                    // Any scroll state change hides the confirm bar.
                    confirmCancelLay.setVisibility(View.GONE);

                }
            }
        });

        // A pager now exists, so the "no piece selected" text is hidden.
        this.tvNoPieceSelected.setVisibility(View.GONE);

    }

    @Override
    public void niveauCallback(PiecesParPiecesCst.EventType type, int position) {
        // The level is read before the type is checked, so an invalid position throws even for
        // ignored types; only MORE opens the menu.
        Niveau niveau = this.datasource.get(position);

        if (type == PiecesParPiecesCst.EventType.MORE)
            showDialogEditNiveau(position, niveau.getDefinition().getDesignation());
    }

    private void showDialogEditNiveau(int position, String designation) {
        // The menu's choice comes back in onActivityResult under ContextMenuDialog.REQUESTCODE.
        ContextMenuDialog dialog = ContextMenuDialog.newInstance(ItemType.NIVEAU, position, designation);

        dialog.setTargetFragment(PiecesParPiecesFragment.this, ContextMenuDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "ContextMenuDialog");
    }

    @Override
    public void pieceCallback(PiecesParPiecesCst.EventType type, int positionNiveau, int positionPiece) {
        switch (type) {
            // Selects the piece, updates the title, then either builds the pager for it on first
            // use or switches the existing pager to its id. The current page then gets the sort
            // mode, and fabAdd is shown unless sort mode is on.
            case CLICK:
                //On selectionne la pièce
                this.adapter.selectItem(positionNiveau, positionPiece);
                //on update le titre
                initTitle(positionNiveau, positionPiece);
                Piece piece = this.datasource.get(positionNiveau).getPieces().get(positionPiece);
                this.initPagerAdapter(piece.getId());
                this.pageAdapter.setIdPiece(piece.getId());
                PieceFragment currentPage = pageAdapter.getFramentAtPosition(viewPager.getCurrentItem());
                if (currentPage != null) {
                    currentPage.setSortMode(this.sortMode);
                }
                if (!this.sortMode && !this.fabAdd.isShown()) this.fabAdd.show();
                break;
            // Long click and "more" both open the piece's context menu.
            case LONGCLIK:
                //on ouvre le menu contextuel de la pièce
                showDialogEditPiece(positionNiveau, positionPiece);
                break;
            case MORE:
                //on ouvre le menu contextuel de la pièce
                showDialogEditPiece(positionNiveau, positionPiece);
                break;
        }
    }

    /**
     * Sets the activity title to "level > piece", e.g. "RDC > Cuisine"; a negative position or a
     * null entry falls back to the default title.
     */
    private void initTitle(int positionNiveau, int positionPiece) {
        Niveau niveau = null;
        Piece piece = null;
        if (positionNiveau >= 0) {
            niveau = this.datasource.get(positionNiveau);
            if (niveau != null && positionPiece >= 0) {
                piece = niveau.getPieces().get(positionPiece);
                if (piece != null) {
                    String title = niveau.getDefinition().getDesignation() + " > " + piece.getDefinition().getDesignation();
                    getActivity().setTitle(title);
                    return;
                }
            }
        }
        getActivity().setTitle(getString(R.string.title_activity_piece_par_piece));
    }


    /**
     * position -1 means no preferred level. Otherwise the first piece of that level is chosen if
     * it has any; failing that, the first non-empty level is expanded and its child 0 selected.
     */
    private void tryToSelectAnotherPiece(int position) {

        if (position != -1 && position >= 0 && this.datasource.get(position).getPieces().size() > 0) {
            pieceCallback(PiecesParPiecesCst.EventType.CLICK, position, 0);
            if (!this.sortMode && !this.fabAdd.isShown()) this.fabAdd.show();
        } else {
            boolean foundOtherPiece = false;
            for (int i = 0; i < this.datasource.size(); i++) {
                if (this.datasource.get(i).getPieces().size() > 0) {
                    this.recyclerViewExpandableItemManager.expandGroup(i);
                    pieceCallback(PiecesParPiecesCst.EventType.CLICK, i, 0);
                    if (!this.sortMode && !this.fabAdd.isShown()) this.fabAdd.show();
                    foundOtherPiece = true;
                    break;
                }
            }
            // No piece remains anywhere: the title, pager, tab strip and add button are reset and
            // the "no piece selected" text is shown.
            if (foundOtherPiece == false) {
                getActivity().setTitle(getString(R.string.title_activity_piece_par_piece));
                this.pageAdapter = null;
                this.viewPager.setAdapter(null);

                this.tabLayout.setViewPager(null);
                this.tabLayout.invalidate();

                if (this.fabAdd.isShown()) this.fabAdd.hide();

                this.tvNoPieceSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDialogEditPiece(int positionNiveau, int positionPiece) {
        // The dialog gets both positions and the piece name; its result returns through
        // onActivityResult.
        Piece piece = this.datasource.get(positionNiveau).getPieces().get(positionPiece);
        ContextMenuDialog dialog = ContextMenuDialog.newInstance(ItemType.PIECE, positionNiveau, positionPiece, piece.getDefinition().getDesignation());

        dialog.setTargetFragment(PiecesParPiecesFragment.this, ContextMenuDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "ContextMenuDialog");
    }

    /**
     * Called after a level is dragged. The level is taken out and reinserted at the target index,
     * then all levels are renumbered 1..n: moving index 0 to 2 in A, B, C gives B, C, A with
     * orders 1, 2, 3.
     */
    @Override
    public void moveNiveau(int idGridFrom, int idGridTo) {
        //Si l'on a pas changé le niveau de place, pas d'interet de maj la db
        if (idGridFrom == idGridTo)
            return;

        Niveau niveau = datasource.get(idGridFrom);
        this.datasource.remove(idGridFrom);
        this.datasource.add(idGridTo, niveau);

        int orderIncrement = 0;
        for (Niveau n : this.datasource) {
            orderIncrement++;
            n.getDefinition().setOrdre(orderIncrement);
            n.getDefinition().markToSave();
            // Each level is saved with saveToDB and the transaction is closed once after the loop,
            // unlike the per-item saveToDbAndEndSave used elsewhere.
            n.getDefinition().saveToDB();
        }
        DBHandler.getInstance(requireContext()).closeActiveTransaction();
        //maj de la liste interne dans l'adapter
        this.adapter.setDatasource(this.datasource);
    }

    /**
     * Called after a piece is dragged. It is removed from its source level and inserted at the
     * target index of the target level, which for the same level means the index in the list after
     * removal.
     */
    @Override
    public void movePiece(int positionNiveauFrom, int positionPieceFrom, int positionNiveauTo, int positionPieceTo) {
        //Si l'on a pas changé la piece de place, pas d'interet de maj la db
        if (positionNiveauFrom == positionNiveauTo && positionPieceFrom == positionPieceTo)
            return;


        Niveau niveauFrom = this.datasource.get(positionNiveauFrom);
        Niveau niveauTo = this.datasource.get(positionNiveauTo);
        Piece piece = this.datasource.get(positionNiveauFrom).getPieces().get(positionPieceFrom);

        //Pour l'ancien niveau on supprime dans la liste et on garde les pieces ordonnées
        niveauFrom.getPieces().remove(positionPieceFrom);
        // Same level: A, B, C moving 0 to 2 gives B, C, then B, C, A, and the renumbering below
        // covers it.
        niveauTo.getPieces().add(positionPieceTo, piece);
        int orderIncrement = 0;
        // Renumbers the source level 1..n; when both levels are the same list this also numbers
        // the moved piece.
        for (Piece p : niveauFrom.getPieces()) {
            orderIncrement++;
            p.getDefinition().setOrdre(orderIncrement);
            p.getDefinition().markToSave();
            p.getDefinition().saveToDbAndEndSave();
        }

        //Si ce n'était pas dans le mame niveau alors on fait la mise à jour du niveau ! (changement de niveau de la piece)
        if (positionNiveauFrom != positionNiveauTo) {
            //On met à jour dans la db le niveau de la piece drag & drop
            piece.setIdNiveau(niveauTo.getId());
            piece.markToSave();
            piece.saveToDbAndEndSave();
            //pour le nouveau niveau, on ordonne dans la liste et dans db
            orderIncrement = 0;
            for (Piece p : niveauTo.getPieces()) {
                orderIncrement++;
                p.getDefinition().setOrdre(orderIncrement);
                p.getDefinition().markToSave();
                p.getDefinition().saveToDbAndEndSave();
            }
        }

        //maj du titre si l'ID etait sélectionné
        if (piece.getId() == this.adapter.getSelectedPieceId()) {
            initTitle(positionNiveauTo, positionPieceTo);
        }

        //maj de la liste interne dans l'adapter
        this.adapter.setDatasource(this.datasource);
    }
}
