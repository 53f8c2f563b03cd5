/*
 * Demo screen for picking which preset customer identity opens a chat session and for typing the
 * connection settings. Clicking one of four user buttons sets Tag, and every click ends with
 * userInit refreshing the current-user label from Tag. The start button builds a LIVUserInfo from
 * Tag and copies the host and app key fields into LIVConstant. It adds fixed grade and region data
 * and passes everything, with the operator and skill identifiers, to LIVManager.startService. The
 * delete button chooses anonymous or per-user history deletion depending on whether the selected
 * identity has a user ID.
 */
package com.lornetec.live800lib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.listener.LIVDelateListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.ui.view.color.LIVColor;
import com.lornetec.live800lib.util.MResource;

/**
 * 模拟用户选择界面
 */
public class UserActivity extends Activity implements View.OnClickListener {
    private TextView selectionBtn = null;
    private TextView liv_user = null;
    private TextView liv_user1 = null;
    private TextView liv_user2 = null;
    private TextView liv_user3 = null;
    private TextView liv_user0 = null;
    private TextView delete = null;
    /**
     * Holds one of the four constants below. It starts at 0, the anonymous identity, and only the
     * user buttons in onClick change it.
     */
    int Tag = 0;
    private EditText appkey;
    private EditText host;
    private EditText operatorId;
    private EditText skillId;
    private EditText ohter;

    /**
     * Used as case labels for Tag. They must stay compile-time constants with distinct values, or
     * the switch statements will not compile.
     */
    private final int getAnonymous = 0;
    private final int getUser1 = 1;
    private final int getUser2 = 2;
    private final int getUser3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the launcher starts this activity while it is not the root of its task, the new
        // instance finishes at once. The task that is already open is then shown instead of a
        // second copy of this screen. super.onCreate is still called first, because Android
        // requires it even when leaving early.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // Layouts and view IDs are looked up by resource name through MResource rather than
        // generated constants. onClick repeats the same lookups to tell which view was clicked.
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_activity_user_selection"));

        liv_user = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user"));
        liv_user1 = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user1"));
        liv_user2 = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user2"));
        liv_user3 = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user3"));
        liv_user0 = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user0"));
        delete = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "delete"));

        appkey = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "appkey"));
        host = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "host"));
        operatorId = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "operatorId"));
        skillId = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "skillId"));
        ohter = (EditText) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "ohter"));

        delete.setOnClickListener(this);
        liv_user0.setOnClickListener(this);
        liv_user1.setOnClickListener(this);
        liv_user2.setOnClickListener(this);
        liv_user3.setOnClickListener(this);

        // Shows the label for the default anonymous selection before any click.
        userInit();

        selectionBtn = (TextView) findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_selection_btn"));
        // The theme color string must be a format Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException and onCreate fails.
        selectionBtn.setTextColor(Color.parseColor(LIVColor.getThemeColor(this)));
        selectionBtn.setOnClickListener(this);
    }


    /*************************************************请开发者自己进行相关修改********************************************************/
    private LIVUserInfo getLivUserInfo() {
        // Builds the identity for the current Tag and also stores it in the LIVChaterData
        // singleton. Both the start and delete branches therefore overwrite the stored info. The
        // anonymous case has an empty user ID, which the delete branch relies on. A Tag outside 0
        // to 3 would leave all three strings empty, the same as anonymous.
        LIVUserInfo info = new LIVUserInfo();
        String userId = "";
        String userName = "";
        String userPhoto = "";

        switch (Tag) {
            case getAnonymous:
                userId = "";
                userPhoto = "http://cdn5.lizhi.fm/radio_cover/2014/06/25/12537347230036996_320x320.jpg";
                userName = "匿名";
                break;
            case getUser1:
                userId = "1231231231a2342_daa11";
                userPhoto = "http://g.hiphotos.baidu.com/zhidao/pic/item/c8177f3e6709c93d3ed256fd9c3df8dcd1005493.jpg";
                userName = "user1";
                break;
            case getUser2:
                userId = "123123a12312342_bdb11";
                userPhoto = "http://diy.qqjay.com/u/files/2012/1102/264c66ece24e11b925054578eca54eeb.jpg";
                userName = "user2";
                break;
            case getUser3:
                userId = "123123123212da34_1cc1";
                userPhoto = "http://g.hiphotos.baidu.com/zhidao/pic/item/3ac79f3df8dcd1000494cf31718b4710b9122f91.jpg";
                userName = "user3";
                break;
        }
        info.setUserId(userId);
        info.setName(userName);
        info.setUserPhotoWebUrl(userPhoto);//随便给一张图片
        LIVChaterData.getInstance().setInfo(info);
        return info;
    }
    /*************************************************请开发者自己进行相关修改********************************************************/

    public void userInit() {
        // There is no default case, so a Tag outside 0 to 3 leaves the label as it was. The
        // anonymous label reads "游客" while getLivUserInfo names that user "匿名".
        switch (Tag) {
            case getAnonymous:
                //匿名用户
                liv_user.setText("当前用户：" + "游客");
                break;
            case getUser1:
                //用户1
                liv_user.setText("当前用户：" + "user1");
                break;
            case getUser2:
                //用户2
                liv_user.setText("当前用户：" + "user2");
                break;
            case getUser3:
                //用户3
                liv_user.setText("当前用户：" + "user3");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its ID by name again on every click. A view that matches none of
        // them only reaches the final userInit.
        int viewid = v.getId();
        //liv_selection_btn
        if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_selection_btn")) {
            //获取用户信息 进入咨询
            /*************************************************请开发者自己进行相关修改********************************************************/
            LIVUserInfo info = getLivUserInfo();

            //读取输入的操作员标识和技能组标识
            String sImoperatorId = operatorId.getText() == null ? "" : operatorId.getText().toString();
            // A null field becomes an empty string, and empty values go to startService unchanged.
            String sImSkillId = skillId.getText() == null ? "" : skillId.getText().toString();

            String sImInviteText = ohter.getText() == null ? "" : ohter.getText().toString();

            // Grade is always "5" and the extra text comes from the "ohter" field, whatever user
            // is selected.
            info.setGrade("5");
            info.setOther(sImInviteText);

            //传入自己的Host和APPKEY
            String hostConfig = host.getText() == null ? "" : host.getText().toString();

            String appkeyConfig = appkey.getText() == null ? "" : appkey.getText().toString();
            // These are static fields, so the values stay in effect after this screen until
            // written again. An empty field replaces any earlier value with an empty string.
            LIVConstant.HOST = hostConfig;
            LIVConstant.APPKEY = appkeyConfig;

            LIVChatBeginRequest.RequestInfo requestInfo = new LIVChatBeginRequest.RequestInfo();
            // Region data is fixed here, not taken from any input.
            requestInfo.setArea("西南");
            requestInfo.setCity("成都");
            requestInfo.setProvince("四川");


            // The final argument is always an empty string from this screen.
            LIVManager.getInstance().startService(this, info, requestInfo,sImoperatorId, sImSkillId, "");

            /*************************************************请开发者自己进行相关修改********************************************************/
        } else if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user0")) {
            //匿名用户
            Tag = getAnonymous;
        } else if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user1")) {
            //用户1
            Tag = getUser1;
        } else if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user2")) {
            //用户2
            Tag = getUser2;
        } else if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "liv_user3")) {
            //用户3
            Tag = getUser3;
        } else if (viewid == MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id", "delete")) {
            //删除接口提供
            LIVUserInfo info = getLivUserInfo();
            // An empty user ID, which only the anonymous selection produces, picks anonymous
            // deletion. Any other selection deletes the history of its own user ID.
            if (TextUtils.isEmpty(info.getUserId())) {
                //空 游客登录 调用匿名删除方法
                /** 删除匿名会话记录 */
                LIVManager.getInstance().deleteMessageForAnonymous(new LIVDelateListener() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // 删除登录用户的历史消息记录
                LIVManager.getInstance().deleteMessageForUser(LIVChaterData.getInstance().getContext(), info.getUserId(), new LIVDelateListener() {
                    @Override
                    public void onSuccess() {
                        // 删除成功走这里
                        Log.d("TAG","删除成功");
                    }

                    @Override
                    public void onError() {
                        // 删除失败
                        Log.d("TAG","删除失败");
                    }
                });
            }

        }
        // Runs after every click, including start and delete, so the label always matches the
        // current Tag.
        userInit();
    }
}
