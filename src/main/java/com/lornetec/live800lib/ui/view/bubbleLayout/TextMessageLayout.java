/*
 * A chat-bubble body that shows one text message. The constructor inflates a text item layout into
 * this view and keeps its TextView, which the setters then fill and colour. getTextViewParamse
 * measures that TextView under a screen-derived maximum width and returns the pixel size in a
 * Paramse holder, so the caller can size the bubble around the text.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.util.DensityUtil;
import com.lornetec.live800lib.util.MResource;

public class TextMessageLayout extends MessageLayout {
/**
 * Filled by initView from the constructor, so it is never null after construction.
 */
public TextView textView=null;
	
	public TextMessageLayout(Context context) {
		super(context);
		initView();
	}

	@Override
	public void initView() {
		LayoutInflater flater = LayoutInflater.from(super.context);
		View view = flater.inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_text_message_item"), this, true);
		textView = (TextView)view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say"));
	}

	public void setText(CharSequence text){
		textView.setText(text);
	}
	/**
	 * Sent messages use the send colour resource and received messages use the accept one;
	 * ContextCompat resolves the resource id to a colour value.
	 */
	public void setTextColor(boolean isMeSend){
		int color;
		if(isMeSend){
			color= MResource.getIdByName(LIVChaterData.getInstance().getContext(), "color", "liv_chating_send_text_color");
			
		}else{
			color= MResource.getIdByName(LIVChaterData.getInstance().getContext(), "color", "liv_chating_accept_text_color");
		}
		textView.setTextColor(ContextCompat.getColor(super.context, color));
	}
	
	
	/**
	 * The size reflects whatever text the TextView already holds, so call setText before
	 * measuring.
	 */
	public Paramse getTextViewParamse(String str) {
		 
		
			int screenWidth=DensityUtil.getScreenWidth(context);
			Paramse params=new Paramse();
			
			//参考文字宽度
			int textWidth=screenWidth - 2*DensityUtil.dip2px(context, 64) - 2*DensityUtil.dip2px(context, 16);
			// Example: on a 1080 px screen at density 3, 64 dp is 192 px and 16 dp is 48 px, so
			// the cap is 1080 - 384 - 96 = 600 px.
			textView.setMaxWidth(textWidth);
			
			// UNSPECIFIED lets the text take its natural size with no parent constraint, and only
			// the max width set above makes long text wrap.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			textView.measure(w, h);
			
			//测量的文字高度
			int textHeight= textView.getMeasuredHeight();
			//测量的文字宽度
			int measureTextWidth = textView.getMeasuredWidth();
			
			params.setWith(measureTextWidth);
			params.setHight(textHeight);

		return params;
	}

	/**
	 * A mutable width and height pair in pixels, both 0 until set.
	 */
	public class Paramse{
		int with=0;

		public int getWith() {
			return with;
		}

		public void setWith(int with) {
			this.with = with;
		}

		public int getHight() {
			return hight;
		}

		public void setHight(int hight) {
			this.hight = hight;
		}

		int hight=0;
	} 
}
