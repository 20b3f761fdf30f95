/*
 * Collects feedback text plus up to five uploaded attachments and posts them in one request. Each
 * picked file is uploaded as soon as it is chosen. Its returned URL is kept in allImgs, which also
 * holds one URL-less placeholder that the adapter receives with the real entries. submit() joins
 * the stored URLs, sends them with the trimmed text and closes the screen on success.
 */
package com.belvetec.ang;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.belvetec.ang.adapters.ChooseImageAdapter;
import com.belvetec.ang.bean.UploadRes;
import com.belvetec.ang.databinding.ActivityQaBinding;
import com.belvetec.ang.helper.GlideEngine;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QaActivity extends BaseActivity<ActivityQaBinding> {

    ChooseImageAdapter chooseImageAdapter;

    /**
     * Uploaded items in order, then one placeholder with no URL added in initImgs(). updateFile()
     * inserts before the last index so the placeholder stays last, and onDelete() never removes it
     * because it matches only non-empty URLs.
     */
    private List<ChooseImageAdapter.ImageItemBean> allImgs = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_qa;
    }

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(view -> finish());
        // initImgs() is posted to the RecyclerView, so the list and adapter are set up after
        // init() returns rather than during it.
        binding.rv.post(() -> initImgs());
        binding.tvSave.setOnClickListener(v -> submit());

        binding.etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the trimmed length over 1000, e.g. "  hi " gives "2/1000"; the watcher
                // only displays the count and limits nothing itself.
                binding.tvCount.setText(binding.etNewPwd.getText().toString().trim().length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initImgs() {
        ChooseImageAdapter.ImageItemBean addBean = new ChooseImageAdapter.ImageItemBean();
        allImgs.add(addBean);
        chooseImageAdapter = new ChooseImageAdapter();
        chooseImageAdapter.setOnEventListener(new ChooseImageAdapter.OnEventListener() {
            @Override
            public void onDelete(String url) {
                // Every item whose URL equals the given one is removed, so repeated uploads of the
                // same URL go together; the whole list is then handed back to the adapter and
                // redrawn.
                Iterator<ChooseImageAdapter.ImageItemBean> iterator = allImgs.iterator();
                while (iterator.hasNext()) {
                    ChooseImageAdapter.ImageItemBean next = iterator.next();
                    if (!StringUtils.isEmpty(next.getUrl()) && next.getUrl().equals(url)) {
                        iterator.remove();
                    }
                }
                chooseImageAdapter.setList(allImgs);
                chooseImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Size 6 means five uploads plus the placeholder, the most allowed; the check runs
                // before the picker opens.
                if (allImgs.size() == 6) {
                    ToastUtils.showShort(R.string.max_file_length_tips);
                    return;
                }
                addFile();
            }

            @Override
            public void onPreviewImg(int position, ArrayList<String> list) {

            }
        });
        chooseImageAdapter.setList(allImgs);
        int space = ConvertUtils.dp2px(12);
        binding.rv.addItemDecoration(new GridSpacingItemDecoration(3, space, false));
        binding.rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        binding.rv.setAdapter(chooseImageAdapter);
    }

    private void addFile() {
        // Opens the gallery for any media type with a single selection; only the first result's
        // real path is uploaded, and a cancelled or empty pick does nothing.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            String realPath = result.get(0).getRealPath();
                            updateFile(new File(realPath));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Uploads one file as multipart part "file" with loading shown, ignoring progress. A non-empty
     * data value becomes a new item placed just before the placeholder, e.g. [a, placeholder]
     * becomes [a, b, placeholder]. An empty value adds nothing, and a request error only hides
     * loading.
     */
    private void updateFile(File file) {
        showLoading();
        List<File> list = new ArrayList<>();
        list.add(file);
        PostRequest request = EasyHttp.post("https://api.example/app-api/user/upload-file")
                .headers("Content-Type", "multipart/form-data");
        request.addFileParams("file", list, (bytesWritten, contentLength, done) -> {
        });
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String data) {
                hideLoading();
                UploadRes uploadRes = JSON.parseObject(data, UploadRes.class);
                if (!StringUtils.isEmpty(uploadRes.getData())) {
                    ChooseImageAdapter.ImageItemBean itemBean = new ChooseImageAdapter.ImageItemBean();
                    itemBean.setUrl(uploadRes.getData());
                    allImgs.add(allImgs.size() - 1, itemBean);
                    chooseImageAdapter.setList(allImgs);
                    chooseImageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Empty text stops before any loading is shown. Each non-empty URL is appended with a trailing
     * comma, so URLs a and b give "a,b,", and no attachments give an empty string. The title is
     * always sent empty.
     */
    private void submit() {
        if (binding.etNewPwd.getText().toString().trim().isEmpty()) {
            ToastUtils.showShort(R.string.verify_remark_content);
            return;
        }
        showLoading();

        String upload = "";

        for (ChooseImageAdapter.ImageItemBean itemBean : allImgs) {
            if (StringUtils.isEmpty(itemBean.getUrl())) {
                continue;
            }
            upload += itemBean.getUrl() + ",";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("title", "");
        map.put("content", binding.etNewPwd.getText().toString().trim());
        map.put("upload", upload);

        EasyHttp.post("https://api.example/app-api/user-feedback/create")
                .upJson(JSON.toJSONString(map))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Success toasts and closes the screen; an error only hides loading and
                        // leaves the form for another try.
                        hideLoading();
                        ToastUtils.showShort(getString(R.string.toast_success));
                        finish();
                    }
                });
    }

}
