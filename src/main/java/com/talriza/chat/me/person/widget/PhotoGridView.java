/*
 * Shows a user's photo thumbnails as a five-column grid inside a FrameLayout or, on the signed-in
 * user's own empty profile, a tip with a record button. Every constructor inflates the root
 * layout, while the grid and the tip are ViewStubs that bindData inflates on first need. Lists
 * shorter than five get a placeholder item, which the adapter renders as an add-photo cell. Taps
 * on the grid or on the add layout open PhotoManagerActivity with the userId and userNick stored
 * last.
 */
package com.talriza.chat.me.person.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.PhotoThumbnailInfo;
import com.talriza.chat.me.person.photo.PhotoManagerActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.RoundedOutlineProvider;
import navigation.PageRouter;

public class PhotoGridView extends FrameLayout {
    private Context context;
    private View rootView;
    private RecyclerView photoList;
    private PhotoAdapter photoAdapter;
    private View emptyView;
    private View photoContainer;
    private RelativeLayout addPhotoLayout;
    /**
     * Marker value: a PhotoThumbnailInfo whose photoId equals String.valueOf(defaultType) is
     * treated as the add-photo placeholder.
     */
    private final int defaultType = 1;
    private final int columnCount = 5;
    /**
     * Coordinates of the last ACTION_DOWN on the grid, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private float downX;
    private float downY;
    private String userId;
    private String userNick;

    /**
     * Only stores the values the click listener reads; no views are rebound or refreshed.
     */
    public void setUserInfo(String userId, String userNick) {
        this.userId = userId;
        this.userNick = userNick;
    }

    public void setData(List<PhotoThumbnailInfo> photos, String userId, String userNick) {
        bindData(photos, userId, userNick, null);
    }

    public void setData(List<PhotoThumbnailInfo> photos, String userId, String userNick, View parentView) {
        bindData(photos, userId, userNick, parentView);
    }

    /**
     * The user is stored first, so clicks use these values even when the method returns early
     * below.
     */
    private void bindData(List<PhotoThumbnailInfo> photos, String userId, String userNick, View parentView) {
        this.userId = userId;
        this.userNick = userNick;
        boolean isEmpty = (photos == null || photos.isEmpty());
        boolean isSelf = TextUtils.equals(CacheManager.getInstance().getUserCode(), userId);
        // Another user with no photos: nothing is shown or changed, so views from an earlier bind
        // stay as they were.
        if (isEmpty && !isSelf) {
            return;
        }
        // Own profile with no photos: the record tip replaces the grid.
        if (isEmpty && isSelf) {
            showEmptyView(parentView);
            switchContentView(true);
        } else {
            switchContentView(false);
            refreshPhotos(photos);
        }
    }

    private void switchContentView(boolean isEmpty) {
        if (isEmpty) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (photoContainer != null) {
                photoContainer.setVisibility(View.GONE);
            }
        } else {
            if (photoContainer != null) {
                photoContainer.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first non-empty bind inflates the grid; later binds reuse the adapter and only swap its
     * list.
     */
    private void refreshPhotos(List<PhotoThumbnailInfo> photos) {
        if (photoList == null) {
            initPhotoList(photos);
        } else {
            updateAddVisibility(addPhotoLayout, photos);
            photoAdapter.setPhotos(photos);
        }
    }

    /**
     * Mutates the given list. Below five items a placeholder is appended, so the grid shows an add
     * cell, and the separate add layout is hidden. With five or more, no placeholder is added and
     * the add layout is shown instead. Example: 3 photos become 4 items, the last an add cell,
     * while 7 photos stay 7 and the layout appears.
     */
    private void updateAddVisibility(RelativeLayout addAllImageLayout, List<PhotoThumbnailInfo> photos) {
        if (photos == null || photos.size() < 5) {
            PhotoThumbnailInfo photoThumbnailInfo = new PhotoThumbnailInfo();
            photoThumbnailInfo.photoId = String.valueOf(defaultType);
            photos.add(photoThumbnailInfo);
            if (addAllImageLayout != null) {
                addAllImageLayout.setVisibility(View.GONE);
            }
        } else if (addAllImageLayout != null) {
            addAllImageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initPhotoList(List<PhotoThumbnailInfo> photos) {
        // ViewStub.inflate can run only once; photoList is non-null afterwards, which keeps
        // refreshPhotos from reaching this path again.
        photoContainer = ((ViewStub) rootView.findViewById(R.id.vs_photo)).inflate();
        photoList = photoContainer.findViewById(R.id.rv_photo_list);
        addPhotoLayout = photoContainer.findViewById(R.id.rl_add_photo);
        updateAddVisibility(addPhotoLayout, photos);
        photoAdapter = new PhotoAdapter(context, photos);
        photoList.setLayoutManager(new GridLayoutManager(context, columnCount));
        photoList.setAdapter(photoAdapter);
        // The listener sees raw touches on the whole grid, so a tap on a thumbnail or on the add
        // cell opens the photo manager.
        photoList.setOnTouchListener((v, event) -> onListTouch(v, event));
        addPhotoLayout.setOnClickListener(photoClickListener);
    }

    /**
     * Treats a touch as a tap when ACTION_UP lands within 5 px of the last ACTION_DOWN on both
     * axes, and only for a view whose id is not 0. E.g. down at (10,10) and up at (13,14) gives
     * offsets 3 and 4 and counts; up at (10,20) gives offsetY 10 and does not.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() != 0) {
                float offsetX = Math.abs(downX - event.getX());
                float offsetY = Math.abs(downY - event.getY());
                if (offsetX <= 5 && offsetY <= 5) {
                    photoClickListener.onClick(null);
                }
            }
        }
        // Always returns false, so the RecyclerView still receives every event and can scroll.
        return false;
    }

    private void showEmptyView(View parentView) {
        if (emptyView == null) {
            // Inflated only once; later calls find emptyView set and skip this block, including
            // hiding parentView.
            emptyView = ((ViewStub) rootView.findViewById(R.id.vs_empty_photo_tip)).inflate();
            LinearLayout btRecord = emptyView.findViewById(R.id.tv_bt_record);
            View btBg = emptyView.findViewById(R.id.btn_bt_record);
            if (btBg.getBackground() != null) {
                // mutate() gives this view its own drawable state, so the alpha of 25 (255 * 0.1,
                // truncated) doesn't alter other users of the same background.
                btBg.getBackground().mutate().setAlpha((int) (255 * 0.1));
            }
            btRecord.setOnClickListener(this::openRecordPage);
            if (parentView != null) {
                parentView.setVisibility(View.GONE);
            }
        }
    }

    private void openRecordPage(View view) {
        PageRouter router = new PageRouter();
        FragmentActivity activity = null;
        // The record page needs a FragmentActivity, taken from context directly or from the base
        // context of a ContextThemeWrapper. Any other context means the tap does nothing.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            Context b_cxt = ((ContextThemeWrapper) context).getBaseContext();
            if (b_cxt instanceof FragmentActivity) {
                activity = (FragmentActivity) b_cxt;
            }
        }
        if (activity != null) {
            router.open(activity, "RecordRouterActivity", null, 0, 0, ComeFrom.PROFILE, new RecordParamInfo(4));
        }
    }

    /**
     * Shared by the add layout and grid taps; it reads userId and userNick at click time, not when
     * the grid was built.
     */
    private View.OnClickListener photoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoManagerActivity.start(context, userId, userNick);
        }
    };

    public PhotoGridView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PhotoGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PhotoGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent and then added to this FrameLayout. The ViewStubs inside
        // stay uninflated until bindData needs them.
        rootView = LayoutInflater.from(context).inflate(2131558963, null);
        addView(rootView);
    }


    /**
     * Holds the same list instance PhotoGridView passes in, so the placeholder appended by
     * updateAddVisibility shows up here.
     */
    class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<PhotoThumbnailInfo> photos = new ArrayList<>();
        private final int thumbType = 0;
        private final int addType = 1;

        public PhotoAdapter(Context context, List<PhotoThumbnailInfo> photos) {
            this.context = context;
            this.photos = photos;
        }

        @Override
        public int getItemViewType(int position) {
            PhotoThumbnailInfo photoBean = photos.get(position);
            // Items carrying the placeholder photoId map to addType and all others to thumbType.
            // onCreateViewHolder turns these into AddPhotoViewHolder and PhotoViewHolder.
            return (String.valueOf(defaultType).equals(photoBean.photoId)) ? addType : thumbType;
        }

        public void setPhotos(List<PhotoThumbnailInfo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PhotoViewHolder) {
                ((PhotoViewHolder) holder).bind(photos.get(position));
            }
            if (holder instanceof AddPhotoViewHolder) {
                ((AddPhotoViewHolder) holder).bind(photos.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case thumbType:
                    return new PhotoViewHolder(View.inflate(context, 2131558961, null));
                case addType:
                    return new AddPhotoViewHolder(View.inflate(context, 2131558962, null));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero items, so no position is ever looked up.
            return (photos == null) ? 0 : photos.size();
        }

    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.iv_photo_image);
        }

        public void bind(PhotoThumbnailInfo info) {
            // Clips the thumbnail to 8 dp rounded corners using PhotoGridView's context, then
            // loads info.url through GlideUtil with a light color resource as the third argument.
            photoImage.setOutlineProvider(new RoundedOutlineProvider(CommonUtils.dpToPx(context, 8.0F)));
            photoImage.setClipToOutline(true);
            GlideUtil.load(photoImage, info.url, R.color.color_fff1f1f1);
        }

    }

    class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        public AddPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(PhotoThumbnailInfo photoInfo) {

        }
    }
}
