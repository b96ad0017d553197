package com.zenneren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenneren.R;
import com.zenneren.activity.ViewMediaActivity;
import com.zenneren.realm.Media;
import com.zenneren.recycle.BaseRecyclerAdapter;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a business's or event's media on its details screen. A video shows its thumbnail
 * with the play icon. A tap opens ViewMediaActivity on the tapped item; nothing can be deleted
 * here.
 */
public class MediasAdapter extends BaseRecyclerAdapter<MediasAdapter.ViewHolder, Media> {
    private Activity activity;

    public MediasAdapter(Activity activity, List<Media> list) {
        super(list);
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Media media = getItem(position);
        showThumbnail(holder.iv, holder.ivPlay, media.isVideo() ? media.getThumb() : media.getFilePath(), media.isVideo());
    }

    /**
     * Server URLs load as they are, a path on this device as a file, and no image at all shows
     * the placeholder.
     */
    static void showThumbnail(ImageView iv, ImageView ivPlay, String image, boolean isVideo) {
        ivPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (StringUtils.isServerUrl(image)) {
            DisplayImageUtils.displayPhoto(iv, image);
        } else if (!StringUtils.isEmpty(image)) {
            DisplayImageUtils.displayPhoto(iv, "file://" + image);
        } else {
            iv.setImageResource(R.drawable.default_img);
        }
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
            // The viewer gets unmanaged copies through its static setter, as the create screens do.
            List<Media> mediaList = new ArrayList<>();
            for (Media media : getItemList()) {
                mediaList.add(new Media(media));
            }
            ViewMediaActivity.setMediaList(mediaList);
            Intent intent = new Intent(activity, ViewMediaActivity.class);
            intent.putExtra("pos_key", getAdapterPosition());
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
}
