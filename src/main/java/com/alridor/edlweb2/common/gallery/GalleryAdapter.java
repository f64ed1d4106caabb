/*
 * Shows a grid of photos in a RecyclerView, one cell per photo with the image, a caption, an info
 * button and a lock button. The hosting DialogFragment is also the listener. The constructor casts
 * it to GalleryAdapterCallback, and each click, long click, info tap or lock tap is passed to it
 * as an EventType plus the row's adapter position. The three icon drawables are loaded once in the
 * constructor and shared by every bound row. Only the lock icon changes per photo, chosen from its
 * fixed flag.
 */
package com.alridor.edlweb2.common.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.edl.common.Photo;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    ///Callback///
    private GalleryAdapterCallback callback;

    /**
     * Single entry point for all row events; the receiver tells them apart by EventType and finds
     * the photo by position in its own list.
     */
    public interface GalleryAdapterCallback{
        void callback(EventType eventType, int position);
    }
    public enum EventType{CLICK, LONGCLICK, INFO, LOCK};


    ///Datasource///
    private List<Photo> datasource;
    /**
     * Replaces the list reference only; getItemCount and onBindViewHolder both read this field, so
     * later calls see the new list.
     */
    public void setDatasource(List<Photo> datasource){
        this.datasource = datasource;
    }

    ///Properties///
    private Drawable infoDrawable,lockDrawable,unlockDrawable;


    ///Constructor///
    public GalleryAdapter(DialogFragment galleryDialog, List<Photo> photos){
        // A fragment that doesn't implement the callback fails here at construction rather than on
        // the first tap, and the rethrown exception carries a clearer message.
        try{
            this.callback = (GalleryAdapterCallback) galleryDialog;
        }catch (ClassCastException e){
            throw new ClassCastException("Fragment must implement GalleryAdapterCallback");
        }

        this.datasource = photos;

        // requireContext throws IllegalStateException if the fragment is not attached yet, so the
        // adapter must be built once the dialog has a context.
        Context context = galleryDialog.requireContext();

        this.infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_info_white_24dp);
        this.lockDrawable = ContextCompat.getDrawable(context,R.drawable.ic_lock_white_24dp);
        this.unlockDrawable = ContextCompat.getDrawable(context, R.drawable.ic_lock_open_white_24dp);

        this.infoDrawable = DrawableCompat.wrap(this.infoDrawable);
        this.lockDrawable = DrawableCompat.wrap(this.lockDrawable);
        this.unlockDrawable = DrawableCompat.wrap(this.unlockDrawable);
    }









    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_photo, parent, false);
        // Every holder gets the same callback and wires its listeners once here, not on each bind.
        return new GalleryViewHolder(v, callback);
    }


    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {

        Photo photo = this.datasource.get(position);

        //Use correct icon for Lock
        Drawable bLockDrawable = (photo.isFixe()) ? this.lockDrawable : this.unlockDrawable;

        // Fixed photos get the closed lock, all others the open one.
        holder.bindData(photo,this.infoDrawable,bLockDrawable);

    }


    @Override
    public int getItemCount() {
        return this.datasource.size();
    }


    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        //Declare UI
        private final FrameLayout container;
        private final ImageView imgPhoto;
        private final ImageButton btnInfo;
        private final ImageButton btnLock;
        private final TextView tvInitule;

        public GalleryViewHolder(@NonNull View itemView, GalleryAdapterCallback callback) {
            super(itemView);

            //Initialize UI
            container = itemView.findViewById(R.id.container);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            btnInfo = itemView.findViewById(R.id.btnInfo);
            btnLock = itemView.findViewById(R.id.btnLock);
            tvInitule = itemView.findViewById(R.id.tvIntitule);


            //Initialize listeners
            container.setOnClickListener(view -> callback.callback(EventType.CLICK, getAdapterPosition()));

            // Returning true consumes the long press, so the container's click listener does not
            // fire as well.
            container.setOnLongClickListener(view -> {
                callback.callback(EventType.LONGCLICK, getAdapterPosition());
                return true;
            });

            // The position is read when the tap happens, so it follows the current item order;
            // RecyclerView returns NO_POSITION (-1) while an item is being removed or before
            // layout.
            btnInfo.setOnClickListener(view -> callback.callback(EventType.INFO, getAdapterPosition()));

            btnLock.setOnClickListener(view -> callback.callback(EventType.LOCK, getAdapterPosition()));
        }




        public void bindData(Photo photo, Drawable infoDrawable, Drawable lockDrawable) {

            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.centerCrop();

            // Glide ties the request to imgPhoto, so a recycled holder's earlier load is replaced
            // by this one; centerCrop fills the cell and trims the overflow.
            Glide.with(itemView.getContext()).applyDefaultRequestOptions(requestOptions).load(photo.getData()).into(imgPhoto);

            btnInfo.setImageDrawable(infoDrawable);

            btnLock.setImageDrawable(lockDrawable);

            tvInitule.setText(photo.getIntitule());
        }
    }
}
