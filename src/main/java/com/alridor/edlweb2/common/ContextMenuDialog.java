/*
 * Builds the long-press action menu for a list row and hands the tapped action back to a fragment.
 * The factory methods store the item type, positions, title and fixed flag in the arguments
 * Bundle. onCreateDialog reads them back and builds the action list with menuItems. On a tap it
 * packs the positions, the type and the chosen event into an Intent and passes it straight to the
 * target fragment, so the caller has to set a target fragment before showing the dialog.
 */
package com.alridor.edlweb2.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions on a long-pressed row: a level, a room, a photo or an element. The chosen action goes
 * to the target fragment's onActivityResult under request 104, with "itemPos", "groupPos" (rooms),
 * "itemType" and "eventType".
 */
public class ContextMenuDialog extends DialogFragment {

    /**
     * The target fragment uses this code to tell this dialog's result apart from those of its
     * other dialogs.
     */
    public static final int REQUESTCODE = 104;
    /**
     * The item type, item position and group position keys name both the argument entries and the
     * extras of the result Intent, so renaming one changes what the receiving fragment must read.
     */
    private static final String ARG_ITEM_TYPE = "itemType";
    private static final String ARG_ITEM_POS = "itemPos";
    private static final String ARG_GROUP_POS = "groupPos";
    private static final String ARG_NAME = "name";
    /**
     * Only the photo factory puts this entry. For other types getBoolean reads it as false.
     */
    private static final String ARG_IS_FIXE = "isFixe";

    /** One action: its icon and its label (resource ids) and the event it sends. */
    public static class MenuItem {
        private final int iconResId;
        private final int nameResId;
        /**
         * The click handler reads this field directly, since the outer class can reach a nested
         * class's private members; it has no getter.
         */
        private final EventType eventType;

        MenuItem(int iconResId, int nameResId, EventType eventType) {
            this.iconResId = iconResId;
            this.nameResId = nameResId;
            this.eventType = eventType;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getNameResId() {
            return nameResId;
        }
    }

    /**
     * Leaves groupPos at -1, which is what the result carries for anything that is not a room.
     */
    public static ContextMenuDialog newInstance(ItemType itemType, int itemPos, String name) {
        return newInstance(itemType, -1, itemPos, name);
    }

    /** For a room: groupPos is the position of its level. */
    public static ContextMenuDialog newInstance(ItemType itemType, int groupPos, int itemPos, String name) {
        ContextMenuDialog dialog = new ContextMenuDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM_TYPE, itemType);
        args.putInt(ARG_GROUP_POS, groupPos);
        args.putInt(ARG_ITEM_POS, itemPos);
        args.putString(ARG_NAME, name);
        dialog.setArguments(args);
        return dialog;
    }

    /** For a photo, which may be fixed. */
    public static ContextMenuDialog newInstance(ItemType itemType, int itemPos, boolean isFixe) {
        // Casting null to String picks the (ItemType, int, String) overload instead of this one,
        // so the dialog has no title. The fixed flag is then added to the Bundle that call
        // created.
        ContextMenuDialog dialog = newInstance(itemType, itemPos, (String) null);
        dialog.getArguments().putBoolean(ARG_IS_FIXE, isFixe);
        return dialog;
    }

    /**
     * A level gets Add, Rename and Delete, and a room gets Photos, Rename and Delete. A photo
     * returns early with Edit title, the lock toggle and Delete, and never gets Rename. Any other
     * type gets only Rename and Delete.
     */
    private List<MenuItem> menuItems(ItemType itemType, boolean isFixe) {
        List<MenuItem> items = new ArrayList<>();
        switch (itemType) {
            case NIVEAU:
                items.add(new MenuItem(R.drawable.ic_add_grey600_24dp, R.string.menu_add_piece, EventType.ADD));
                break;
            case PIECE:
                items.add(new MenuItem(R.drawable.ic_photo_grey600_24dp, R.string.menu_photos, EventType.PHOTO));
                break;
            case PHOTO:
                items.add(new MenuItem(R.drawable.ic_edit_grey600_24dp, R.string.menu_edit_intitule, EventType.EDIT_INTITULE));
                // A photo that is already fixed offers unlocking, and any other photo offers
                // locking.
                items.add(isFixe
                        ? new MenuItem(R.drawable.ic_lock_open_grey600_24dp, R.string.menu_unset_fixe, EventType.UNSET_FIXE)
                        : new MenuItem(R.drawable.ic_lock_grey600_24dp, R.string.menu_set_fixe, EventType.SET_FIXE));
                items.add(new MenuItem(R.drawable.ic_delete_grey600_24dp, R.string.menu_delete, EventType.DELETE));
                return items;
            default:
                break;
        }
        items.add(new MenuItem(R.drawable.ic_edit_grey600_24dp, R.string.menu_rename, EventType.RENAME));
        items.add(new MenuItem(R.drawable.ic_delete_grey600_24dp, R.string.menu_delete, EventType.DELETE));
        return items;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ItemType itemType = (ItemType) args.getSerializable(ARG_ITEM_TYPE);
        List<MenuItem> items = menuItems(itemType, args.getBoolean(ARG_IS_FIXE));

        return new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(args.getString(ARG_NAME))
                .setAdapter(new ItemMenuLVAdapter(items), (dialog, position) -> {
                    Intent data = new Intent();
                    data.putExtra(ARG_ITEM_POS, args.getInt(ARG_ITEM_POS));
                    data.putExtra(ARG_GROUP_POS, args.getInt(ARG_GROUP_POS));
                    data.putExtra(ARG_ITEM_TYPE, itemType);
                    data.putExtra("eventType", items.get(position).eventType);
                    // This calls onActivityResult directly rather than going through the
                    // framework, so the result arrives while the dialog is still being dismissed.
                    getTargetFragment().onActivityResult(REQUESTCODE, Activity.RESULT_OK, data);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
