/*
 * Satisfaction rating screen with a comment box. Options with values of 5 or less form the first
 * level. Larger values form a second level, shown by another instance of this activity, which is
 * opened when value 5 is picked. poistion tracks the selected row. Submitting sends that row's
 * value and the comment text to the manager and then closes screens according to the "type" extra.
 * The second level hands its comment back through onActivityResult. The text watcher caps the
 * comment at 200 characters.
 */
package com.lornetec.live800lib.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVEvaluateListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.lornetec.live800lib.ui.adapter.EvaluateAdapter;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.entily.EvaluateEntily;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity{

	private ActionbarView actionbarView = null;
	private LinearLayout root_ll = null;
	private ListView listview = null;
	private EditText et = null;

	private EvaluateAdapter adapter = null;
	private ArrayList<EvaluateEntily> evaluateList = new ArrayList<EvaluateEntily>();

	private ScrollView sv = null;
	
	/**
	 * 输入框文字的最大长度
	 */
	private int ContentMsgMaxLength = 200;
	/**
	 * Shows the character count as "typed/max", for example "37/200".
	 */
	private TextView size_tv = null;
	
	/**
	 * Index into evaluateList of the selected row, or -1 when none is selected.
	 */
	private int poistion = -1;
	
	/**
	 * Request code for opening the second level (101) and the result code it returns on back
	 * (102).
	 */
	private int EVALUATEACTIVITY1 = 101;
	private int EVALUATEACTIVITY2 = 102;
	
	/**
	 * Values of the "type" extra naming what launched this screen; EVALUATE_ACTIVITY means this
	 * instance is the second level.
	 */
	public static final int CHAT_ACTIVITY = 200;
	public static final int EVALUATE_ACTIVITY = 201;
	public static final int END_MESSAGE = 202;
	public static final int EVELUATE = 203;
	
	private int type = 0;
	/**
	 * Set when the source list has any value above 5, which enables opening the second level from
	 * value 5.
	 */
	private boolean isTwoLevelMenu = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_activity_evaluate"));

		// Marks the rating screen as shown; onDestroy clears the flag.
		ChatData.getInstance().setShowEvaluateActivity(true);
		
		type = getIntent().getIntExtra("type", 0);
		
		root_ll = (LinearLayout) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_root_ll"));
		
		actionbarView = new ActionbarView(this);

		actionbarView.titleTv.setText("满意度评价");

		actionbarView.userBtn.setVisibility(View.VISIBLE);
		actionbarView.userBtn.setText("提交");
		actionbarView.userBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit does nothing until a row is selected.
				if(poistion != -1){
					LIVManager.getInstance().evaluate(evaluateList.get(poistion).getValue(), et.getText().toString(), new LIVEvaluateListener() {
						@Override
						public void onEvaluateSuccess() {

							// The result is posted through handler, so the toast and the stored
							// conversation update run on the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LIVChaterData.getInstance().getContext(), "满意度评价成功",Toast.LENGTH_SHORT).show();
									LIVDataManager.updataConversationBeanForEvaluated(EvaluateActivity.this);
								}
							});
						}

						@Override
						public void onEvaluateError(LIVError e) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LIVChaterData.getInstance().getContext(), "满意度评价失败",Toast.LENGTH_SHORT).show();
								}
							});

						}
					});
					// Screens are closed right after the request is sent, without waiting for its
					// result. For the second level, type1 says where the first level came from.
					if(type == CHAT_ACTIVITY){
						ChatData.getInstance().cleanActivityList();
					}else if(type == EVALUATE_ACTIVITY){
						if(getIntent().getIntExtra("type1", 0) == EVELUATE){
							ChatData.getInstance().cleanchatTopActivity();
						}else{
							ChatData.getInstance().cleanActivityList();
						}
					}else if(type == END_MESSAGE){
						ChatData.getInstance().cleanActivityList();
					}else if(type == EVELUATE){
						finish();
					}
					
				}
				
			}
		});
		
		actionbarView.setListener(new ActionbarView.BackListener() {
			@Override
			public void onBack() {
				
				// On the second level, back returns the current comment text to the first level
				// with result code 102.
				if(type == EVALUATE_ACTIVITY){
					Intent intent = new Intent();
					intent.putExtra("content", et.getText().toString());
					setResult(EVALUATEACTIVITY2, intent);
					finish();
				}else if(type == END_MESSAGE){
					ChatData.getInstance().cleanActivityList();
				}else if(type == CHAT_ACTIVITY){
					ChatData.getInstance().cleanActivityList();
				}else if (type == EVELUATE){
					finish();
				}
				
			}
		});
		
		root_ll.addView(actionbarView,0);
		
		size_tv =  (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_size_tv"));
		sv = (ScrollView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_sv"));

		// The scroll view takes focus ahead of its children and grabs it on each touch. This moves
		// focus off the text field when the area is touched. Returning false keeps normal
		// scrolling.
		sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		sv.setFocusable(true);
		sv.setFocusableInTouchMode(true);
		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch(); // -强制聚焦
				return false;
			}
		});
		
		et = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_content_tv"));
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Above 200 characters the text is cut to the first 200. For example, a paste that
				// makes 205 leaves 200 and shows "200/200". setText calls this watcher again with
				// length 200, and the cursor is then moved to the end.
				if (s.length() <= ContentMsgMaxLength) {
					size_tv.setText(setTextLength(s.length(),ContentMsgMaxLength));
				}else{					
					size_tv.setText(setTextLength(ContentMsgMaxLength,ContentMsgMaxLength));
					et.setText(s.subSequence(0, ContentMsgMaxLength));
					Toast.makeText(EvaluateActivity.this, "超出最大字数", Toast.LENGTH_SHORT).show();
					et.setSelection(et.getText().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The second level starts with the comment typed on the first level.
		if(type == EVALUATE_ACTIVITY){
			String msg = getIntent().getStringExtra("msg");
			et.setText(msg);
		}
		
		listview = (ListView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_lv"));
		List<LIVConnectResponse.Evaluate> list = LIVManager.getInstance().getEvaluateList();
		if(list != null && list.size() != 0){
			// First level: only options with a value of 5 or less are listed. Source entry 0 is
			// preselected when it qualifies, and any larger value marks that a second level
			// exists.
			if(type == CHAT_ACTIVITY || type == END_MESSAGE || type == EVELUATE){
				for(int i = 0; i < list.size(); i ++){
					LIVConnectResponse.Evaluate evaluate = list.get(i);
					if(!TextUtils.isEmpty(evaluate.getValue())){
						if(Integer.parseInt(evaluate.getValue()) <= 5){
							if(i == 0){
								poistion = i;
								evaluateList.add(new EvaluateEntily(evaluate.getDescription(), evaluate.getValue(), true));
							}else{
								evaluateList.add(new EvaluateEntily(evaluate.getDescription(), evaluate.getValue(), false));
							}
						}else{
							isTwoLevelMenu = true;
						}
					}
				}
			}else{
				// Second level: only values above 5 are listed. Source entry 5 is preselected and
				// stored as row i - 5, which is 0.
				for(int i = 0; i < list.size(); i ++){
					LIVConnectResponse.Evaluate evaluate = list.get(i);
					if(!TextUtils.isEmpty(evaluate.getValue()) && Integer.parseInt(evaluate.getValue()) > 5){
						if(i == 5){
							poistion = i - 5;
							evaluateList.add(new EvaluateEntily(evaluate.getDescription(), evaluate.getValue(), true));
						}else{
							evaluateList.add(new EvaluateEntily(evaluate.getDescription(), evaluate.getValue(), false));
						}
					}
				}
			}
			
		}
		
		adapter = new EvaluateAdapter(evaluateList, this);
		listview.setAdapter(adapter);
		// Height is fixed to the sum of all rows, so the list is laid out at full length inside
		// the page.
		fixListViewHeight(listview);
				
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old selection is cleared before the tapped row is toggled. For example, with
				// row 2 selected, tapping row 2 clears it, then sees it unselected and selects it
				// again, so a tap always leaves the tapped row selected.
				EvaluateEntily entily = evaluateList.get(position);
				
				if(poistion != -1){
					evaluateList.get(poistion).setIsclick(false);
					poistion = -1;
				}
				
				if(entily.isIsclick()){
					entily.setIsclick(false);
					poistion = -1;
				}else{
					entily.setIsclick(true);
					poistion = position;
				}
				
				// Redraws the list through handler so the new check state shows.
				handler.sendMessage(handler.obtainMessage());
				
				if((type == CHAT_ACTIVITY || type == END_MESSAGE || type == EVELUATE)  && !TextUtils.isEmpty(entily.getValue())){
					// Picking value 5 when a second level exists opens it, passing the origin as
					// type1 and the current text as msg.
					if((Integer.parseInt(entily.getValue()) == 5) && isTwoLevelMenu){
						Intent intent = new Intent(EvaluateActivity.this,EvaluateActivity.class);
						intent.putExtra("type", EVALUATE_ACTIVITY);
						if(type == CHAT_ACTIVITY){
							intent.putExtra("type1", CHAT_ACTIVITY);
						}
						if(type == END_MESSAGE){
							intent.putExtra("type1", END_MESSAGE);
						}
						if(type == EVELUATE){
							intent.putExtra("type1", EVELUATE);
						}
						intent.putExtra("msg", et.getText().toString());
						startActivityForResult(intent, EVALUATEACTIVITY1);
					}
				}
				
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. Unlike the action-bar back, END_MESSAGE here only
		// finishes this screen, and CHAT_ACTIVITY clears the activity list instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(type == EVALUATE_ACTIVITY){
				Intent intent = new Intent();
				intent.putExtra("content", et.getText().toString());
				setResult(EVALUATEACTIVITY2, intent);
				finish();
			}else if(type == END_MESSAGE){
				finish();
			}else if(type == CHAT_ACTIVITY){
				ChatData.getInstance().cleanActivityList();
			}else if (type == EVELUATE){
				finish();
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 按所有子项的高度给ListView设置高度
	 */
	private void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row is measured with unspecified width and height. The dividers between rows are
		// then added: for example, 3 rows of 100 px with 2 px dividers give 304 px.
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			View listViewItem = listAdapter.getView(index, null, listView);

			listViewItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
	
	/**
	 * 拼接已输入字数与最大字数
	 * 
	 * @param inputLength 已输入的长度
	 * @param maxLength 最大长度
	 * @return 形如 "已输入/最大" 的字符串
	 */
	private String setTextLength(int inputLength, int maxLength) {
		// Returns the two counts joined by a slash, for example 12 and 200 give "12/200".
		StringBuffer sBuffer = new StringBuffer(Integer.toString(inputLength));
		sBuffer.append("/").append(Integer.toString(maxLength));
		return sBuffer.toString();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After returning from the second level by back, the selection moves to row 0 when a row
		// was selected, and the returned comment replaces the text.
		if(resultCode == EVALUATEACTIVITY2 && requestCode == EVALUATEACTIVITY1){
			if(poistion != -1){
				evaluateList.get(poistion).setIsclick(false);
				poistion = 0;
				evaluateList.get(poistion).setIsclick(true);
				handler.sendMessage(handler.obtainMessage());
			}
			
			String msg = data.getStringExtra("content");
			et.setText(msg);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from the click listeners
	 * refresh the adapter on that thread.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatData.getInstance().setShowEvaluateActivity(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

}
