/*
 * Shows and edits the user's profile. init loads the nickname and avatar from the server, and
 * tapping the avatar opens a single-image gallery picker whose result is uploaded. Save sends the
 * trimmed nickname if it is not empty. After each successful change, the cached user in SpManager
 * is updated so other screens see the new values.
 */
package com.belvetec.ang;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.belvetec.ang.bean.UserRes;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.databinding.ActivityUserInfoBinding;
import com.belvetec.ang.helper.GlideEngine;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity<ActivityUserInfoBinding> {

    @Override
    public void init() {
        // Loading starts before the listeners are set. The fields keep their layout defaults until
        // the response arrives, and a failed load leaves them that way because onError is empty.
        getUserInfo();

        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.ivUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelector.create(UserInfoActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(1)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // The picker allows only one image, so only the first item is
                                // used; an empty or null result does nothing.
                                if (result != null && result.size() > 0) {
                                    LocalMedia localMedia = result.get(0);
                                    // getRealPath gives a file-system path, which is wrapped in a
                                    // File for the multipart upload.
                                    String path = localMedia.getRealPath();
                                    updateFile(new File(path));

                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        binding.tvSave.setOnClickListener(view -> {
            // A blank or whitespace-only name is ignored without any message.
            if (binding.etName.getText().toString().trim().isEmpty()) return;
            updateName();
        });
    }

    private void getUserInfo() {
        EasyHttp.get("https://api.example/app-api/user/get").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String s) {
                // Any parse error or missing data object is swallowed, leaving the fields
                // unchanged.
                try {
                    UserRes userRes = JSON.parseObject(s, UserRes.class);
                    // Concatenating with an empty string turns the nickname into a String for
                    // setText.
                    binding.etName.setText("" + userRes.getData().getNickname());
                    Glide.with(binding.ivUserLogo).load(userRes.getData().getAvatar()).into(binding.ivUserLogo);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void updateName() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("nickname", binding.etName.getText().toString().trim());
        EasyHttp.post("https://api.example/app-api/user/change-nickname").upJson(JSON.toJSONString(map)).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();
                try {
                    // The cache is updated with the same trimmed text that was sent. The screen
                    // closes only when a cached user exists, while the success toast is shown
                    // either way.
                    UserRes.DataDTO user = SpManager.getUserInfo();
                    if (user != null) {
                        user.setNickname(binding.etName.getText().toString().trim());
                        SpManager.setUserInfo(user);
                        finish();
                    }
                    ToastUtils.showShort(R.string.update_success);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void updateFile(File file) {
        showLoading();
        List<File> files = new ArrayList<>();
        files.add(file);
        // The file is sent as the multipart field avatarFile. The progress callback is empty, so
        // no upload progress is shown.
        EasyHttp.post("https://api.example/app-api/user/update-avatar").headers("Content-Type", "multipart/form-data").addFileParams("avatarFile", files, (bytesWritten, contentLength, done) -> {
        }).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();
                // The avatar view and the cached user are both set from the local file path, not
                // from anything in the response, so after an upload the cache holds a device path.
                Glide.with(mContext).load(file.getAbsolutePath()).into(binding.ivUserLogo);
                UserRes.DataDTO user = SpManager.getUserInfo();
                if (user != null) {
                    user.setAvatar(file.getAbsolutePath());
                    SpManager.setUserInfo(user);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }
}
