/*
 * Shows a full-width bottom sheet listing the repair types from CommonUtils.getRepairTypes in a
 * RecyclerView. The adapter reports the chosen type into selectedType, and the confirm button
 * hands that value to the registered ClickListener. The static show helper keeps one live instance
 * by dismissing the previous one before creating and showing a new one. The confirm handler does
 * not dismiss the sheet; closing is left to the listener or to an outside touch.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWRepairTypeModel;
import cn.ixdemex.datarecovery.ui.adapter.RepairTypeAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.SpaceItemDecoration2;

import java.util.List;

public class RepairTypeDialog extends Dialog {

    private Context context;
    /**
     * The most recently shown dialog from show(Context); held statically, so that dialog and its
     * context stay reachable after it closes.
     */
    private static RepairTypeDialog instance;
    private RepairTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Null until the adapter reports a selection, so confirming with nothing picked passes null to
     * the listener.
     */
    private WWRepairTypeModel selectedType;
    public ClickListener listener;
    public RepairTypeDialog(@NonNull Context context) {
        super(context, R.style.RechargeDialog);
        this.context = context;
    }

    public static RepairTypeDialog show(Context context) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new RepairTypeDialog(context);
        instance.setCanceledOnTouchOutside(true);
        instance.show();
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge);
        findViewById(R.id.btn_type).setOnClickListener((view) -> {
            onConfirmClick(view);
        });
        recyclerView = findViewById(R.id.repair_recyclerView);
        // Item spacing is the udesk_4 dimension, truncated to whole pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration2((int)context.getResources().getDimension(R.dimen.udesk_4)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        List<WWRepairTypeModel> repairModels = CommonUtils.getRepairTypes();
        adapter = new RepairTypeAdapter(context,repairModels);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemListener(new RepairTypeAdapter.OnItemListener() {
            @Override
            public void onTypeSelected(WWRepairTypeModel type) {
                selectedType = type;
            }

            @Override
            public void onTypeClicked(WWRepairTypeModel type) {
            }
        });
        adjustWindow();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.click(selectedType);
        }
    }

    /**
     * Bottom gravity, the rechargeAnimStyle window animation and the full cached screen width
     * anchor the sheet to the bottom edge.
     */
    private void adjustWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.rechargeAnimStyle);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = CommonUtils.screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * The public listener field can also be assigned directly; the latest assignment wins either
     * way.
     */
    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        public void click(WWRepairTypeModel typeModel);
    }
}
