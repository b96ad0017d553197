/*
 * Third page of the business create/edit flow inside MainActivity. It collects images and videos
 * in a three-column grid, then sends the business held in mainActivity.createEditBusiness to the
 * server as a list of Request entries. Gallery images are compressed before being added, and
 * videos are accepted only under a size limit. On submit, the adapter's items are copied into the
 * business, its fields and local media paths become requests, and a web service task creates or
 * edits the business, then updates Realm and moves to MyBusinessListFragment. onActivityResult
 * must forward picker results to the selection helpers so their callbacks can fire.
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
import com.zenneren.realm.Business;
import com.zenneren.realm.Media;
import com.zenneren.recycle.BaseRecyclerAdapter;
import com.zenneren.recycle.HorizontalSpaceItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.VideoSelectUtils;
import com.zenneren.utils.BundleKey;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateBusiness3Fragment extends BaseFragment {

    /**
     * Picker helpers created in initObjects; they stay null until then, which is why
     * onActivityResult checks them before forwarding.
     */
    private ImageSelectUtils imageSelectUtils;
    private VideoSelectUtils videoSelectUtils;

    private MainActivity mainActivity;
    private RecyclerView listRecycleMedias;
    private MediaAdapter adapterMedias;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_business_3;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // Title depends on mainActivity.isEditBusiness; passing null clears any toolbar options
        // left by the previous page.
        mainActivity.updateTitle(getString(mainActivity.isEditBusiness ? R.string.edit_business : R.string.create_business));
        mainActivity.updateToolbarOptions(null);
    }

    @Override
    protected void initObjects() {
        // mainActivity is assigned here from mActivity, and startLoad, updateToolbar and the click
        // handlers all dereference it.
        setupUI(getContentView());
        mainActivity = (MainActivity) mActivity;
        imageSelectUtils = new ImageSelectUtils(mActivity);
        videoSelectUtils = new VideoSelectUtils(mActivity);
        // Marks the third step indicator as the current page.
        findViewById(R.id.tvPage3).setSelected(true);

        findViewById(R.id.fabDone).setOnClickListener(this);
        findViewById(R.id.iv_gallery).setOnClickListener(this);
        findViewById(R.id.iv_video).setOnClickListener(this);


        // layout manager
        listRecycleMedias = (RecyclerView) findViewById(R.id.rvMedia);
        final GridLayoutManager lLayout;
        // Three columns per row, with a 10dp horizontal gap added by the item decoration below.
        lLayout = new GridLayoutManager(getActivity(), 3);

        listRecycleMedias.setLayoutManager(lLayout);
        listRecycleMedias.addItemDecoration(new HorizontalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        // The adapter starts on an empty list, so create mode begins with no media; edit mode
        // swaps in the business's list in updateDetails.
        adapterMedias = new MediaAdapter(new ArrayList<Media>());
        listRecycleMedias.setAdapter(adapterMedias);
    }

    @Override
    protected void startLoad() {
        // Only edit mode preloads existing media.
        if (mainActivity.isEditBusiness) updateDetails();
    }

    private void updateDetails() {
        if (mainActivity.createEditBusiness != null) {
                // checkAndCreateBusiness compares the adapter's list to this same business list by
                // reference to decide whether copying is needed.
                adapterMedias.updateList(mainActivity.createEditBusiness.getMediaList());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDone:
                checkAndCreateBusiness();
                break;

            case R.id.iv_gallery:
                KeyboardUtils.hideKeyboard(mActivity);
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap splitImage, byte[] splitImageBytes, String path) {
                        try {
                            File compressedImage = new Compressor(getActivity())
                                    .setMaxWidth(640)
                                    .setMaxHeight(480)
                                    .setQuality(70)
                                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                    .compressToFile(new File(path));
                            Media media = new Media();
                            // The id is the current time in milliseconds, giving each newly picked
                            // item its own value unless two are added within the same millisecond.
                            media.setId(System.currentTimeMillis());
                            // "i" marks an image; at submit time any type other than "i" is sent
                            // as a video.
                            media.setType("i");
                            media.setFilePath(compressedImage.getPath());
                            adapterMedias.add(media);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Media media = new Media();
                            media.setId(System.currentTimeMillis());
                            media.setType("i");
                            media.setFilePath(path);
                            adapterMedias.add(media);
                        }
                    }

                    @Override
                    public void onError() {
                        // Picker failures only show a generic error toast; the list is left
                        // unchanged.
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                    }
                });
                break;
            case R.id.iv_video:
                KeyboardUtils.hideKeyboard(mActivity);
                videoSelectUtils.selectVideo(new VideoSelectUtils.OnVideoSelectListener() {
                    @Override
                    public void onSelect(String filePath, Bitmap thumb, String thumbPath) {


                        LogM.e("OnSelect: " + filePath);
                        // Size is taken in whole kilobytes by integer division, so 5,119,999 bytes
                        // gives 4999 and is accepted, while 5,120,000 bytes gives exactly 5000 and
                        // is rejected.
                        if (new File(filePath).length() / 1024 < 5000) {
                            Media media = new Media();
                            media.setId(System.currentTimeMillis());
                            media.setType("v");
                            // The thumbnail path is kept so bindView can show a preview for the
                            // video.
                            media.setThumb(thumbPath);
                            media.setFilePath(filePath);
                            adapterMedias.add(media);
                        } else {
                            // Oversized videos are not added; the user only sees a file-size
                            // toast.
                            AlertUtils.showErrorToast(getActivity(), getString(R.string.e_file_size));
                        }

                    }

                    @Override
                    public void onError() {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                    }
                });

                break;
        }
    }


    // region Create Business
    private void checkAndCreateBusiness() {
        final Business business;
        // The business's media list is made to hold the adapter's items once. In edit mode the
        // adapter shows that very list (updateDetails), so it already holds them.
        if (adapterMedias.getItemList() != mainActivity.createEditBusiness.getMediaList()) {
            mainActivity.createEditBusiness.getMediaList().clear();
            mainActivity.createEditBusiness.getMediaList().addAll(adapterMedias.getItemList());
        }

        // business is the shared createEditBusiness object itself, so anything changed on it is
        // visible to the earlier pages and to Realm writes later.
        business = mainActivity.createEditBusiness;
        // Creating request
        List<Request> mRequests = new ArrayList<>();
        mRequests.add(new Request("name", business.getTitle(), Request.TYPE.TEXT));
        mRequests.add(new Request("description", business.getDescription(), Request.TYPE.TEXT));
        mRequests.add(new Request("email", business.getEmail(), Request.TYPE.TEXT));
        // A cover that is already a server URL is left out, so only a newly picked local cover is
        // uploaded as a file.
        if (!StringUtils.isServerUrl(business.getCoverImage())) {
            mRequests.add(new Request("cover_image", business.getCoverImage(), Request.TYPE.PATH));
        }
        // hasMedias is checked on the business, but the loop walks the adapter list; after the
        // copy above both hold the same items.
        if (business.hasMedias()) {
            int countImage = 0;
            int countVideo = 0;
            for (int i = 0; i < adapterMedias.getItemList().size(); i++) {
                // In edit mode media already on the server is skipped, so only new local files are
                // uploaded; create mode uploads every item.
                if (mainActivity.isEditBusiness) {
                    if (!adapterMedias.getItemList().get(i).isServerMedia()) {
                        if (adapterMedias.getItemList().get(i).getType().equalsIgnoreCase("i")) {
                            // Counters are per type and start at 1, e.g. [image, video, image]
                            // becomes images[1], videos[1], images[2].
                            countImage += 1;
                            mRequests.add(new Request("images[" + countImage + "]", adapterMedias.getItemList().get(i).getFilePath(), Request.TYPE.PATH));

                        } else {
                            countVideo += 1;
                            mRequests.add(new Request("videos[" + countVideo + "]", adapterMedias.getItemList().get(i).getFilePath(), Request.TYPE.PATH));
                        }
                    }
                } else {
                    if (adapterMedias.getItemList().get(i).getType().equalsIgnoreCase("i")) {
                        countImage += 1;
                        mRequests.add(new Request("images[" + countImage + "]", adapterMedias.getItemList().get(i).getFilePath(), Request.TYPE.PATH));
                    } else {
                        countVideo += 1;
                        mRequests.add(new Request("videos[" + countVideo + "]", adapterMedias.getItemList().get(i).getFilePath(), Request.TYPE.PATH));
                    }
                }


            }
        }


        // Numeric fields are turned into strings by concatenating with an empty string.
        mRequests.add(new Request("cityID", "" + business.getCityId(), Request.TYPE.TEXT));
        mRequests.add(new Request("deLatitude", "" + business.getLatitude(), Request.TYPE.TEXT));
        mRequests.add(new Request("deLongitude", "" + business.getLongitude(), Request.TYPE.TEXT));

        mRequests.add(new Request("address", business.getAddress(), Request.TYPE.TEXT));

        mRequests.add(new Request("website", business.getWebsite(), Request.TYPE.TEXT));
        mRequests.add(new Request("fb_link", business.getFbLink(), Request.TYPE.TEXT));

        mRequests.add(new Request("twitter_link", business.getTwitterLink(), Request.TYPE.TEXT));
        mRequests.add(new Request("gplus_link", business.getGooglePlusLink(), Request.TYPE.TEXT));
        mRequests.add(new Request("location", business.getLocation(), Request.TYPE.TEXT));
        mRequests.add(new Request("category_id", "" + business.getCategoryId(), Request.TYPE.TEXT));
        mRequests.add(new Request("mobile", business.getPhone(), Request.TYPE.TEXT));

        mRequests.add(new Request("working_hours", business.getWorkingHours(), Request.TYPE.TEXT));
        mRequests.add(new Request("since", business.getSince(), Request.TYPE.TEXT));

        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

        // business_id tells the edit endpoint which record to change; create requests omit it.
        if (mainActivity.isEditBusiness) {
            mRequests.add(new Request("business_id", "" + business.getId(), Request.TYPE.TEXT));
        }
        String method;
        // The endpoint name follows isEditBusiness, the same flag that chose the extra business_id
        // field.
        if (mainActivity.isEditBusiness) method = "business/edit";
        else method = "business/create";


        KeyboardUtils.hideKeyboard(mainActivity);
        // The progress dialog opened here is dismissed in both onSuccess and onError.
        mainActivity.progressUtils.showProgressDialog(getString(mainActivity.isEditBusiness ? R.string.pd_wait : R.string.pd_create_business));
        new CallSimpleWebServiceTask(getContext(), method, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {


                mainActivity.progressUtils.dismissProgressDialog();
                // The raw server response text is shown as the success message.
                AlertUtils.showSuccessToast(getContext(), data);

                boolean needToUpdate;
                // Create path: the user's business count is raised by one inside a Realm
                // transaction. If the current base fragment is already MyBusinessListFragment, the
                // stack pops back to it and a broadcast asks it to refresh; otherwise a new list
                // fragment is pushed.
                if (!mainActivity.isEditBusiness) {
                    realm.beginTransaction();
                    loginUser.setMyBusinessCount(loginUser.getMyBusinessCount() + 1);
                    realm.commitTransaction();
                    FragmentUtils fragmentUtils = mainActivity.getFragmentUtils();
                    if (fragmentUtils.getCurrentBaseFragment() instanceof MyBusinessListFragment) {
                        needToUpdate = true;
                        fragmentUtils.popToBaseFragments();
                    } else {
                        needToUpdate = false;
                        fragmentUtils.pushToBaseFragments(new MyBusinessListFragment(), false);
                    }


                } else {
                    needToUpdate = false;
                    realm.beginTransaction();
                    // Edit path: the edited business is written to Realm with copyToRealmOrUpdate,
                    // matched on its id, before opening a fresh list fragment.
                    realm.copyToRealmOrUpdate(business);
                    realm.commitTransaction();

                    FragmentUtils fragmentUtils = mainActivity.getFragmentUtils();
                    fragmentUtils.pushToBaseFragments(new MyBusinessListFragment(), false);
                }

                // The broadcast is sent only when returning to an existing list; it carries the
                // business key and the business id as a string.
                if (needToUpdate) {
                    Intent intent = new Intent("com.sampleproject.UPDATE_ACTION");
                    intent.putExtra("update_key", BundleKey.OBJECT_BUSINESS);
                    intent.putExtra("primary_key", String.valueOf(business.getId()));
                    mActivity.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                mainActivity.progressUtils.dismissProgressDialog();

                // Falls back to a generic message when the server gives none.
                AlertUtils.showErrorToast(
                        getContext(),
                        StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message
                );
            }
        }).execute();
    }
    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers; the null checks cover a result that arrives before
        // initObjects has run.
        super.onActivityResult(requestCode, resultCode, data);

        if (imageSelectUtils != null) {
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
        if (videoSelectUtils != null) {
            videoSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    // region Adapter

    private class MediaAdapter extends BaseRecyclerAdapter<MediaAdapter.ViewHolder, Media> {

        /**
         * Grid adapter for Media items. Each cell shows a preview, can be deleted, and opens the
         * full viewer on tap.
         */
        public MediaAdapter(List<Media> list) {
            super(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder vh;
            // Inflated without attaching to parent, since the RecyclerView attaches item views
            // itself.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Media media = getItem(position);
            holder.bindView(media);
        }

        /**
         * The whole item view and the delete icon share this one listener; onClick tells them
         * apart by comparing the view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iv, ivDelete;
            public ImageView ivPlay;

            public ViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
                itemView.setOnClickListener(this);
                ivDelete.setOnClickListener(this);
            }

            public void bindView(Media media) {
                String image;
                // Visibility is set in both branches because holders are reused, so a play icon
                // from a previous video must be hidden for an image.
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
                // The position is captured now and used later, inside the asynchronous success
                // callback of the remove request.
                final int position = getAdapterPosition();
                if (v == ivDelete) {
                    // Server media is removed on the server first, local media only from the list.
                    final Media media = getItem(position);
                    if (media.isServerMedia()) {
                        // Server media asks for confirmation and then calls business/remove_media
                        // with the media id; the list changes only after the server succeeds.
                        AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_business), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<Request> mRequests = new ArrayList<>();
                                mRequests.add(new Request("media_id", "" + media.getId(), Request.TYPE.TEXT));

                                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                                new CallSimpleWebServiceTask(mActivity, "business/remove_media", mRequests, new OnResponseListener() {
                                    @Override
                                    public void onSuccess(String data) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showSuccessToast(mActivity, data);
                                        // The list and business changes run between
                                        // beginTransaction and commitTransaction so Realm accepts
                                        // changes to the business's media.
                                        realm.beginTransaction();
                                        adapterMedias.getItemList().remove(position);
                                        mainActivity.createEditBusiness.removeMedia(media);
                                        adapterMedias.remove(media);
                                        adapterMedias.notifyDataSetChanged();
                                        realm.commitTransaction();

                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        // On failure the item stays in the list and the error is
                                        // only shown as a toast.
                                        mActivity.progressUtils.dismissProgressDialog();

                                        AlertUtils.showErrorToast(
                                                mActivity,
                                                StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message
                                        );
                                    }
                                }).execute();
                            }
                        });
                    } else {
                        // Local media was never uploaded, so it is just dropped from the adapter
                        // and the grid redrawn.
                        adapterMedias.remove(media);
                        adapterMedias.notifyDataSetChanged();
                    }

                } else {
                    // Each item is copied through the Media copy constructor and the copies are
                    // handed to ViewMediaActivity by a static setter; the intent carries only the
                    // tapped index under "pos_key".
                    List<Media> mediaList = new ArrayList<Media>();
                    for (Media media : MediaAdapter.this.list) {
                        mediaList.add(new Media(media));
                    }
                    ViewMediaActivity.setMediaList(mediaList);
                    Intent intent = new Intent(getContext(), ViewMediaActivity.class);
                    intent.putExtra("pos_key", getAdapterPosition());
                    mActivity.startActivity(intent);
                    // Passing 0 for both animations switches off the activity transition.
                    mActivity.overridePendingTransition(0, 0);
                }
            }



        }
    }
    // endregion
}
