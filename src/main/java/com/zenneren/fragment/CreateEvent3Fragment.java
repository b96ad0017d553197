/*
 * Third step of creating or editing an event: shows the event's media in a three-column grid that
 * ends with a blank "add" tile, lets the user add compressed images, view media and delete them,
 * then submits the whole event. The draft event (createEditEvents) and the edit flag
 * (isEditEvents) live on MainActivity and are shared with it; this fragment reads them but never
 * creates the event. On submit the grid's media replace the event's media list, every field
 * becomes a Request, and CallSimpleWebServiceTask posts them to the create or edit endpoint.
 * Success updates Realm and leads to the My Events list.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.ViewMediaActivity;
import com.zenneren.api.Request;
import com.zenneren.realm.Event;
import com.zenneren.realm.Media;
import com.zenneren.recycle.BaseRecyclerAdapter;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateEvent3Fragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    /**
     * Opens the image picker; its result only arrives because onActivityResult forwards to it.
     */
    private ImageSelectUtils imageSelectUtils;
    /**
     * The host activity cast once in initObjects; it holds the shared draft event and the edit
     * flag, and stays null until initObjects runs.
     */
    private MainActivity mainActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_event_3;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The title depends on the shared edit flag, so the same screen serves both creating and
        // editing.
        mainActivity.updateTitle(getString(mainActivity.isEditEvents ? R.string.edit_event : R.string.create_event));
        mainActivity.updateToolbarOptions(null);
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());
        imageSelectUtils = new ImageSelectUtils(mActivity);
        // The cast assumes the host is always MainActivity and would throw a ClassCastException
        // otherwise.
        mainActivity = (MainActivity) mActivity;
        recyclerView = (RecyclerView) findViewById(R.id.rvMedia);
        // Highlights the third page indicator to show which step of the flow is open.
        findViewById(R.id.tvPage3).setSelected(true);
        findViewById(R.id.fabDone).setOnClickListener(this);
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(lLayout);
        mediaAdapter = new MediaAdapter(new ArrayList<Media>());
        // The blank Media is the "add" tile: getItemViewType treats the last position as that
        // tile, so the list must always keep this entry at the end.
        mediaAdapter.add(new Media());
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    protected void startLoad() {
        // In create mode the grid from initObjects, holding only the "add" tile, is kept as it is.
        if (mainActivity.isEditEvents) {
            updateDetails();
        }
    }

    private void updateDetails() {
        if (mainActivity.createEditEvents != null) {
            // A new adapter replaces the one from initObjects so the event's existing media come
            // first and the "add" tile last; for example, two media give media at positions 0 and
            // 1 and the tile at 2.
            mediaAdapter = new MediaAdapter(new ArrayList<Media>());
            mediaAdapter.addList(mainActivity.createEditEvents.getMediaList());
            mediaAdapter.add(new Media());
            recyclerView.setAdapter(mediaAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabDone) {
            checkAndCreateEvent();
        }
    }

    private void checkAndCreateEvent() {
        // The adapter holds the event's media followed by the blank "add" tile: the event keeps
        // the media alone, once.
        List<Media> medias = new ArrayList<>(mediaAdapter.getItemList().subList(0, mediaAdapter.getItemCount() - 1));
        // Clearing and refilling the event's own list, rather than swapping in a new one, lets
        // deletions and additions made in the grid show on the shared event object.
        mainActivity.createEditEvents.getMediaList().clear();
        mainActivity.createEditEvents.getMediaList().addAll(medias);
        final Event event = mainActivity.createEditEvents;
        List<Request> mRequests = new ArrayList<>();
        mRequests.add(new Request("title", event.getTitle(), Request.TYPE.TEXT));
        mRequests.add(new Request("description", event.getDescription(), Request.TYPE.TEXT));
        mRequests.add(new Request("email", event.getEmail(), Request.TYPE.TEXT));
        mRequests.add(new Request("mobile", event.getPhone(), Request.TYPE.TEXT));
        mRequests.add(new Request("website", event.getTicketUrl(), Request.TYPE.TEXT));
        // The cover is uploaded as a file only when it is a local path; a server URL means it is
        // already stored, so the field is left out.
        if (!StringUtils.isServerUrl(event.getCoverImage())) {
            mRequests.add(new Request("cover_image", event.getCoverImage(), Request.TYPE.PATH));
        }
        // Numeric fields are turned into strings with "" + because every Request value is text.
        mRequests.add(new Request("cityID", "" + event.getCityId(), Request.TYPE.TEXT));
        mRequests.add(new Request("deLatitude", "" + event.getLatitude(), Request.TYPE.TEXT));
        mRequests.add(new Request("deLongitude", "" + event.getLongitude(), Request.TYPE.TEXT));
        mRequests.add(new Request("location", event.getLocation(), Request.TYPE.TEXT));
        mRequests.add(new Request("venue", event.getLocation(), Request.TYPE.TEXT));
        mRequests.add(new Request("category_id", "" + event.getCategoryId(), Request.TYPE.TEXT));
        mRequests.add(new Request("start_time", DateUtils.getServerDateNEWTime(event.getStartTime()), Request.TYPE.TEXT));
        mRequests.add(new Request("end_time", DateUtils.getServerDateNEWTime(event.getEndTime()), Request.TYPE.TEXT));
        if (mainActivity.isEditEvents) {
            // Only edits send event_id, so the edit endpoint knows which event to change.
            mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
        }
        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        // The loop stops one short of the list size to skip the "add" tile. In edit mode only
        // media not yet on the server are sent, and numbering counts only sent files starting at
        // 1: items [server, local, local, tile] give images[1] and images[2].
        if (event.hasMedias()) {
            int countImage = 0;
            for (int i = 0; i < (mediaAdapter.getItemList().size() - 1); i++) {
                if (mainActivity.isEditEvents) {
                    if (!mediaAdapter.getItemList().get(i).isServerMedia()) {
                        countImage++;
                        mRequests.add(new Request("images[" + countImage + "]", mediaAdapter.getItemList().get(i).getFilePath(), Request.TYPE.PATH));
                    }
                } else {
                    countImage++;
                    mRequests.add(new Request("images[" + countImage + "]", mediaAdapter.getItemList().get(i).getFilePath(), Request.TYPE.PATH));
                }
            }
        }

        KeyboardUtils.hideKeyboard(mainActivity);
        final String method;
        if (mainActivity.isEditEvents) {
            method = "event/edit";
        } else {
            method = "event/create";
        }
        // The dialog opened here is closed in both onSuccess and onError.
        mainActivity.progressUtils.showProgressDialog(getString(mainActivity.isEditEvents ? R.string.pd_wait : R.string.pd_create_event));
        new CallSimpleWebServiceTask(getContext(), method, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                mainActivity.progressUtils.dismissProgressDialog();
                AlertUtils.showSuccessToast(getContext(), data);
                boolean needToUpdate;
                // A new event raises the user's stored event count, and the write is wrapped in a
                // Realm transaction as Realm requires.
                if (!mainActivity.isEditEvents) {
                    realm.beginTransaction();
                    loginUser.setMyEventCount(loginUser.getMyEventCount() + 1);
                    realm.commitTransaction();
                    FragmentUtils fragmentUtils = mainActivity.getFragmentUtils();
                    // If My Events is already the current base fragment, the stack is popped back
                    // to it and the broadcast below tells it to refresh; otherwise a new My Events
                    // fragment is pushed and no broadcast is sent.
                    if (fragmentUtils.getCurrentBaseFragment() instanceof MyEventListFragment) {
                        needToUpdate = true; // My Events list is already open, so refresh it
                        fragmentUtils.popToBaseFragments();
                    } else {
                        needToUpdate = false;
                        fragmentUtils.pushToBaseFragments(new MyEventListFragment(), false); // My Events list is not open, so open it
                    }
                } else {
                    needToUpdate = false;
                    realm.beginTransaction();
                    // After an edit the changed event is saved into Realm, replacing the stored
                    // copy with the same primary key, and needToUpdate stays false, so no
                    // broadcast is sent.
                    realm.copyToRealmOrUpdate(event);
                    realm.commitTransaction();
                    FragmentUtils fragmentUtils = mainActivity.getFragmentUtils();
                    fragmentUtils.pushToBaseFragments(new MyEventListFragment(), false);
                }
                if (needToUpdate) { // Broadcast that the event details changed
                    // The broadcast carries the kind of object and the event id as a string, so
                    // receivers can tell which record changed.
                    Intent intent = new Intent("com.sampleproject.UPDATE_ACTION");
                    intent.putExtra("update_key", BundleKey.OBJECT_EVENT);
                    intent.putExtra("primary_key", String.valueOf(event.getId()));
                    mActivity.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                mainActivity.progressUtils.dismissProgressDialog();
                // A generic error text is shown when the server returns an empty message.
                AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the picker deliver a camera or gallery result to the listener set in
        // DefaultMediaViewHolder.
        if (imageSelectUtils != null)
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
    }

    private class MediaAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, Media> {

        public MediaAdapter(List<Media> list) {
            super(list);
        }

        // 1: trailing "add media" item, 2: media item
        @Override
        public int getItemViewType(int position) {
            // The last position is always the "add" tile: with three items, position 2 gives type
            // 1 and positions 0 and 1 give type 2.
            return position == list.size() - 1 ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media_default, parent, false);
                holder = new DefaultMediaViewHolder(view);
            } else {
                ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_media, parent, false);
                holder = new MediaViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The "add" tile holder shows fixed content, so only media holders are bound.
            if (holder instanceof MediaViewHolder)
                ((MediaViewHolder) holder).bindView(getItem(position));
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv, ivDelete, ivPlay;

        public MediaViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
            itemView.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        public void bindView(Media media) {
            String image;
            // Videos show their thumbnail with a play overlay; images show the file itself.
            if (media.isVideo()) {
                image = media.getThumb();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                ivPlay.setVisibility(View.GONE);
                image = media.getFilePath();
            }
            if (StringUtils.isServerUrl(image)) {
                DisplayImageUtils.displayPhoto(iv, image);
            } else if (image != null) {
                DisplayImageUtils.displayPhoto(iv, "file://" + image);
            } else {
                iv.setImageResource(R.drawable.default_img);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is captured now because the delete callback runs later, after the
            // dialog and the network call.
            final int position = getAdapterPosition();
            if (v == ivDelete) {
                final Media media = mediaAdapter.getItem(position);
                // Media already on the server need confirmation and an event/remove_media call
                // before they leave the list; local media are simply dropped from the adapter.
                if (media.isServerMedia()) {
                    AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm),
                            getString(R.string.confirm_delete_business),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    List<Request> mRequests = new ArrayList<>();
                                    mRequests.add(new Request("media_id", "" + media.getId(), Request.TYPE.TEXT));
                                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                                    new CallSimpleWebServiceTask(mActivity, "event/remove_media", mRequests, new OnResponseListener() {
                                        @Override
                                        public void onSuccess(String data) {
                                            mActivity.progressUtils.dismissProgressDialog();
                                            AlertUtils.showSuccessToast(mActivity, data);
                                            // The removal from the shared event runs inside a
                                            // Realm write transaction, together with the adapter
                                            // update.
                                            realm.beginTransaction();
                                            mediaAdapter.getItemList().remove(position);
                                            mainActivity.createEditEvents.removeMedia(media);
                                            mediaAdapter.remove(media);
                                            mediaAdapter.notifyDataSetChanged();
                                            realm.commitTransaction();
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            mActivity.progressUtils.dismissProgressDialog();
                                            AlertUtils.showErrorToast(mActivity, (StringUtils.isEmpty(message) ?
                                                    getString(R.string.e_unknown) : message));
                                        }
                                    }).execute();
                                }
                            });
                } else {
                    mediaAdapter.remove(media);
                    mediaAdapter.notifyDataSetChanged();
                }
            } else {
                // Tapping a media item opens the viewer with copies of every item except the "add"
                // tile, passed through a static setter, and starts at the tapped position.
                List<Media> mediaList = new ArrayList<>();
                for (int i = 0; i < (mediaAdapter.getItemList().size() - 1); i++) {
                    mediaList.add(new Media(mediaAdapter.getItemList().get(i)));
                }
                ViewMediaActivity.setMediaList(mediaList);
                Intent intent = new Intent(getContext(), ViewMediaActivity.class);
                intent.putExtra("pos_key", getAdapterPosition());
                mActivity.startActivity(intent);
                // Passing 0 for both animations makes the viewer open without a transition.
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }

    public class DefaultMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public DefaultMediaViewHolder(View itemView) {
            super(itemView);
            // Only the image inside the tile listens for taps, not the whole item view.
            itemView.findViewById(R.id.iv).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(mActivity);
            imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                @Override
                public void onSelect(Bitmap bitmap, byte[] bytes, String filePath) {
                    try {
                        File actualImage = new File(filePath);
                        // The chosen image is shrunk to at most 640x480 and written as PNG at
                        // quality 70 into the public Pictures directory before it is added.
                        File compressedImage = new Compressor(getActivity())
                                .setMaxWidth(640)
                                .setMaxHeight(480)
                                .setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.PNG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .compressToFile(actualImage);
                        Media media = new Media();
                        // A time-based id marks the new item; it is not a server id, and the new
                        // item is added at position 0 so the "add" tile stays last.
                        media.setId(System.currentTimeMillis());
                        media.setType("i");
                        media.setFilePath(compressedImage.getPath());
                        mediaAdapter.add(media, 0);
                        mediaAdapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        // If compression fails, the original file is added instead, so the user's
                        // choice is not lost.
                        e.printStackTrace();
                        Media media = new Media();
                        media.setId(System.currentTimeMillis());
                        media.setType("i");
                        media.setFilePath(filePath);
                        mediaAdapter.add(media, 0);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError() {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                }
            });
        }
    }
}
