package com.quasaza.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.quasaza.community.Constant;
import com.quasaza.community.R;
import com.quasaza.community.utils.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the chosen images or video, followed by an add cell unless a video is chosen. The add
 * cell's item is an empty LocalMedia, so it has no compress path.
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {
    private final Context context;
    private final List<LocalMedia> list = new ArrayList<>();
    private int fileType = Constant.CHOOSE_NONE;
    private OnItemClickListener onItemClickListener;

    public PicAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The chosen media alone, without the add cell; removing from it removes from the grid.
     */
    public List<LocalMedia> getData() {
        return list;
    }

    public void setList(List<LocalMedia> medias, int fileType) {
        list.addAll(medias);
        this.fileType = fileType;
    }

    public void setNone() {
        list.clear();
        fileType = Constant.CHOOSE_NONE;
    }

    public LocalMedia getItem(int position) {
        return position < list.size() ? list.get(position) : new LocalMedia();
    }

    @Override
    public int getItemCount() {
        return list.size() + (fileType == Constant.CHOOSE_VIDEO ? 0 : 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic, parent, false));
        // Attached once per holder; the position is read at click time, so recycling needs no new listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < list.size()) {
            LocalMedia media = list.get(position);
            String shown = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
            GlideEngine.createGlideEngine().loadImage(context, shown, holder.picIv);
        } else {
            holder.picIv.setImageResource(R.drawable.ic_add);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picIv;

        public ViewHolder(View view) {
            super(view);
            picIv = view.findViewById(R.id.pic_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
