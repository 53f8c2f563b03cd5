/*
 * Shows one file message in the chat list as a bubble with a type icon, a shortened name, a size,
 * a status label and a progress bar, each found by name in an inflated resource layout. The
 * adapter fills it through the setters, and fileViewClick makes the whole bubble a tap target that
 * either opens the saved file or starts a download. Each download callback posts an empty message
 * to the handler, which calls notifyDataSetChanged on the adapter kept by dwonMessage, so the list
 * is redrawn from the message's current state.
 */
package com.lornetec.live800lib.ui.view.bubbleLayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaFileListener;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVMediaUtil;
import com.lornetec.live800lib.live800sdk.util.FileTypeUitl;
import com.lornetec.live800lib.ui.adapter.ChatAdapter;
import com.lornetec.live800lib.util.MResource;

/**
 * 文件的消息布局
 *
 */
public class FileMessageLayout extends MessageLayout {

    public ImageView imageView = null;

    private TextView fileNameTv = null;//文件名

    private TextView fileSizeTv = null;//大小

    private TextView fileType = null;//状态

    private ProgressBar progressView = null;

    /**
     * setfileResult compares against these four values, while the click handler switches on
     * LIVMessage statuses instead, so setting one of these does not change what a tap does.
     */
    public static final int LIV_SUCCESS = 416;//成功

    public static final int LIV_UNDOWNLOAD = 313;//未下载

    public static final int LIV_DOWNLOAD = 476;//下载中

    public static final int LIV_ERROR = 806;//下载失败

    /**
     * Holds the last state passed to setfileResult; it starts as not downloaded, and nothing else
     * in this class reads it.
     */
    private int livDownType = LIV_UNDOWNLOAD;//默认未下载

    private RelativeLayout liv_rl = null;

    /**
     * Kept from the constructor and handed to FileTypeUitl.openFile when a downloaded file is
     * tapped.
     */
    private Context context = null;

    /**
     * Set by dwonMessage before a download starts and read by the handler, so the handler
     * refreshes the adapter of the latest download started from this layout.
     */
    private ChatAdapter chatAdapter;


    public FileMessageLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void initView() {
        // Inflating with this layout as parent and attachToRoot true makes the item views children
        // of this bubble; each id is resolved by name through MResource with the SDK's stored
        // context.
        View view = LayoutInflater.from(super.context).inflate(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "layout", "liv_file_message_item"), this, true);
        imageView = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_chat_show_say"));
        fileNameTv = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_file_name_tv"));
        fileSizeTv = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_file_size_tv"));
        fileType = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_file_type_tv"));
        progressView = view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "progress"));
        liv_rl = (RelativeLayout) view.findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "id", "liv_rl"));
    }


    /**
     * 设置文件图标
     */
    public void seFileTypeBitmap(String path) {
        // A type that no case below matches keeps this default, so the unknown-file icon is the
        // fallback.
        String doc_type = "liv_doc_type_unknown";
        int type = FileTypeUitl.getType(path);
        switch (type) {
            case FileTypeUitl.TYPE_PDF:
                doc_type = "liv_doc_type_pdf";
                break;
            case FileTypeUitl.TYPE_EXCEL:
                doc_type = "liv_doc_type_excel";
                break;
            case FileTypeUitl.TYPE_TXT:
                doc_type = "liv_doc_type_txt";
                break;
            case FileTypeUitl.TYPE_WORD:
                doc_type = "liv_doc_type_word";
                break;
            case FileTypeUitl.TYPE_PPT:
                doc_type = "liv_doc_type_ppt";
                break;
            case FileTypeUitl.TYPE_ZIP:
                doc_type = "liv_doc_type_zip";
                break;
            case FileTypeUitl.TYPE_UNKNOWN:
                doc_type = "liv_doc_type_unknown";
                break;
        }
        // The chosen name is resolved to a drawable id at run time and set as the background of
        // imageView, not as its image source.
        int idByName = MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable", doc_type);
        imageView.setBackgroundResource(idByName);
    }

    /**
     * 设置文件名，超过一定量进行缩略处理
     */
    public void setFileName(String fileName) {
        String tempName = fileName;
        // dian is the number of characters before the extension string. Example: a 16-character
        // name whose extension string is 4 long gives dian 12, which is over 6, so the shown name
        // is characters 0 to 2, then "...", then characters 9 to 11, then the extension; a dian of
        // 6 or less leaves the name whole.
        String extention = FileTypeUitl.getExtension(tempName);
        int dian = tempName.length() - extention.length();
        if (dian > 6) {
            String start = tempName.substring(0, 3);
            String end = tempName.substring(dian - 3, dian);
            tempName = start + "..." + end + extention;
        }
        fileNameTv.setText(tempName);
    }

    /**
     * 设置文件大小
     */
    public void setFileSize(long fileSize) {
        String size = FileTypeUitl.convertFileSize(fileSize);
        fileSizeTv.setText(size);
    }

    /**
     * 设置进度条
     */
    public void setProgressBar(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * 设置文件状态
     */
    public void setfileResult(int state) {
        // The state is stored before the label is chosen; a value other than the four constants
        // leaves the label empty.
        livDownType = state;
        String result = "";
        switch (livDownType) {
            case LIV_SUCCESS:
                result = "已经下载";
                break;
            case LIV_DOWNLOAD:
                result = "正在下载";
                break;
            case LIV_UNDOWNLOAD:
                result = "点击下载";
                break;
            case LIV_ERROR:
                result = "重新下载";
                break;
        }
        fileType.setText(result);
    }

    //聊天操作处理
    public void fileViewClick(final LIVMessage message, final ChatAdapter adapter) {
        // Calling this again replaces the earlier listener on the whole layout, so taps act on the
        // message and adapter from the latest call.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0 and 2 mark the message 4 and then start a download, whose result
                // (which may come at once) sets 1 or 2. A tap while it runs matches no case and
                // does nothing. State 1 opens the saved file, and any other state is ignored.
                switch (message.getSendOrReceivedStatus()) {
                    case LIVMessage.STATUS_NULL:
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_DOWNLOAD);
                        dwonMessage(message, adapter);
                        break;

                    case LIVMessage.STATUS_SUCCESS:
                        // The content is cast to LIVchatFileMessage, and its file path names the
                        // saved file that openFile opens with this layout's context.
                        LIVchatFileMessage messageContent = (LIVchatFileMessage) message.getMessageContent();
                        String filePath = messageContent.getFilePath();
                        FileTypeUitl.openFile(filePath, context);
                        break;

                    case LIVMessage.STATUS_ERROR:
                        message.setSendOrReceivedStatus(LIVMessage.STATUS_DOWNLOAD);
                        dwonMessage(message, adapter);
                        break;
                }
            }
        });

    }

    /**
     * 设置需要的宽和高
     */
    public Paramse getParams() {
        // A spec of zero is UNSPECIFIED for both sides, so the layout is measured at the size its
        // content asks for, with no limit from a parent.
        measure(0, 0);
        int width = getMeasuredWidth();
        int hight = getMeasuredHeight();
        Paramse paramse = new Paramse();
        paramse.setWith(width);
        paramse.setHight(hight);
        return paramse;
    }

    public class Paramse {
        int with = 0;
        int hight = 0;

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
    }

    /**
     * 下载文件
     */
    private void dwonMessage(LIVMessage data, ChatAdapter adapter) {
        chatAdapter = adapter;
        // Every callback sends the same empty message, so progress, success and failure each cause
        // one full list refresh; the current value given to onDwonFileProgress is not used here.
        LIVMediaUtil.getMediaFile(data, new LIVMediaFileListener() {
            @Override
            public void onDwonFileProgress(LIVMessage message, int current) {
                //数据交互消息处理。
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onDwonFileSuccess(LIVMessage message) {
                //下载成功
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onDwonFileError(LIVMessage message, LIVError error) {
                //下载失败
                handler.sendMessage(handler.obtainMessage());
            }
        }, LIVChaterData.getInstance().getContext());
    }

    /**
     * Built with the no-argument constructor, the handler is bound to the looper of the thread
     * that creates this layout, so notifyDataSetChanged runs there whatever thread the download
     * callbacks arrive on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chatAdapter.notifyDataSetChanged();
        }
    };

}
