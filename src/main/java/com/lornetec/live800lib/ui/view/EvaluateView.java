/*
 * Renders one evaluate chat message as a two-level rating form and turns taps into changes on that
 * message. A bind call draws a row of first-level score items, a list of second-level reasons once
 * the status leaves the default, a comment box for some scores and a submit button, all from the
 * message's lists, its PositionBean and its status. Taps only edit the message and then ask the
 * owner, through RefreshListener, to rebind, so the view keeps no selection of its own. Submitting
 * copies the chosen values onto the message, sends it through LIVManager, locks and saves the
 * form, and a failure unlocks it again.
 */
package com.lornetec.live800lib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataDaoUtil;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVEvaluateListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.util.MResource;

import java.util.ArrayList;

public class EvaluateView extends LinearLayout {
    /**
     * Set by setNotifyDataSetChanged; each tap and submit result calls it, and when it is null the
     * message still changes but nothing redraws.
     */
    private RefreshListener refreshListener;
    private EditText editText;
    /**
     * The watcher added by the last bind, kept so the next bind can detach it.
     */
    private TextWatcher textWatcher;
    private LinearLayout evaluateDescriptionLinearLayout;
    /**
     * Holds the first-level score items; linearLayout2 holds the second-level reason items, and
     * both are emptied and refilled on each bind.
     */
    private LinearLayout linearLayout;
    private LinearLayout linearLayout2;
    private Button button;
    //Toast单例对象
    private Toast mToast;

    /**
     * Every constructor ends in init, so the inflated children exist whichever way the view is
     * created.
     */
    public EvaluateView(Context context) {
        super(context);
        init(context);
    }

    public EvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view as root, and resolves the layout and each id by name through
        // MResource against the SDK's stored context, not the view's own.
        View view = LayoutInflater.from(context).inflate(
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_evaluate_message_view"),
                this);
        linearLayout = (LinearLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                "id", "evaluate_ll"));
        linearLayout2 = (LinearLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                "id", "linearlayout_lv2"));
        evaluateDescriptionLinearLayout = (LinearLayout) view.findViewById(
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "evaluate_description"));
        editText = (EditText) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "et"));
        button = (Button) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "button"));
    }

    /**
     * Status and the selected first-level position are read once here and captured by the click
     * listeners, so a tap acts on the state of the last bind until the owner rebinds.
     */
    public void setLivChatEvaluateMessage(final LIVMessage message) {
        final LIVChatEvaluateMessage livChatEvaluateMessage = (LIVChatEvaluateMessage) message.getMessageContent();
        editText.setText(livChatEvaluateMessage.getContent());
        editText.setSelection(editText.getText().length());
        // While a finger is on the edit text the parent is asked not to intercept the gesture, so
        // a scrolling container does not take it; the request is dropped on ACTION_UP, and
        // returning false leaves normal editing to the EditText.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "et")) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // The last bind's watcher goes, so one watcher serves the message now shown.
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the message from the edit text's tag rather than the bound message, then
                // copies the text into its content on each change.
                final LIVChatEvaluateMessage evaluateMessage = (LIVChatEvaluateMessage) editText.getTag();
                if (s != null) {
                    evaluateMessage.setContent(s.toString() + "");
                }
            }
        });
        // These lists and the PositionBean belong to the message and are changed in place by the
        // listeners below.
        final ArrayList<LIVChatEvaluateMessage.EvaluationBean> evaluationByLv1List = livChatEvaluateMessage.getEvaluationByLv1List();
        final ArrayList<LIVChatEvaluateMessage.EvaluationBean> evaluationByLv2List = livChatEvaluateMessage.getEvaluationByLv2List();
        LIVChatEvaluateMessage.PositionBean positionBean = livChatEvaluateMessage.getPositionBean();
        final int selectedLv1Position = positionBean.getLv1Position();
        final int status = livChatEvaluateMessage.getStatus();
        linearLayout.removeAllViews();
        for (int i = 0; i < evaluationByLv1List.size(); i++) {
            final int lv1Position = i;
            itemEvaluateView evaluateView = new itemEvaluateView(getContext());
            evaluateView.setOnClickListener(null);
            evaluateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the default status a tap starts a fresh PositionBean with only the
                    // first level set and makes the form clickable; in the clickable status the
                    // bean is kept, so an earlier reason choice survives a score change; in the
                    // non-clickable status nothing happens.
                    if (status == LIVChatEvaluateMessage.DEFAULT_STATUS) {// 打分
                        LIVChatEvaluateMessage.PositionBean bean = new LIVChatEvaluateMessage.PositionBean();
                        bean.setLv1Position(lv1Position);
                        livChatEvaluateMessage.setPositionBean(bean);
                        livChatEvaluateMessage.setStatus(LIVChatEvaluateMessage.CLICKABLE_STATUS);
                        if (refreshListener != null) {
                            refreshListener.onRefreshListener();
                        }
                    } else if (status == LIVChatEvaluateMessage.CLICKABLE_STATUS) {
                        // Tapping the score already selected at bind time does nothing and skips
                        // the refresh.
                        if (lv1Position == selectedLv1Position) {
                            return;
                        }
                        LIVChatEvaluateMessage.PositionBean currentBean = livChatEvaluateMessage.getPositionBean();
                        currentBean.setLv1Position(lv1Position);
                        livChatEvaluateMessage.setPositionBean(currentBean);
                        livChatEvaluateMessage.setStatus(LIVChatEvaluateMessage.CLICKABLE_STATUS);
                        if (refreshListener != null) {
                            refreshListener.onRefreshListener();
                        }
                    }
                }
            });
            ImageView imageView = evaluateView.getImageView();
            TextView titleTextView = evaluateView.getTextView();
            // Before any choice every circle is unfilled and only the first and last labels show,
            // in grey.
            if (status == LIVChatEvaluateMessage.DEFAULT_STATUS) {
                imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                        "satisfactionr_circular_selected_un"));
                if (i == 0 || i == evaluationByLv1List.size() - 1) {
                    titleTextView.setVisibility(VISIBLE);
                    titleTextView.setTextColor(Color.parseColor("#CCCCCC"));
                    titleTextView.setText(evaluationByLv1List.get(i).getContent());
                } else {
                    titleTextView.setVisibility(INVISIBLE);
                }
            } else {
                // After a choice the row fills up to and including the selection and only the
                // selected label shows, in blue; for example with five items and selection 2,
                // items 0 to 2 are filled and only item 2 shows its label.
                if (i < selectedLv1Position) {
                    imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                            "satisfactionr_circular_selected"));
                    titleTextView.setVisibility(INVISIBLE);
                } else if (i == selectedLv1Position) {
                    imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                            "satisfactionr_circular_selected"));
                    titleTextView.setTextColor(Color.parseColor("#099FDE"));
                    titleTextView.setText(evaluationByLv1List.get(i).getContent());
                    titleTextView.setVisibility(VISIBLE);
                } else {
                    imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                            "satisfactionr_circular_selected_un"));
                    titleTextView.setVisibility(INVISIBLE);
                }
            }
            linearLayout.addView(evaluateView);
        }
        final int lv2Position = positionBean.getLv2Position();
        linearLayout2.removeAllViews();
        for (int i = 0; i < evaluationByLv2List.size(); i++) {
            final int postion = i;
            // Reasons are drawn only in the clickable or non-clickable status; in the default
            // status this row stays empty.
            if (status == LIVChatEvaluateMessage.CLICKABLE_STATUS || status == LIVChatEvaluateMessage.NON_CLICKABLE_STATUS) {
                itemEvaluateView evaluateView = new itemEvaluateView(getContext());
                ImageView imageView = evaluateView.getImageView();
                TextView titleTextView = evaluateView.getTextView();
                // A negative or out-of-range position leaves every reason unselected; otherwise
                // only the matching index gets the selected radio.
                if (lv2Position < 0 || lv2Position >= evaluationByLv2List.size() || lv2Position != i) {
                    imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                            "radio_unselected"));
                } else {
                    imageView.setImageResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
                            "radio_selected"));
                }
                titleTextView.setText(evaluationByLv2List.get(i).getContent());

                evaluateView.setOnClickListener(null);
                evaluateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A submitted form ignores reason taps, and so does a tap on the reason
                        // already chosen at bind time; otherwise only the second-level position in
                        // the existing bean changes.
                        if (status == LIVChatEvaluateMessage.NON_CLICKABLE_STATUS) {
                            return;
                        }

                        if (lv2Position >= 0 && lv2Position == postion) {
                            return;
                        }
                        LIVChatEvaluateMessage.PositionBean currentBean = livChatEvaluateMessage.getPositionBean();
                        currentBean.setLv2Position(postion);
                        livChatEvaluateMessage.setPositionBean(currentBean);
                        if (refreshListener != null) {
                            refreshListener.onRefreshListener();
                        }
                    }
                });
                linearLayout2.addView(evaluateView);
            }
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads positions from the message at click time, not the values captured at bind,
                // so it sees every choice made since.
                LIVChatEvaluateMessage.PositionBean currentBean = livChatEvaluateMessage.getPositionBean();
                int lv1Position = currentBean.getLv1Position();
                int lv2Position = currentBean.getLv2Position();
                final ArrayList<LIVChatEvaluateMessage.EvaluationBean> evaluationByLv1List = livChatEvaluateMessage.getEvaluationByLv1List();
                final ArrayList<LIVChatEvaluateMessage.EvaluationBean> evaluationByLv2List = livChatEvaluateMessage.getEvaluationByLv2List();
                // When the chosen score's value is "4" or "5" and reasons exist but none is
                // chosen, submit stops with a toast and changes nothing.
                if (lv1Position >= 0 && lv1Position < evaluationByLv1List.size()) {
                    if ("4".equals(evaluationByLv1List.get(lv1Position).getValue()) ||
                            "5".equals(evaluationByLv1List.get(lv1Position).getValue())) {
                        if (lv2Position < 0 && evaluationByLv2List != null && evaluationByLv2List.size() > 0) {
                            showToast("请选择不满意的原因");
                            return;
                        }
                    }
                }
                // The chosen score's value becomes the message value.
                if (lv1Position >= 0 && evaluationByLv1List.size() > 0) {
                    String value = evaluationByLv1List.get(lv1Position).getValue();
                    livChatEvaluateMessage.setValue(value);
                }

                // A reason value is attached only when both positions are set and the score value
                // parses to a number below 6; for example a score value "3" with reason index 1
                // sends reason 1's value, while "7" sends no second value.
                if (lv1Position >= 0 && lv2Position >= 0 && evaluationByLv1List.size() > 0 && evaluationByLv2List.size() > 0) {
                    String value = evaluationByLv1List.get(lv1Position).getValue();
                    if (!TextUtils.isEmpty(value)) {
                        if (Integer.parseInt(value) < 6) {
                            String value2 = evaluationByLv2List.get(lv2Position).getValue();
                            livChatEvaluateMessage.setSecondValue(value2);
                        }
                    }
                }
                // The result arrives later through this listener; the lock below is applied as
                // soon as this call returns.
                LIVManager.getInstance().evaluate(livChatEvaluateMessage, new LIVEvaluateListener() {
                    @Override
                    public void onEvaluateSuccess() {
                        showToast("感谢您的评分，我们会继续努力");
                        // The stored conversation is marked evaluated only when its message id
                        // matches this message's, but it is written back to the database whenever
                        // it exists, match or not.
                        LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
                        if(conversationBean!=null){
                            if(!TextUtils.isEmpty(conversationBean.getMsgId()) && livChatEvaluateMessage.getMsgId().equals(conversationBean.getMsgId())){
                                conversationBean.setHasEvaluated(true);
                            }
                            LIVDataDaoUtil.update(getContext(),LIVConversationBean.class,conversationBean);
                        }
                    }

                    @Override
                    public void onEvaluateError(LIVError livError) {
                        // Posted, so it runs after the lock below: the form opens again for
                        // another submit.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("满意度评价失败");
                                livChatEvaluateMessage.setStatus(LIVChatEvaluateMessage.CLICKABLE_STATUS);
                                // The reopened status is saved as well, so a reload also shows an
                                // editable form.
                                LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                                if (refreshListener != null) {
                                    refreshListener.onRefreshListener();
                                }
                            }
                        });
                    }
                });
                // Status 2 is set and persisted without waiting for the evaluate callback, so the
                // form locks at once; a failed call opens it again.
                livChatEvaluateMessage.setStatus(LIVChatEvaluateMessage.NON_CLICKABLE_STATUS);
                LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);

                if (refreshListener != null) {
                    refreshListener.onRefreshListener();
                }
            }
        });
        // The description and comment box show only in the clickable or non-clickable status, when
        // the selected score is in range and its value is "4" or "5"; otherwise both are hidden
        // with GONE and take no space.
        if (evaluationByLv2List.size() >= 0 && (status == LIVChatEvaluateMessage.CLICKABLE_STATUS || status == LIVChatEvaluateMessage.NON_CLICKABLE_STATUS)
                && selectedLv1Position >= 0 && selectedLv1Position < evaluationByLv1List.size()
                && ("4".equals(evaluationByLv1List.get(selectedLv1Position).getValue()) ||
                "5".equals(evaluationByLv1List.get(selectedLv1Position).getValue()))) {
            evaluateDescriptionLinearLayout.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
        } else {
            evaluateDescriptionLinearLayout.setVisibility(GONE);
            editText.setVisibility(GONE);
        }
        // Only the clickable status gets the active background and a clickable button; the default
        // and non-clickable statuses both show the inactive style, so submit needs a score chosen
        // and stays closed after sending.
        if (status == LIVChatEvaluateMessage.CLICKABLE_STATUS) {
            this.button.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                    "drawable", "liv_shape_corners_evaluate_button"));
            this.button.setClickable(true);
        } else {
            this.button.setBackgroundResource(MResource.getIdByName(LIVChaterData.getInstance().getContext(),
                    "drawable", "liv_shape_corners_evaluate_button1"));
            this.button.setClickable(false);

        }
    }

    /**
     * Reuses one Toast: the first call creates it, later calls only replace its text and duration
     * before showing it again.
     */
    private void showToast(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Stores the owner's callback, replacing any earlier one; null is allowed.
     */
    public void setNotifyDataSetChanged(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }


    /**
     * Called after a tap or a submit result changes the message; the view does not redraw itself,
     * so the owner must rebind to show the change.
     */
    public interface RefreshListener {
        void onRefreshListener();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The next bind sets text, listeners and visibility on whichever EditText is stored here.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
