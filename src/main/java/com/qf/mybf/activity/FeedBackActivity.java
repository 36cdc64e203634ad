/*
 * Runs a feedback screen where the user types text, attaches up to nine photos from the camera or
 * gallery, and posts everything to the server. The photo grid is backed by picShowInfos, which
 * holds the attached photos in order plus, while fewer than nine are attached, one trailing
 * unbound entry that acts as the add cell. maxPicInit restores that shape after every add or
 * remove, and the adapter is notified afterwards. Tapping a photo offers deletion, tapping the add
 * cell offers camera or gallery, and onActivityResult turns each returned image into a file path
 * in the feedback folder before listing it. getCommit uploads the text and each attached file, and
 * onDestroy empties the feedback folder.
 */
package com.qf.mybf.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.adapter.PicShowAdapter;
import com.qf.mybf.chat.Glide4Engine;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.PicShowInfo;
import com.qf.mybf.utils.ImageCompressUtil;
import com.qf.mybf.utils.LFormat;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

/**
 * setListener relies on gvPic and tvCommit, which only hold views after findViewById has run
 * ButterKnife.bind.
 */
public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.gv_pic)
    GridView gvPic;
    @Bind(R.id.tv_commit)
    TextView tvCommit;

    /**
     * HTTP client created in findViewById with a 30000 ms timeout and used by getCommit.
     */
    private FinalHttp fh;
    /**
     * Values read from the launching intent; content only prefills the text box, while task_id and
     * user_id are sent with the upload.
     */
    private String task_id, content, user_id;
    /**
     * Result code handed back to the caller only after the server reports success.
     */
    public static final int RESULT_CODE_FEED = 77;
    /**
     * Grid model: attached photos first, then at most one unbound placeholder at the end.
     */
    private List<PicShowInfo> picShowInfos;
    private PicShowAdapter mPicShowAdapter;

    /**
     * Request codes for the gallery picker and the camera, told apart in onActivityResult.
     */
    public static final int reqCode = 88, CAMERA_RESULT = 888;
    /**
     * Caps both the grid size and how many images the gallery may return.
     */
    private static final int maxPicCount = 9;//最多添加照片

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public void setContentView() {
        // Pans the window instead of resizing it when the keyboard opens, so the focused text box
        // stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        // Binding must come first because every later line in this method touches the bound views.
        ButterKnife.bind(this);
        setLeftBtn(this);
        setViewTitle("意见反馈");
        // Any of the three extras may be absent, and then that field stays null.
        if (getIntent() != null) {
            task_id = getIntent().getStringExtra("task_id");
            content = getIntent().getStringExtra("content");
            user_id = getIntent().getStringExtra("user_id");
        }
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
        }
        fh = new FinalHttp();
        fh.configTimeout(30000);
        picShowInfos = new ArrayList<>();
        // On the empty list maxPicInit adds one placeholder, so the grid opens showing only the
        // add cell.
        maxPicInit(maxPicCount);
        mPicShowAdapter = new PicShowAdapter(this, picShowInfos);
        gvPic.setAdapter(mPicShowAdapter);
    }

    @Override
    public void setListener() {
        gvPic.setOnItemClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The layout_back view closes the screen without submitting anything.
            case R.id.layout_back:
                finishActivity();
                break;
            case R.id.tv_commit:
                // Whitespace-only text counts as empty, and no request is sent.
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    Toast.makeText(this, "请输入反馈内容!", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCommit();
                break;
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Bound entries are attached photos and get a single delete option; the unbound
        // placeholder gets the add options below.
        if (picShowInfos.get(position).isBind()) {
            builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the photo's file on disk before dropping the entry; position is the
                    // tapped index captured when the dialog was built.
                    File file = new File(picShowInfos.get(position).getFilePath());
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                    picShowInfos.remove(position);
                    // A removal may bring back the add cell, e.g. going from nine photos to eight
                    // appends a placeholder again.
                    maxPicInit(maxPicCount);mPicShowAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // From API 23 both camera and storage permissions must be granted before the chooser
            // opens. If either is missing, both are requested under code camere and the tap ends
            // there, so the user must tap again after granting.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, camere);
                    return;
                }
            }
            builder.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            File imgFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/feedback/");
                            // The camera app writes into this folder, so it has to exist before
                            // the intent is sent.
                            if (!imgFileDir.exists()) {
                                imgFileDir.mkdirs();
                            }
                            // resolveActivity returns null when no installed app can handle image
                            // capture.
                            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                                // Below API 24 a plain file Uri is passed. From 24 on, handing a
                                // file Uri to another app throws, so the file is shared through
                                // the FileProvider with authority package name plus
                                // ".fileprovider" and temporary read and write grants.
                                if (Build.VERSION.SDK_INT < 24) {
                                    // Every capture reuses the same feedTemp.jpg and overwrites
                                    // it; onActivityResult reads it back from this fixed path.
                                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/feedback/", "feedTemp.jpg")));
                                    startActivityForResult(imageCaptureIntent, CAMERA_RESULT);
                                } else {
                                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/feedback/", "feedTemp.jpg");
                                    Uri imageUrl = FileProvider.getUriForFile(FeedBackActivity.this,getPackageName()+".fileprovider",file);
                                    imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
                                    startActivityForResult(imageCaptureIntent, CAMERA_RESULT);
                                }
                            } else {
                                Toast.makeText(FeedBackActivity.this, "照相机不存在", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            float screenWidth = getResources().getDisplayMetrics().widthPixels;
                            // Counts only attached photos, skipping the placeholder, so
                            // maxSelectable leaves room for the rest: with 3 attached, 9 - 3 = 6
                            // can be picked.
                            int picCout = 0;
                            for (PicShowInfo picShowInfo : picShowInfos) {
                                if (picShowInfo.isBind()) {
                                    picCout += 1;
                                }
                            }
                            // In gridExpectedSize the cast applies to the difference before the
                            // division by 3, e.g. a 1080-pixel screen minus a 20-pixel dimension
                            // gives 1060 / 3 = 353 pixels per cell.
                            Matisse.from(FeedBackActivity.this)
                                    .choose(MimeType.ofImage())
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true,
                                            getPackageName() + ".fileprovider"))
                                    .maxSelectable(maxPicCount - picCout)
                                    .gridExpectedSize((int) (screenWidth - getResources().getDimension(R.dimen.x20)) / 3)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new Glide4Engine())
                                    .forResult(reqCode);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: each returned path that LFormat.isImage accepts is passed to
        // ImageCompressUtil.getimage with folder name "feedback", and the returned file's path is
        // stored as an attached photo. maxPicInit runs after each one so the placeholder stays
        // last.
        if (requestCode == reqCode) {
            // A cancelled picker returns a code other than RESULT_OK and leaves the list
            // unchanged.
            if (resultCode == RESULT_OK) {
                List<String> imagePathResult = Matisse.obtainPathResult(data);
                for (String strPath : imagePathResult) {
                    if (LFormat.isImage(strPath)) {
                        PicShowInfo info = new PicShowInfo();
                        info.setFilePath(ImageCompressUtil.getimage(this,"feedback",strPath).getPath());
                        info.setIsBind(true);
                        picShowInfos.add(info);
                        maxPicInit(maxPicCount);
                        mPicShowAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == CAMERA_RESULT) {
            if (resultCode == RESULT_OK) {
                PicShowInfo info = new PicShowInfo();
                info.setFilePath(ImageCompressUtil.getimage(this,"feedback",getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/feedback/feedTemp.jpg").getPath());
                info.setIsBind(true);
                picShowInfos.add(info);
                maxPicInit(maxPicCount);
                mPicShowAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a multipart request with task_id, user_id, the trimmed text, then one field per
     * attached file that still exists as a regular file. The file fields are named file1, file2
     * and so on with no gaps, e.g. three photos whose second file is gone are sent as file1 and
     * file2; placeholders are skipped.
     */
    private void getCommit() {
        // The progress dialog is dismissed in both the failure and success callbacks.
        customProDialog.showProDialog("加载中...");
        AjaxParams params = new AjaxParams();
        try {
            params.put("task_id", task_id);
            // String concatenation turns a null user_id into the text "null" rather than a null
            // value.
            params.put("user_id", user_id + "");
            params.put("content", etContent.getText().toString().trim());
            int picCount = 1;
            for (int i = 0; i < picShowInfos.size(); i++) {
                if (picShowInfos.get(i).isBind()) {
                    File file = new File(picShowInfos.get(i).getFilePath());
                    if (file.exists()) {
                        if (file.isFile()) {
                            params.put("file" + picCount, file);
                            picCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while adding fields is only logged; the post below still goes out with
            // whatever fields were added.
            e.printStackTrace();
        }
        fh.post(Config.URL_SERVER + "/api/weixin/user/addfeed", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onBaseFailure(null);
                customProDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Parses the reply with the base class's fromJosn. Result 1 means accepted, so the
                // caller gets RESULT_CODE_FEED and the screen closes; otherwise the server's msg
                // is shown and the user stays on the screen to retry.
                try {
                    BaseModel baseModel = fromJosn(s, null, BaseModel.class);
                    if (baseModel.result == 1) {
                        Toast.makeText(FeedBackActivity.this, baseModel.msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CODE_FEED);
                        finishActivity();
                    } else {
                        Toast.makeText(FeedBackActivity.this, baseModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the dialog closes even if parsing throws.
                customProDialog.dismiss();
            }
        });
    }

    /**
     * 压缩图片后加入列表并刷新
     */
    private void picSetChange(String filePath) {
        // Uses LFormat.compress rather than ImageCompressUtil, and stores the path it returns
        // directly.
        PicShowInfo info = new PicShowInfo();
        info.setFilePath(LFormat.compress(this, "feedback", filePath));
        info.setIsBind(true);
        picShowInfos.add(info);
        maxPicInit(maxPicCount);
        mPicShowAdapter.notifyDataSetChanged();
    }

    /**
     * 删除未绑定图片的占位项，数量未达到最大时
     * 在末尾添加一个占位项
     */
    private void maxPicInit(int maxPicCount) {
        // Walking from the end keeps the indexes of entries not yet visited valid; this clears
        // every placeholder, wherever it sits.
        for (int i = picShowInfos.size() - 1; i >= 0; i--) {
            if (!picShowInfos.get(i).isBind()) {
                picShowInfos.remove(i);
            }
        }
        // A placeholder is then appended only while under the cap. Traces: [] gives [+]; [A, B]
        // gives [A, B, +]; nine photos get no placeholder, which hides the add cell.
        if (picShowInfos.size() < maxPicCount) {
            if (picShowInfos.size() > 0) {
                if (picShowInfos.get(picShowInfos.size() - 1).isBind()) {
                    PicShowInfo info = new PicShowInfo();
                    info.setIsBind(false);
                    picShowInfos.add(info);
                }
            } else {
                PicShowInfo info = new PicShowInfo();
                info.setIsBind(false);
                picShowInfos.add(info);
            }
        }
    }

    /**
     * Request code for the camera and storage permission request made in onItemClick.
     */
    public static final int camere = 11;

    @Override
    //权限申请结果回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results follow the order of the request: index 0 is camera, index 1 is storage. If
        // either is denied, LFormat's dialog points the user to the app's permission settings.
        if (requestCode == camere && grantResults.length != 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                LFormat.showPermisDialog(this, "在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启相机和读写手机存储权限，以正常使用内部功能");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 提示访问权限的提示框，并提示跳转到设置界面进行权限设置
     */
    private void showPermisDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage(content);
        // The positive button opens the system settings through LFormat.goIntentSetting; the
        // negative one only closes the dialog.
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LFormat.goIntentSetting(FeedBackActivity.this);
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭时删除产生的垃圾
        clearFile();
    }

    //清除之前可能产生的文件
    private void clearFile() {
        // Deletes only plain files directly inside the feedback folder, which includes
        // feedTemp.jpg and anything else written there; subfolders are left in place.
        File intentFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/feedback/");
        if (intentFileDir.exists()) {
            if (intentFileDir.isDirectory()) {
                File[] files = intentFileDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
