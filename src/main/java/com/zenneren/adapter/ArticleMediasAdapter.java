/*
 * Shows an article's Medias items as thumbnails in a RecyclerView and opens the full-screen viewer
 * when one is tapped. Binding reuses MediasAdapter.showThumbnail, passing a video's thumbnail or
 * an image's file path, and the layout's delete button is hidden because nothing can be removed
 * here.
 */
package com.zenneren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenneren.R;
import com.zenneren.activity.ViewArticleMediaActivity;
import com.zenneren.realm.Medias;
import com.zenneren.recycle.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of an article's media, as MediasAdapter shows a business's. A tap opens
 * ViewArticleMediaActivity on the tapped item.
 */
public class ArticleMediasAdapter extends BaseRecyclerAdapter<ArticleMediasAdapter.ViewHolder, Medias> {
    /**
     * Used to start the viewer and to set its transition, so it must be a live activity when an
     * item is tapped.
     */
    private Activity activity;

    public ArticleMediasAdapter(Activity activity, List<Medias> list) {
        super(list);
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Medias medias = getItem(position);
        MediasAdapter.showThumbnail(holder.iv, holder.ivPlay, medias.isVideo() ? medias.getThumb() : medias.getFilePath(), medias.isVideo());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv, ivPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
            itemView.findViewById(R.id.ivDelete).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every item is copied, not only the tapped one, so the viewer can page through the
            // whole list; the copies reach it through its static setter before the intent starts.
            List<Medias> mediaList = new ArrayList<>();
            for (Medias medias : getItemList()) {
                mediaList.add(new Medias(medias));
            }
            ViewArticleMediaActivity.setMediaList(mediaList);
            Intent intent = new Intent(activity, ViewArticleMediaActivity.class);
            // pos_key tells the viewer which page to open on; getAdapterPosition is the tapped
            // row's index in the same list that was just copied.
            intent.putExtra("pos_key", getAdapterPosition());
            activity.startActivity(intent);
            // Zero animation resources turn off the window transition, so the viewer appears at
            // once.
            activity.overridePendingTransition(0, 0);
        }
    }
}
