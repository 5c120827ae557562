/*
 * Runs the recovery of selected images, files or videos and closes the screen once the server
 * accepts the usage count. Each recover method records the kind and item count, opens a progress
 * dialog seeded with that count and hands the list to the shared ScanManager with one callback.
 * The callback forwards progress to the dialog. When copying ends it dismisses the dialog and
 * uploads the count through ApiRequests. On a successful reply it stores the remaining count and,
 * while the activity is attached, calls setResult. release() detaches the activity and dialog, and
 * the callback checks both for null.
 */
package cn.ixdemex.datarecovery.recover;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.RecoveryProgressDialog;
import cn.ixdemex.datarecovery.model.WWFileModel;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RecoverController {
    private BaseActivity activity;
    /** Outlives release(), so a copy that ends after it still reports its use. */
    private final Context appContext;
    /**
     * Set to 1, 2 or 3 by recoverImages, recoverFiles and recoverVideos, and read by setResult to
     * choose the "type" extra.
     */
    private int recoverType;
    /**
     * Size of the latest non-empty selection; it seeds the dialog, is uploaded in onDone and is
     * returned as recoverSize.
     */
    private int recoverCount;
    private RecoveryProgressDialog progressDialog;

    public RecoverController(BaseActivity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * Maps the recovery kind to the "type" extra (images 6, files 4, videos 5), adds the count and
     * finishes the activity with result code 1001. Example: three images give type 6 and
     * recoverSize 3. With recoverType still 0, no type extra is added.
     */
    public void setResult() {
        Toast.makeText(activity, "恢复成功，请在相册中查看", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        if (recoverType == 1) {
            intent.putExtra("type", 6);
        } else if(recoverType == 2){
            intent.putExtra("type", 4);
        }else if(recoverType == 3){
            intent.putExtra("type", 5);
        }

        intent.putExtra("recoverSize", recoverCount);
        activity.setResult(1001, intent);
        activity.finish();
    }

    /**
     * 恢复图片
     * @param results 选中的图片
     */
    public void recoverImages(ArrayList<WWImgModel> results) {
        // Assigned before the empty check, so an empty selection still changes the kind a later
        // setResult reports.
        recoverType = 1;
        if (results == null || results.isEmpty()) {
            CommonUtils.showToast(activity, "请选择需要恢复的图片");
        } else {
            recoverCount = results.size();
            progressDialog = new RecoveryProgressDialog(activity);
            progressDialog.show();
            // The dialog starts at zero done out of the selection size; later callback updates
            // vary only the second argument.
            progressDialog.updateProgress(results.size(),0);
            ScanManager.getInstance().copyImages(results, recoverCallback);
        }
    }

    /**
     * 恢复文件
     * @param resultFiles 选中的文件
     */
    public void recoverFiles(ArrayList<WWFileModel> resultFiles) {
        recoverType = 2;
        if (resultFiles == null || resultFiles.isEmpty()) {
            CommonUtils.showToast(activity, "请选择需要恢复的文件");
        } else {
            recoverCount = resultFiles.size();
            progressDialog = new RecoveryProgressDialog(activity);
            progressDialog.show();
            progressDialog.updateProgress(resultFiles.size(),0);
            ScanManager.getInstance().copyFiles(resultFiles, recoverCallback);
        }
    }

    public void recoverVideos(ArrayList<WWVideoModel> results) {
        recoverType = 3;
        if (results == null || results.isEmpty()) {
            CommonUtils.showToast(activity, "请选择需要恢复的文件");
        } else {
            recoverCount = results.size();
            progressDialog = new RecoveryProgressDialog(activity);
            progressDialog.show();
            progressDialog.updateProgress(results.size(),0);
            ScanManager.getInstance().copyVideos(results, recoverCallback);
        }
    }

    /**
     * All three recover methods share this callback, so a second recovery started before onDone
     * overwrites the kind, count and dialog it uses.
     */
    private ScanManager.RecoverCallback recoverCallback = new ScanManager.RecoverCallback() {
        @Override
        public void onProgress(int progress) {
            if (progressDialog != null) {
                progressDialog.updateProgress(-1,progress);
            }
        }

        @Override
        public void onDone() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The activity finishes only after the count upload succeeds. A failed request or reply
            // shows its message and leaves the screen open. After release only the count is kept.
            ApiRequests.uploadUsedCount(appContext, recoverCount, 1, new NetworkClient.ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    // The reply is parsed from result.toString() as JSON, and isSucceed decides
                    // between storing the remaining count and showing the server message.
                    WWUploadCountRes res = new Gson().fromJson(result.toString(), WWUploadCountRes.class);
                    if (res.isSucceed) {
                        UserDataStore.setRemainCount(appContext, res.data.remainCount, 1);
                        if (activity != null) {
                            setResult();
                        }
                    } else if (activity != null) {
                        CommonUtils.showToast(activity, res.message);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (activity != null) {
                        CommonUtils.showToast(activity, errorMessage);
                    }
                }
            });
        }
    };

    /**
     * A copy or upload still running after this skips every dialog and activity step through the
     * callbacks' null checks.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
