/*
 * Shows a list of photos as square, center-cropped cells loaded with Glide, and reports the list
 * index of a tapped cell to a listener. Each holder remembers the index it was last bound to, and
 * its click handler passes that index on. So the index counts photos only, not any ad cells that a
 * wrapping adapter puts between them.
 */
package com.telvano.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvano.model.Photo;

import java.util.List;

/**
 * Adapter of the photo cells. This adapter does not handle any ad-related functionality. See
 * {@link com.telvano.ads.RecyclerAdAdapter}.
 */
public class GridPhotoAdapter extends RecyclerView.Adapter<GridPhotoAdapter.PhotoViewHolder> {

    private final OnPhotoClickListener listener;
    private List<Photo> photos;

    public GridPhotoAdapter(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Only stores the list and notifies no observers, so the caller must notify the adapter for
     * the grid to change.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public boolean isEmpty() {
        // Also true before any list is set, since getItemCount counts a null list as 0.
        return getItemCount() == 0;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new SquareImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The height is WRAP_CONTENT because SquareImageView makes it equal to the width.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The position is the photo's index in the list, not the position in a wrapping adapter
        holder.photoIndex = position;
        // photos is non-null here, since a null list gives a count of 0 and nothing is bound.
        Glide.with(holder.itemView.getContext())
                .load(photos.get(position).photoUrl)
                .centerCrop()
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int photoIndex);
    }

    /**
     * Not static, so its click handler can reach the adapter's listener.
     */
    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private int photoIndex;

        PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoClick(photoIndex);
                }
            });
        }
    }

    private static final class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the height measure like the width: a
            // cell 120 px wide is 120 px tall.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
