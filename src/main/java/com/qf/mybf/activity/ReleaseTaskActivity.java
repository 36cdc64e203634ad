/*
 * Shows the details of a received task, taken from the ReleaseTask in the "reTask" extra, and lets
 * the user attach up to maxPicCount proof images from the camera or a Matisse gallery picker. It
 * then posts the images, the remark and the verify text (when one is required) to the submitTask
 * endpoint. picShowInfos backs the grid adapter: bound entries hold the paths of compressed
 * images, and maxPicInit keeps one unbound "+" slot at the end while there is room. Every add or
 * delete changes the list, calls maxPicInit and then notifies the adapter. onDestroy empties the
 * cache folder "releaseTask", which is where the camera writes its temporary capture.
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.qf.mybf.R;
import com.qf.mybf.adapter.ReleaseTaskAdapter;
import com.qf.mybf.chat.Glide4Engine;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.MyGridView;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.PicShowInfo;
import com.qf.mybf.ui.model.ReleaseTask;
import com.qf.mybf.utils.ImageCompressUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LGlideUtils;
import com.qf.mybf.utils.LUserUtil;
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
 * 提交任务
 */
public class ReleaseTaskActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ReleaseTaskAdapter.OnPhotoDelListener{

    /**
     * 数据接收对象
     */
    private ReleaseTask entiy;

    /**
     * HTTP client created in findViewById with a 30-second timeout and used only by getCommit.
     */
    private FinalHttp fh;

    /**
     * 控件定义范围
     */
    @Bind(R.id.iv_photo)           ImageView ivPhoto;
    @Bind(R.id.tv_uid)             TextView tvUid;
    @Bind(R.id.tv_task_num)        TextView tvTaskNum;
    @Bind(R.id.tv_type)            TextView tvType;
    @Bind(R.id.tv_price)           TextView tvPrice;
    /**
     * tvVerify shows the task's verify prompt and tvVerifyTxt is its label; initView hides both
     * when the task has no verify value or the value is "undefined".
     */
    @Bind(R.id.tv_verify)          TextView tvVerify;
    @Bind(R.id.tv_verify_txt)      TextView tvVerifyTxt;
    @Bind(R.id.tv_remark)          TextView tvRemark;

    /**
     * Grid that renders picShowInfos through mReleaseTaskAdapter; tapping an item goes to
     * onItemClick.
     */
    @Bind(R.id.gv_release)         MyGridView gvRelease;
    @Bind(R.id.tv_max_pic_count)   TextView tvMaxPicCount;

    /**
     * Shown and required on submit only under the same verify condition that initView checks.
     */
    @Bind(R.id.et_verify_content)  EditText etVerifyContent;       //验证文字内容
    @Bind(R.id.tv_cancle)          TextView tvCancle;              //取消按钮
    @Bind(R.id.tv_sure)            TextView tvSure;                //提交按钮

    @Bind(R.id.et_remark)          EditText etRemark;              //备注信息

    /**
     * 适配器
     */
    private ReleaseTaskAdapter mReleaseTaskAdapter;

    /**
     * 数据友好封装存储列表
     */
    private List<PicShowInfo> picShowInfos;

    /**
     * Request code for the Matisse gallery result, matched in onActivityResult.
     */
    public static final int reqCode = 888;    //跳转返回标识码
    /**
     * Request code for the combined camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    public static final int camere = 111;

    //跳转相机
    public static final int CAMERA_RESULT = 8888;

    //图片最多上传张数
    private int maxPicCount = 0;

    /**
     * Set as the result only when the server reports success, so the caller can tell a completed
     * submit apart from a cancel.
     */
    public static final int RESULT_CODE_RELEASE = 666;

    @Override
    public void setContentView() {
        // ADJUST_PAN moves the window so that the focused remark or verify field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_retask);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        // Binding has to come before initView, because initView writes to the bound views.
        ButterKnife.bind(this);

        setLeftBtn(this);
        setViewTitle("上传图片");

        if(getIntent() != null){
            // initView reads entiy without a null check, so the "reTask" extra is a precondition
            // of this screen.
            entiy = (ReleaseTask) getIntent().getSerializableExtra("reTask");
        }
        // Sets maxPicCount from the task, which the maxPicInit call below depends on.
        initView();

        fh = new FinalHttp();
        fh.configTimeout(30 * 1000);
        picShowInfos = new ArrayList<>();

        // With the list still empty and maxPicCount above zero, this adds the single "+" slot;
        // when maxPicCount is 0 the grid stays empty.
        maxPicInit(maxPicCount);        //初始化最多上传图片

        mReleaseTaskAdapter = new ReleaseTaskAdapter(this,picShowInfos);
        gvRelease.setAdapter(mReleaseTaskAdapter);
    }

    @Override
    public void setListener() {
        tvCancle.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        gvRelease.setOnItemClickListener(this);

        // The adapter is created in findViewById, so this listener depends on that method having
        // run first.
        mReleaseTaskAdapter.setOnPhotoDelListener(this);        //设置图片的删除
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // layout_back reaches this handler because setLeftBtn(this) registered the activity as
            // its listener.
            case R.id.layout_back:
                finishActivity();
                break;
            case R.id.tv_cancle:
                finishActivity();
                break;
            case R.id.tv_sure:
                // Checks run in order: at least one bound image, then at least one bound image
                // whose file still exists, then the verify text when it is required; the first
                // check that fails shows a toast and stops the submit.
                if(!existPic()){
                    Toast.makeText(ReleaseTaskActivity.this,"请至少上传一张验证图!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!pathEffect()){
                    Toast.makeText(ReleaseTaskActivity.this,"图片路径不存在,请重新选择!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!TextUtils.isEmpty(entiy.getVerify()) && !entiy.getVerify().equals("undefined")){
                    if(TextUtils.isEmpty(etVerifyContent.getText().toString().trim())){
                        Toast.makeText(ReleaseTaskActivity.this,"请输入文字验证!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                getCommit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        /**
         * 只有未绑定图片的位置才设置拍照/相册选项
         */
        if(!picShowInfos.get(i).isBind()){
            if (Build.VERSION.SDK_INT >= 23) {
                int checkCallPhonePermission = checkSelfPermission(Manifest.permission.CAMERA);
                int read = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If either permission is missing, this asks for both and returns without a
                // dialog, so the user has to tap "+" again after granting.
                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED || read != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ReleaseTaskActivity.camere);
                    return;
                }
            }

            dialog.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case 0:
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // Creates the folder so the camera app can write reTaskTemp.jpg into
                            // it.
                            File file = new File(getExternalCacheDir()+ "/releaseTask/");
                            if(!file.exists()){
                                file.mkdirs();
                            }
                            if(cameraIntent.resolveActivity(getPackageManager()) != null){
                                // Below API 24 a plain file Uri is passed; from API 24 on, a file
                                // Uri shared with another app throws FileUriExposedException, so a
                                // FileProvider content Uri with read and write grants is used
                                // instead.
                                if(Build.VERSION.SDK_INT < 24){
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(getExternalCacheDir()+ "/releaseTask/","reTaskTemp.jpg")));
                                    startActivityForResult(cameraIntent,CAMERA_RESULT);
                                }else{
                                    File fce = new File(getExternalCacheDir()+ "/releaseTask/","reTaskTemp.jpg");
                                    Uri imageUri = FileProvider.getUriForFile(ReleaseTaskActivity.this,getPackageName() + ".fileprovider",fce);
                                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                                    startActivityForResult(cameraIntent,CAMERA_RESULT);
                                }
                            }else{
                                Toast.makeText(ReleaseTaskActivity.this, "照相机不存在", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 1:
                            float screenWidth = getResources().getDisplayMetrics().widthPixels;

                            // Counts the bound images so the picker allows only the room that is
                            // left, for example a maximum of 5 with 2 bound lets the user pick 3.
                            int bindCount = 0;      //目前已有图片个数,做到上传准确个数的图片
                            for(PicShowInfo info : picShowInfos){
                                if(info.isBind()){
                                    bindCount++;
                                }
                            }

                            // gridExpectedSize fits three thumbnails per row: with a width of 1080
                            // and an x20 dimension of 20, (int)1060 / 3 gives 353 by integer
                            // division.
                            Matisse .from(ReleaseTaskActivity.this)
                                    .choose(MimeType.ofImage())
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, getPackageName() + ".fileprovider"))
                                    .maxSelectable(maxPicCount - bindCount)
                                    .gridExpectedSize((int) (screenWidth - getResources().getDimension(R.dimen.x20)) / 3)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new Glide4Engine())
                                    .forResult(reqCode);
                            break;
                    }
                }
            });
            dialog.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == reqCode){
            if(resultCode == RESULT_OK){            //从相册
                // Each returned path that LFormat.isImage accepts is compressed into "releaseTask"
                // and appended as a bound entry. maxPicInit then moves the "+" to the end: with a
                // maximum of 3 and the list [+], picking A and B goes [+,A] → [A,+] → [A,+,B] →
                // [A,B,+].
                List<String> pics = Matisse.obtainPathResult(data);
                for(String path : pics){
                    if(LFormat.isImage(path)){
                        PicShowInfo fileInfo = new PicShowInfo();
                        fileInfo.setFilePath(ImageCompressUtil.getimage(ReleaseTaskActivity.this, "releaseTask", path).getPath());
                        fileInfo.setIsBind(true);
                        picShowInfos.add(fileInfo);

                        maxPicInit(maxPicCount);
                        mReleaseTaskAdapter.notifyDataSetChanged();
                    }
                }
            }

        }else if(requestCode == CAMERA_RESULT){
            if(resultCode == RESULT_OK){
                PicShowInfo fileInfo = new PicShowInfo();
                // The camera always writes to the same reTaskTemp.jpg, and a compressed copy is
                // added, so the next capture can overwrite the temporary file.
                fileInfo.setFilePath(ImageCompressUtil.getimage(ReleaseTaskActivity.this, "releaseTask", getExternalCacheDir()+"/releaseTask/"+"reTaskTemp.jpg").getPath());
                fileInfo.setIsBind(true);
                picShowInfos.add(fileInfo);

                maxPicInit(maxPicCount);
                mReleaseTaskAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPhotoDel(int index) {
        // Deletes the image file on disk, removes the entry, and lets maxPicInit bring back the
        // "+" slot: with a maximum of 2, deleting A from [A,B] leaves [B,+].
        File file = new File(picShowInfos.get(index).getFilePath());
        if(file.exists() && file.isFile()){
            file.delete();
        }
        picShowInfos.remove(index);
        maxPicInit(maxPicCount);
        mReleaseTaskAdapter.notifyDataSetChanged();
    }


    //压缩图片后加入列表
    private void picSetChange(String path){
        // Same append-then-reslot sequence as in onActivityResult, but compressing through
        // LFormat.compress instead of ImageCompressUtil.
        PicShowInfo fileInfo = new PicShowInfo();
        fileInfo.setFilePath(LFormat.compress(ReleaseTaskActivity.this, "releaseTask", path));
        fileInfo.setIsBind(true);
        picShowInfos.add(fileInfo);

        maxPicInit(maxPicCount);
        mReleaseTaskAdapter.notifyDataSetChanged();
    }


    /**
     * 任务的提交
     */
    private void getCommit(){
        // The progress dialog is dismissed in both the failure and the success callbacks.
        customProDialog.showProDialog("加载中...");

        AjaxParams params = new AjaxParams();
        try {
            /**
             * 任务ID
             * 任务接收ID
             * 用户ID
             */
            params.put("task_id",entiy.getTaskNum());
            params.put("user_task_id",entiy.getReceiveId());
            params.put("user_id",LUserUtil.getInstance().getUser(ReleaseTaskActivity.this).getId()+"");
            params.put("task_remark",etRemark.getText().toString().trim());

            // check_text_content is sent only under the same verify condition used in initView and
            // onClick.
            if (!TextUtils.isEmpty(entiy.getVerify()) && !entiy.getVerify().equals("undefined")) {
                params.put("check_text_content",etVerifyContent.getText().toString().trim());
            }

            // Files are numbered file1, file2 and so on with no gaps, skipping the "+" slot and
            // missing files; for example [A, missing, C, +] sends file1=A and file2=C.
            int count = 1;
            for(int i=0; i<picShowInfos.size(); i++){
                if(picShowInfos.get(i).isBind()){
                    File file = new File(picShowInfos.get(i).getFilePath());
                    if(file.exists() && file.isFile()){
                        params.put("file" + count,file);
                        count++;
                    }
                }
            }
        }catch (Exception e){
            // An exception while building the params is only logged; the post below still goes out
            // with whatever params were already put.
            e.printStackTrace();
        }

        fh.post(Config.URL_SERVER+"/weixin/antAssist/submitTask", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Hands the failure to the base activity's handler with null and then closes the
                // progress dialog; the screen stays open so the user can retry.
                onBaseFailure(null);
                customProDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    BaseModel baseModel = ReleaseTaskActivity.this.fromJosn(s,null,BaseModel.class);
                    // A result of 1 sets RESULT_CODE_RELEASE; any other result shows the server's
                    // msg. In both cases the activity finishes, but if parsing throws, it stays
                    // open.
                    if(baseModel.result == 1) {
                        setResult(RESULT_CODE_RELEASE);
                    }else{
                        Toast.makeText(ReleaseTaskActivity.this,baseModel.msg,Toast.LENGTH_SHORT).show();
                    }
                    finishActivity();
                }catch (Exception e){
                    e.printStackTrace();
                }
                customProDialog.dismiss();
            }
        });
    }

    @Override
    public String getJSONObject() throws JSONException {
        // Returns null; the submission in getCommit is built from AjaxParams, not from JSON.
        return null;
    }

    /**
     * 视图初始化
     */
    private void initView(){
        // When a photo URL is given, it is loaded with centerCrop, high priority and the default
        // head image on error, then circle-cropped; otherwise the default head image is shown as a
        // circle.
        if(!TextUtils.isEmpty(entiy.getPhotoUrl())){
            RequestOptions requestOptions = new RequestOptions().centerCrop().priority(Priority.HIGH).error(R.drawable.default_head_photo);
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(ReleaseTaskActivity.this).load(entiy.getPhotoUrl()).apply(requestOptions).apply(options).into(ivPhoto);
        }else{
            LGlideUtils.getInstance().displayCirImage(ReleaseTaskActivity.this, R.drawable.default_head_photo, ivPhoto);
        }
        // Each field is trimmed directly, so uid, task number, type, price and remark must be
        // non-null.
        tvUid.setText(entiy.getUid().trim());
        tvTaskNum.setText(entiy.getTaskNum().trim());
        tvType.setText(entiy.getType().trim());
        tvPrice.setText(entiy.getPrice().trim()+"元");
        tvRemark.setText(entiy.getRemark().trim());

        tvMaxPicCount.setText("注: 最多可上传"+entiy.getMaxPiccountid().trim()+"张图片");

        // getMaxPiccountid must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; the value sets the upper limit of the grid.
        maxPicCount = Integer.valueOf(entiy.getMaxPiccountid());
        if(!TextUtils.isEmpty(entiy.getVerify()) && !entiy.getVerify().equals("undefined")){
            tvVerify.setVisibility(View.VISIBLE);
            tvVerify.setText(entiy.getVerify());

            tvVerifyTxt.setVisibility(View.VISIBLE);

            etVerifyContent.setVisibility(View.VISIBLE);
            // A stored verify content of "undefined" is shown as an empty field.
            etVerifyContent.setText(entiy.getVerifyContent().equals("undefined") ? "" : entiy.getVerifyContent());
        }else {
            tvVerify.setVisibility(View.GONE);
            tvVerifyTxt.setVisibility(View.GONE);
            etVerifyContent.setVisibility(View.GONE);
        }
    }

    /**
     * 图片最多显示个数的控制以及最后一个位的"+"是否显示
     * @param maxPicCount 最多可上传的图片张数
     */
    private void maxPicInit(int maxPicCount){
        // Removes every unbound entry, then appends one "+" if the count is still below the
        // maximum. For example, with a maximum of 3, [A,+,B] becomes [A,B,+], while [A,B,C] gets
        // no "+". The parameter shadows the field, and each caller passes the field.
        for(int i=picShowInfos.size()-1; i>=0; i--){
            if(!picShowInfos.get(i).isBind()){
                picShowInfos.remove(i);
            }
        }

        if(picShowInfos.size() < maxPicCount){
            if(picShowInfos.size() > 0 && !picShowInfos.get(picShowInfos.size() - 1).isBind()){
                return;
            }
            PicShowInfo picShowInfo = new PicShowInfo();
            picShowInfo.setIsBind(false);
            picShowInfos.add(picShowInfo);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arrive in the order requested, index 0 for CAMERA and index 1 for
        // WRITE_EXTERNAL_STORAGE. If either is denied, LFormat's dialog points the user to the
        // app's permission settings; a grant does not reopen the source dialog.
        if(requestCode == camere && grantResults.length != 0){
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                LFormat.showPermisDialog(this,"在设置-应用-"+getResources().getString(R.string.app_name)+"-权限中开启相机和读写手机存储权限，以正常使用内部功能");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void showPermisDialog(String msg){
        // Builds a dialog whose "去设置" button opens the app's settings through
        // LFormat.goIntentSetting, while "确定" only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage(msg);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LFormat.goIntentSetting(ReleaseTaskActivity.this);
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    private void clearFile(){
        // Deletes the regular files directly inside the cache folder releaseTask, including the
        // camera's temporary capture; subfolders are left as they are.
        File cacheFiles = new File(getExternalCacheDir()+"/releaseTask/");
        if(cacheFiles.exists() && cacheFiles.isDirectory()){
            File[] files = cacheFiles.listFiles();
            for(int i=0; i<files.length; i++){
                if(files[i].exists() && files[i].isFile()){
                    files[i].delete();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the cache files are removed once the activity is torn
        // down, whether or not a submit took place.
        clearFile();    //删除所有缓存文件
    }


    /**
     * 1.是否有绑定的图片
     * @return
     */
    private boolean existPic(){
        // Returns true as soon as one entry is bound; the unbound "+" slot never counts.
        for (PicShowInfo info : picShowInfos) {
            if (info.isBind()){
                return true;
            }
        }
        return false;
    }

    /**
     * 2.验证图片是否存在
     * @return
     */
    private boolean pathEffect(){
        // Returns true if at least one bound image file still exists; other bound files may be
        // missing, and getCommit skips those.
        for (PicShowInfo info : picShowInfos) {
            if (info.isBind()){
                File file = new File(info.getFilePath());
                if (file.exists() && file.isFile()){
                    return true;
                }
            }
        }
        return false;
    }
}
