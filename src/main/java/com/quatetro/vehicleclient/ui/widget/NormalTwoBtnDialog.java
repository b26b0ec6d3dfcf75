/*
 * Builds a centred two-button dialog from an inflated layout and passes Confirm and Cancel taps to
 * a caller-supplied listener. The constructor inflates the view, hands it to the inner ViewHolder
 * to look up its widgets and wire clicks, then sizes the root layout to the screen width. The
 * public setters write text or button backgrounds through that same holder, so they work once
 * construction has finished.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;

public class NormalTwoBtnDialog extends Dialog
{

    /**
     * Callback for the two buttons; when no listener is set, taps are ignored, and nothing in this
     * class dismisses the dialog on a tap.
     */
    public interface DialogBtnListener {
        /**
         * 确定按钮点击
         */
        void btnConfirmClick();

        /**
         * 取消按钮点击
         */
        void btnCancelClick();
    }

    private DialogBtnListener listener;
    private Context context;
    /**
     * Created by the field initializer, which runs before the constructor body, so the holder
     * already exists when init fills it.
     */
    public NormalTwoBtnDialog.ViewHolder holder = new NormalTwoBtnDialog.ViewHolder();

    public NormalTwoBtnDialog(Context context) {
        // Starts with an empty title, no content and no listener; a listener can be attached later
        // with setDialogBtnListener.
        this(context, R.style.Theme_Dialog_NoTitleBar, "", "", null);
    }

    public NormalTwoBtnDialog(Context context, String title, String content, DialogBtnListener listener)
    {
        this(context, R.style.Theme_Dialog_NoTitleBar, title, content, listener);

    }


    public NormalTwoBtnDialog(Context context, int theme, String title, String content, DialogBtnListener listener) {

        super(context, theme);
        this.context = context;
        this.listener = listener;
        // Order matters: init must find llDialog before setFullScreen sets its layout params, or
        // that call would fail on a null view.
        View view = View.inflate(context, R.layout.dialog_normal_two_btn, null);
        holder.init(view,title,content);
        setContentView(view);
        setBottomAnimation();
        setFullScreen();
    }

    /**
     * Writes through the holder's views, which are only set after the constructor has run init.
     */
    public void setTotal(String total)
    {
        holder.tvTotal.setText(total);
    }

    public  void setDetail(String detail)
    {
        holder.tvDetail.setText(detail);
    }

    public void setGiveCash(String total)
    {
        holder.tvGiveCash.setText(total);
    }



    /**
     * Passing -1 leaves the layout's own button background unchanged.
     */
    public void setCancelRes(int resId) {
        holder.setCancelRes(resId);
    }

    public void setConfirmRes(int resId) {
        holder.setConfirmRes(resId);
    }

    private void setBottomAnimation() {
        // Only centres the window; no animation is set here.
        getWindow().setGravity(Gravity.CENTER);
    }

    private void setFullScreen()
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
        // The width comes from the default display, so on a 1080-pixel-wide screen llDialog gets
        // 1080 px of width and a height that wraps its content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        holder.llDialog.setLayoutParams(lp);
    }


    public class ViewHolder
    {
        private LinearLayout llDialog;
        private TextView dialogTitle;
        private TextView tvTotal;
        private TextView tvDetail;
        private TextView tvGiveCash;
        private Button btnCancel;
        private Button btnConfirm;

        public void init(View view)
        {
            init(view,null,null);
        }

        public void init(View view, String title, String content) {

            llDialog = (LinearLayout)view.findViewById(R.id.ll_dialog);
            dialogTitle = (TextView)view.findViewById(R.id.dialogTitle);
            tvTotal = (TextView)view.findViewById(R.id.tvTotal);
            tvDetail = (TextView)view.findViewById(R.id.tvDetail);
            tvGiveCash = (TextView)view.findViewById(R.id.tvGiveCash);
            btnCancel = (Button)view.findViewById(R.id.btnCancel);
            btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
            // Null or empty titles become "", so setText below always receives a string.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(content)) {
            }

            dialogTitle.setText(title);
            btnCancel.setOnClickListener(onClickListener);
            btnConfirm.setOnClickListener(onClickListener);

        }

        /**
         * Both buttons share this one listener and are told apart by view id; the outer listener
         * field is read at click time, so a later setDialogBtnListener call takes effect.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btnConfirm:
                        if (listener != null)
                        {
                            listener.btnConfirmClick();
                        }
                        break;
                    case R.id.btnCancel:
                        if (listener != null)
                        {
                            listener.btnCancelClick();
                        }
                        break;
                }
            }
        };

        public void setCancelRes(int resId)
        {
            if(resId != -1)
            {
                btnCancel.setBackgroundResource(resId);
            }
        }

        public void setConfirmRes(int resId)
        {
            if(resId != -1)
            {
                btnConfirm.setBackgroundResource(resId);
            }
        }

    }

    /**
     * Replaces any listener given to the constructor; passing null makes both buttons do nothing.
     */
    public void setDialogBtnListener(DialogBtnListener listener)
    {
        this.listener = listener;

    }


}
