/*
 * Binds a list of door records to rows that show the unit, the village and building, and the city
 * and area, each row with two action buttons. The adapter itself is the click listener for both
 * buttons in every row. onBindViewHolder stores the row position in each button's tag, and onClick
 * reads it back and passes it to the registered OnRecyclerViewItemClickListener.
 */
package com.quasaza.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasaza.community.R;
import com.quasaza.community.bean.DoorBean;

import java.util.List;

public class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so its current size and items are what the adapter
     * shows.
     */
    private List<DoorBean.DataBean> mDatas;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public DoorAdapter(Context mContext, List<DoorBean.DataBean> mDatas) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Ids other than the two buttons are ignored, and nothing
        // happens while no listener is set.
        switch (v.getId()) {
            case R.id.openByQcTv:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onOpenByQcClick(v, (Integer) v.getTag());
                }
                break;
            case R.id.openByDisTv:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onOpenByDisClick(v, (Integer) v.getTag());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_door, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.doorNameTv = view.findViewById(R.id.doorNameTv);
        vh.buildingTv = view.findViewById(R.id.buildingTv);
        vh.areaTv = view.findViewById(R.id.areaTv);
        vh.openByQcTv = view.findViewById(R.id.openByQcTv);
        vh.openByDisTv = view.findViewById(R.id.openByDisTv);
        vh.isLinkIv = view.findViewById(R.id.isLinkIv);
        vh.container = view.findViewById(R.id.container);
        // Listeners are attached once per created holder; the position they report comes from the
        // tag, not from here.
        vh.openByQcTv.setOnClickListener(this);
        vh.openByDisTv.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Tags are rewritten on every bind, so a recycled row reports its current position rather
        // than the one it was created for.
        holder.openByQcTv.setTag(position);
        holder.openByDisTv.setTag(position);
        DoorBean.DataBean bean = mDatas.get(position);
        holder.doorNameTv.setText(bean.getUnit());
        // Village and building are separated by two spaces, while city and area are joined
        // directly.
        holder.buildingTv.setText(bean.getVillage() + "  " + bean.getBuilding());
        holder.areaTv.setText(bean.getCity() + bean.getArea());
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView doorNameTv, buildingTv, areaTv, openByQcTv, openByDisTv;
        ImageView isLinkIv;
        View container;

        public ViewHolder(View view) {
            super(view);
        }
    }


    /**
     * onOpenByQcClick fires for openByQcTv and onOpenByDisClick for openByDisTv.
     */
    public interface OnRecyclerViewItemClickListener {
        void onOpenByQcClick(View view, int position);

        void onOpenByDisClick(View view, int position);
    }
}
