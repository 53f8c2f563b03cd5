package com.lornetec.live800lib.mode.EmotionManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理。A message carries an emoticon as the text "[name]"; the image of the i-th name is the
 * drawable liv_emotion_00 ... liv_emotion_23. The list order is the order of the emoticon panel.
 */
public class LIVEmotionManager {

    private static final String[] NAMES = {
            "smile", "laugh", "grin", "wink", "cry", "angry",
            "shy", "cool", "kiss", "love", "surprise", "sad",
            "sleepy", "sweat", "tongue", "doubt", "bye", "clap",
            "ok", "good", "rose", "heart", "coffee", "gift"};

    /**
     * A name between square brackets, e.g. "[smile]". Names not in the list are left as text.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[([a-z]+)\\]");

    private Context context = null;
    private List<Emoticon> emoticonList = new ArrayList<Emoticon>();
    private HashMap<String, Emoticon> emoticonMap = new HashMap<String, Emoticon>();

    private LIVEmotionManager() {
        context = LIVChaterData.getInstance().getContext();
        for (int i = 0; i < NAMES.length; i++) {
            String drawableName = "liv_emotion_" + (i < 10 ? "0" + i : "" + i);
            Emoticon emoticon = new Emoticon(NAMES[i], getBitmap(drawableName));
            emoticonList.add(emoticon);
            emoticonMap.put(NAMES[i], emoticon);
        }
    }

    /**
     * Draws the drawable into a 24dp square bitmap, so bitmap images and shape drawables give the
     * same size in the panel and in the text.
     */
    private Bitmap getBitmap(String drawableName) {
        Drawable drawable = context.getResources().getDrawable(MResource.getIdByName(context, "drawable", drawableName));
        int size = DensityUtil.dip2px(context, 24);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    public List<Emoticon> getEmoticonList() {
        return emoticonList;
    }

    /**
     * Returns the text with every known "[name]" shown as its image; the characters stay the same,
     * so the text still reads "[name]" when copied or sent.
     */
    public SpannableString getShowContent(String text) {
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            Emoticon emoticon = emoticonMap.get(matcher.group(1));
            if (emoticon != null) {
                spannableString.setSpan(new ImageSpan(context, emoticon.getBitmap()),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 消息是否包含表情
     */
    public boolean isEmotionMessage(String text) {
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            if (emoticonMap.containsKey(matcher.group(1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 一个表情：名称和图片
     */
    public static class Emoticon {
        private String name;
        private Bitmap bitmap;

        public Emoticon(String name, Bitmap bitmap) {
            this.name = name;
            this.bitmap = bitmap;
        }

        public String getName() {
            return name;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * 单例模式
     */
    private static class live800Instance {
        private static final LIVEmotionManager INSTANCE = new LIVEmotionManager();
    }

    public static LIVEmotionManager getInstance() {
        return live800Instance.INSTANCE;
    }
}
