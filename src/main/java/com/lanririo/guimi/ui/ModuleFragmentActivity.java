/*
 * Hosts a single fragment chosen by the "type" extra that buildIntent writes. onCreate reads it
 * through getDataFromIntent and, for type 1, puts DidiFragment into the container. Any other
 * value, including the -1 default, leaves the container empty. The two public methods ask
 * BaseActivity's requestAccess for media and storage permissions, with callbacks that do nothing
 * once access is granted.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.DidiFragment;

public class ModuleFragmentActivity extends BaseActivity {

    private int fragmentType;

    public static Intent buildIntent(int type, Context context) {
        Intent intent = new Intent(context, ModuleFragmentActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_fragment);
        ButterKnife.bind(this);
        getDataFromIntent();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, including recreation; replace swaps in a fresh fragment rather
        // than adding a second one.
        switch (fragmentType) {
            case 1:
                Fragment didiFragment = DidiFragment.newInstance("didi");
                ft.replace(R.id.amf_container, didiFragment).commit();
                break;
            default:
                break;
        }
    }

    void getDataFromIntent() {
        Intent intent = getIntent();
        // -1 is used when the extra is missing and matches no case in onCreate.
        fragmentType = intent.getIntExtra("type", -1);
    }

    /**
     * 请求获取滴滴视频权限
     */
    public void requestDiDiVideoPermission() {
        // Camera, audio recording and storage writes; the empty callback means nothing runs once
        // they are granted.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestAccess(permissions, new PermissionCallback() {
            @Override
            public void doAfterGetPermission() {
            }
        });
    }

    /**
     * 请求获取滴滴语音权限
     */
    public void requestDiDiVoicePermission() {
        // The same as the video request, minus the camera.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestAccess(permissions, new PermissionCallback() {
            @Override
            public void doAfterGetPermission() {
            }
        });
    }
}
