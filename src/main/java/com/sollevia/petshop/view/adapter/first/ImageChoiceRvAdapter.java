/*
 * Shows picked LocalMedia entries as a capped list of thumbnails, where an entry with a blank
 * compress path is drawn as an add icon instead of an image. onBindViewHolder loads each thumbnail
 * with Glide, decides whether the remove button shows, and wires both clicks to the optional
 * listeners. The adapter never edits mList: it hands positions, and on item clicks the list
 * itself, to the caller, which must change the list and notify the adapter.
 */
package com.sollevia.petshop.view.adapter.first;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.custom.RoundImageView;

import java.util.ArrayList;

public class ImageChoiceRvAdapter extends RecyclerView.Adapter<ImageChoiceRvAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor, so changes the caller makes to that list are what
     * later binds read.
     */
    private ArrayList<LocalMedia> mList;
    /**
     * Upper bound on the rows shown; getItemCount never reports more than this.
     */
    private int size = 9;

    public ImageChoiceRvAdapter(ArrayList<LocalMedia> list) {
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_image_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (!ComMethod.isBlank( mList.get(holder.getAdapterPosition()).getCompressPath())){
            GlideApp.with(holder.itemView.getContext())
                    .load(mList.get(holder.getAdapterPosition()).getCompressPath())
                    .into(holder.mImageView);
        }else {
            holder.mImageView.setImageResource(R.mipmap.icon_image_add);
        }

        // the last item is the "add" placeholder while the limit is not reached, so it has no remove button
        if (holder.getAdapterPosition() == getItemCount() - 1 && mList.size() <= size) {
            // Example: with size 9 and four entries the count is 4, so position 3 hides its remove
            // button.
            holder.mImageRemove.setVisibility(View.GONE);
        } else {
            holder.mImageRemove.setVisibility(View.VISIBLE);
        }

        holder.mImageView.setOnClickListener(view -> {
            // Only entries with a blank compress path react, so tapping a real thumbnail does
            // nothing.
            if (mOnItemClickListener != null && ComMethod.isBlank( mList.get(holder.getAdapterPosition()).getCompressPath())) {
                mOnItemClickListener.onItemClickListener(holder.getAdapterPosition(), mList);
            }
        });

        holder.mImageRemove.setOnClickListener(view -> {
            if (mOnRemoveClickListener != null) {
                // Reports only the position; removing the entry is left to the listener.
                mOnRemoveClickListener.onRemoveClickListener(holder.getAdapterPosition());
            }
        });

    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        // Rebinds every row because both the row count and the remove-button rule read size.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Entries beyond the cap are not shown: 12 entries with size 9 give 9 rows.
        return Math.min(mList.size(), size);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        RoundImageView mImageView;

        ImageView mImageRemove;

        ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
            mImageRemove = view.findViewById(R.id.image_remove);
        }
    }


    public interface OnItemClickListener {
        void onItemClickListener(int position, ArrayList<LocalMedia> list);
    }

    public interface OnRemoveClickListener {
        void onRemoveClickListener(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    private OnRemoveClickListener mOnRemoveClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener onRemoveClickListener) {
        mOnRemoveClickListener = onRemoveClickListener;
    }
}
