package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.FileUtils;
import com.soundcloud.android.crop.Crop;

/**
 * The panel that offers a new picture from the camera or the gallery. The fragment that shows it
 * gets the result: request 9162 (gallery, Crop.REQUEST_PICK) or 8192 (camera, written to the uri
 * that show returns).
 */
public class SelectPhotoView extends FrameLayout implements View.OnClickListener {
    public static final int REQUEST_CAMERA = 8192;

    private Fragment fragment;
    private Uri cameraUri;

    public SelectPhotoView(Context context) {
        this(context, null);
    }

    public SelectPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_select_photo, this, true);
        findViewById(R.id.select_photo_camera).setOnClickListener(this);
        findViewById(R.id.select_photo_album).setOnClickListener(this);
        findViewById(R.id.select_photo_cancel).setOnClickListener(this);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Opens the panel for the fragment and returns the uri a camera shot will be written to. The
     * fragment's view takes focus so that its key listener gets BACK.
     */
    public Uri show(Fragment fragment) {
        this.fragment = fragment;
        cameraUri = FileUtils.getCameraOutputUri(getContext());
        setVisibility(VISIBLE);
        View root = fragment.getView();
        if (root != null) {
            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }
        return cameraUri;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
        if (v.getId() == R.id.select_photo_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } else if (v.getId() == R.id.select_photo_album) {
            Crop.pickImage(getContext(), fragment);
        }
    }

    /**
     * BACK closes the panel while it is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
