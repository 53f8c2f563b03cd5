/*
 * A LinearLayout that inflates the emoticon grid layout into itself and exposes its GridView
 * through a public field for callers to fill. It consumes move gestures itself, so the grid never
 * receives drags.
 */
package com.lornetec.live800lib.ui.view.emotiongridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

public class EmotionGridView  extends LinearLayout {

    public GridView gridView=null;

    public EmotionGridView(Context context) {
        super(context);
        initView(context);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true stops ACTION_MOVE from reaching any child, while down and up events still
        // pass through, so taps on grid items keep working.
        if (ev.getAction()== MotionEvent.ACTION_MOVE){

            return  true;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v=inflater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_view_emoticon_grid_view"),this,true);
        gridView=(GridView) v.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_emotion_gv"));

    }

}
