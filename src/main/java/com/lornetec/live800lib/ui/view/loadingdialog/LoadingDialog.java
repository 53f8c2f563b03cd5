/*
 * Static factories for the SDK's two helper dialogs: a loading dialog with an animated image and a
 * tip line, and the close-view dialog built through CloseViewDialog.Builder. Layouts, ids, the
 * animation and the styles are found by name through MResource against the SDK's stored context.
 * Both dialogs are returned unshown, and the caller shows and dismisses them.
 */
package com.lornetec.live800lib.ui.view.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.closeviewdialog.CloseViewDialog;
import com.lornetec.live800lib.util.MResource;

public class LoadingDialog {


    public static Dialog createLoadingDialog(Context context,String tip) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_dialog_loading"), null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_dialog_view"));// 加载布局

        ImageView loadingImage = (ImageView) v.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_img"));
        TextView tipTextView = (TextView) v.findViewById(MResource.getIdByName(
                LIVChaterData.getInstance().getContext(), "id", "liv_tipTextView"));// 提示文字


        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(LIVChaterData.getInstance().getContext(),"anim","liv_loading_animation"));

        // The animation starts here, at creation, before the dialog is ever shown.
        loadingImage.startAnimation(loadingAnimation);
        // 使用ImageView显示动画
        tipTextView.setText(tip);// 设置加载信息


        Dialog loadingDialog = new Dialog(context, MResource.getIdByName(LIVChaterData.getInstance().getContext(), "style", "liv_loading_dialog"));// 创建自定义样式dialog
        // setCancelable(false) also blocks dismissal by touching outside, so only an explicit
        // dismiss removes this dialog.
        loadingDialog.setCancelable(false);//不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局


        return loadingDialog;

    }



    public static Dialog createColseViewDialog(Context context,CloseViewDialog.CloseViewDialogListener listener) {

        Dialog closeViewDialog = new CloseViewDialog.Builder(context, listener).create();

        // Unlike the loading dialog, this one closes on a touch outside its window; taps on its
        // two regions inside go to the listener as onClose or onFinish.
        closeViewDialog.setCanceledOnTouchOutside(true);

        return closeViewDialog;

    }








}
