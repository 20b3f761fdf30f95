/*
 * Backs an image-picking grid. Each ImageItemBean with a url is loaded through Glide and shows a
 * delete badge, and one without a url is drawn as the add tile. Taps go to the OnEventListener,
 * which must be set before any item is tapped.
 */
package com.belvetec.ang.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.belvetec.ang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的网格：有 url 的是图片，没有 url 的是添加按钮
 */
public class ChooseImageAdapter extends RecyclerView.Adapter<ChooseImageAdapter.ViewHolder> {

    /**
     * setList swaps in the caller's list without notifying, so the caller has to call a notify
     * method afterwards. Later changes to that list show up on the next bind.
     */
    private List<ImageItemBean> list = new ArrayList<>();
    private OnEventListener onEventListener;

    public void setList(List<ImageItemBean> list) {
        this.list = list;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = list.get(position).getUrl();
        if (StringUtils.isEmpty(url)) {
            // Clearing Glide first cancels any load a recycled holder still has, which would
            // otherwise replace the add icon when it finished.
            Glide.with(holder.ivImg).clear(holder.ivImg);
            holder.ivImg.setImageResource(R.drawable.ic_add);
            holder.ivDelete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onEventListener.onAdd());
            return;
        }
        Glide.with(holder.ivImg).load(url).into(holder.ivImg);
        holder.ivDelete.setVisibility(View.VISIBLE);
        holder.ivDelete.setOnClickListener(v -> onEventListener.onDelete(url));
        // Preview gets the urls of filled slots only, plus the adapter position of the tapped
        // item. The two line up only while no empty slot comes before it: tapping b in [a, b, add]
        // gives 1 and [a, b].
        holder.itemView.setOnClickListener(v -> {
            ArrayList<String> urls = new ArrayList<>();
            for (ImageItemBean bean : list) {
                if (!StringUtils.isEmpty(bean.getUrl())) {
                    urls.add(bean.getUrl());
                }
            }
            onEventListener.onPreviewImg(holder.getAdapterPosition(), urls);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivImg;
        final ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public static class ImageItemBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public interface OnEventListener {

        void onDelete(String url);

        void onAdd();

        void onPreviewImg(int position, ArrayList<String> list);
    }
}
