/*
 * Picks the SDK's accent colour and themed drawables from a single string resource,
 * liv_color_theme. getTheme maps that string to BLUED, RED or ORANGE, and each getter branches on
 * the result to return either a hex colour string or a drawable id resolved by name. The theme is
 * read from resources again on every call, with nothing cached.
 */
package com.lornetec.live800lib.ui.view.color;

import android.content.Context;
import android.text.TextUtils;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

public class LIVColor {


    public static final int BLUED=0;
    public static final int RED=1;
    public static final int ORANGE=2;



    /**
     * Since getTheme returns only 0, 1 or 2, the final branch means ORANGE; the result is a
     * #RRGGBB string meant for Color.parseColor.
     */
    public static String getThemeColor(Context context){
        if (getTheme(context)==BLUED) {
            return "#6199DE";
        } else if (getTheme(context)==RED) {
            return "#DD2727";
        } else {
            return "#f27509";
        }

    }

    public static  int getBubble(Context context){

        int drawableID;

        if (getTheme(context)==BLUED){

            drawableID= MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_balloon_me");

        }else if (getTheme(context)==RED){

            drawableID=MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_balloon_me_red");
        } else{
            drawableID=MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_balloon_me_orange");

        }

        return drawableID;



    }

    public static int getNewMessageColor(Context context){

        int drawableID=0;
        if(getTheme(context)==BLUED){
            drawableID=MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_new_message_blued_button");
        }else if (getTheme(context)==RED){
            drawableID=MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_new_message_red_button");
        }else {
            drawableID=MResource.getIdByName(LIVChaterData.getInstance().getContext(),"drawable","liv_new_message_orange_button");
        }
        return drawableID;
    }




    public static int getTheme(Context context){

        int them= BLUED;
        // The id is resolved in the SDK's stored context, but the text is read through the
        // caller's context resources.
        String theme=context.getResources().getString(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"string","liv_color_theme"));
        if (TextUtils.isEmpty(theme)){
            them=BLUED;
        }else {
            // Matching is exact and case-sensitive, so an empty string or an unrecognised value
            // such as "LIVColorThemeGreen" leaves the BLUED default.
            if (theme.equals("LIVColorThemeRed")){
                them=RED;
            }else if(theme.equals("LIVColorThemeBlue")){
                them=BLUED;
            }else if(theme.equals("LIVColorThemeOrange")){
                them=ORANGE;
            }
        }

        return them;

    }




}
