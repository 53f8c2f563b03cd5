/*
 * A RelativeLayout that inflates a text field and a send button by resource name and exposes both
 * as public fields for the caller to wire up. During construction both are tinted with the theme
 * colour from LIVColor: the button text directly, and the text cursor through reflection on
 * TextView's internal fields. If any reflection step fails, the error is swallowed and the cursor
 * keeps its default look.
 */
package com.lornetec.live800lib.ui.view.inputbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.util.MResource;

import java.lang.reflect.Field;

public class InputBoxView extends RelativeLayout {

    public EditText inputBox = null;

    public Button sendBtn = null;

    private Context context = null;

    public InputBoxView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /** init view
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater
                .inflate(
                        MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                                "layout", "liv_view_inputbox"), this, true);

        inputBox = (EditText) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                "id", "liv_input_box"));

        sendBtn = (Button) view.findViewById(MResource.getIdByName(
                LIVChaterData.getInstance().getContext(), "id", "liv_send_btn"));

        // getThemeColor returns a string such as "#6199DE", which parseColor turns into the opaque
        // int 0xFF6199DE.
        sendBtn.setTextColor(Color.parseColor(LIVColor.getThemeColor(context)));

        setCursorDrawableColor(inputBox, Color.parseColor(LIVColor.getThemeColor(context)));


    }

    /** set textcursor drawable color
     * @param editText
     * @param color
     */
    private void setCursorDrawableColor(EditText editText, int color) {
        // Any step can throw if a field is absent or has another type; catching Throwable turns
        // every such failure into a silent no-op.
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawables and set a color filter
            Drawable[] drawables = new Drawable[] {
                    editText.getContext().getResources().getDrawable(drawableResId),
                    editText.getContext().getResources().getDrawable(drawableResId) };

            // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the theme
            // colour.
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);


            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);

        } catch (Throwable ignored) {
        }
    }


}
