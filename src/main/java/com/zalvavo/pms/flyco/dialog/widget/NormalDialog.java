package com.zalvavo.pms.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavo.pms.flyco.dialog.listener.OnBtnClickL;

/**
 * Untitled dialog with a content text and two buttons, "取消" on the left and "确定" on the right.
 */
public class NormalDialog extends Dialog {
    private OnBtnClickL onBtnLeftClickL, onBtnRightClickL;

    public NormalDialog(Context context, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView tvContent = new TextView(context);
        tvContent.setText(content);
        tvContent.setTextColor(0xff383838);
        tvContent.setTextSize(16);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(pad, pad, pad, pad);
        root.addView(tvContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout btns = new LinearLayout(context);
        btns.setOrientation(LinearLayout.HORIZONTAL);
        Button btnLeft = new Button(context);
        btnLeft.setText("取消");
        Button btnRight = new Button(context);
        btnRight.setText("确定");
        btns.addView(btnLeft, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btns.addView(btnRight, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(btns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnLeftClickL.onBtnClick();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnRightClickL.onBtnClick();
            }
        });
        setContentView(root);
    }

    /**
     * Binds the listeners left to right: index 0 to "取消", index 1 to "确定".
     */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        onBtnLeftClickL = onBtnClickLs[0];
        onBtnRightClickL = onBtnClickLs[1];
    }
}
