/*
 * Builds a dialog with two tappable regions whose layout, style and view ids are all resolved by
 * name through MResource against the SDK's stored context. A Builder keeps the caller's context
 * and listener until create() inflates the layout and wires each region's click to onClose or
 * onFinish. Neither handler dismisses the dialog, so showing and closing it are left to the caller
 * or the listener.
 */
package com.lornetec.live800lib.ui.view.closeviewdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

public class CloseViewDialog extends Dialog {


    public CloseViewDialog(Context context) {
        super(context);
    }

    public CloseViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public  static  class Builder {

        private Context context = null;
        private  CloseViewDialogListener listener = null;

        public Builder(Context context,CloseViewDialogListener listener) {

            this.context = context;
            this.listener = listener;
        }

        public CloseViewDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The liv_Dialog style id is passed as the theme, so the window's look comes from that
            // style and not the default dialog theme.
            CloseViewDialog dialog = new CloseViewDialog(context,
                    MResource.getIdByName(LIVChaterData.getInstance().getContext(), "style", "liv_Dialog"));

            View layout = inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_dialog_close_view"),
                    null);

            RelativeLayout closeRl = (RelativeLayout) layout.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_close_rl"));
            RelativeLayout finishRl = (RelativeLayout) layout.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_finish_rl"));
            // Each tap calls the listener again, and the dialog stays open unless the listener
            // closes it.
            closeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClose();
                }
            });
            finishRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFinish();
                }
            });

            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            return dialog;

        }


    }



    public interface CloseViewDialogListener{

        /**
         * Runs on the main thread when liv_close_rl is tapped; onFinish runs the same way for
         * liv_finish_rl.
         */
        public void onClose();

        public void onFinish();

    }


}
