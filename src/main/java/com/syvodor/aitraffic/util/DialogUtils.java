/*
 * Builds styled confirm and single-selection dialogs from inflated layouts, and sizes each dialog
 * window to the screen width minus fixed side margins. The many buildConfirmDialog overloads fill
 * in defaults (the common confirm layout, no title, no cancel listener, zero for unset texts) and
 * funnel into one of two full builders: one takes string resource ids and the other takes plain
 * strings. Both full builders wire the OK and Cancel views to the caller's listeners and then call
 * applyDialogWithMargin with getDensity(context). The single-selection builder follows the same
 * steps around a list view.
 */
package com.syvodor.aitraffic.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvodor.adapter.SingleSelectionAdapter;
import com.syvodor.aitraffic.R;

public class DialogUtils {

    /**
     * Side margin in dp, converted to pixels by applyDialogWithMargin; 20 dp on each side at
     * density 3.0 removes 120 px from the width.
     */
    public static final int DIALOG_DEFAULT_MARGIN = 20;//默认对话框两边的margin

    /**
     * 创建单个确定单选框
     */
    public static Dialog buildConfirmDialog(Context context,
                                            int messageStringId, DialogInterface.OnClickListener listener) {
        // Chains through the layout-plus-message overload, then the ones adding positiveStrId 0
        // and title 0. It ends in the full id-based builder with no title, no cancel listener and
        // the layout's own button labels.
        return buildConfirmDialog(context, R.layout.common_dialog_confirm, messageStringId, listener, null);

    }

    /**
     * 创建单个确定单选框
     */
    public static Dialog buildConfirmDialog(Context context,
                                            String message, DialogInterface.OnClickListener listener) {
        // Goes straight to the String-based builder with a null title, so the title view is
        // hidden, and 0 for both button texts so the layout's labels stay.
        return buildConfirmDialog(context, R.layout.common_dialog_confirm,
                null, message, listener, null, 0, 0);

    }

    /**
     * 创建带标题的单个确定单选框
     */
    public static Dialog buildConfirmDialog(Context context, int titleString,
                                            int messageStringId, DialogInterface.OnClickListener listener) {
        // Passes positiveStrId 0, which reaches the full builder as textYes 0 alongside textNo 0,
        // so both buttons keep their layout labels.
        return buildConfirmDialog(context, R.layout.common_dialog_confirm, titleString,
                messageStringId, listener, null, 0);

    }

    /**
     * 创建单个确定单选框
     */
    public static Dialog buildConfirmDialog(Context context,
                                            int layoutDialog, DialogInterface.OnClickListener positiveListner,
                                            DialogInterface.OnClickListener negativeListner) {
        // Passes message id 0, so the message view keeps whatever text the custom layout defines;
        // only the two listeners are wired.
        return buildConfirmDialog(context, layoutDialog, 0, positiveListner, negativeListner, 0);

    }


    /**
     * 创建确定和取消的选择框
     *
     * @param context               上下文
     * @param layoutDialog          自定义的提示dialog布局
     * @param messageStringId       消息内容
     * @param positiveClickListener 确定监听器
     * @param negativeClickListener 取消监听器
     * @return 提示框对象
     */
    public static Dialog buildConfirmDialog(Context context, int layoutDialog,
                                            int messageStringId,
                                            DialogInterface.OnClickListener positiveClickListener,
                                            DialogInterface.OnClickListener negativeClickListener) {

        // positiveStrId 0 keeps the layout's OK label.
        return buildConfirmDialog(context, layoutDialog,
                messageStringId, positiveClickListener, negativeClickListener, 0);


    }

    /**
     * 创建确定和取消的选择框
     *
     * @param context               上下文
     * @param layoutDialog          自定义的提示dialog布局
     * @param messageStringId       消息内容
     * @param positiveClickListener 确定监听器
     * @param negativeClickListener 取消监听器
     * @param positiveStrId 确定按钮的文字
     * @return 提示框对象
     */
    public static Dialog buildConfirmDialog(Context context, int layoutDialog,
                                           int messageStringId,
                                           DialogInterface.OnClickListener positiveClickListener,
                                           DialogInterface.OnClickListener negativeClickListener,
                                           int positiveStrId) {

       // Title id 0 makes the full builder hide the title view if the layout has one.
       return buildConfirmDialog(context,layoutDialog,0,messageStringId,positiveClickListener,
               negativeClickListener,positiveStrId);

    }



    /**
     * 创建确定和取消的选择框
     *  @param context               上下文
     * @param layoutDialog          自定义的提示dialog布局
     * @param titleString           标题内容
     * @param messageStringId       消息内容
     * @param positiveClickListener 确定监听器
     * @param negativeClickListener 取消监听器
     * @param positiveStrId 确定按钮的文字
     * @return 提示框对象
     */
    public static Dialog buildConfirmDialog(Context context, int layoutDialog,
                                                   int titleString,
                                                   int messageStringId,
                                                   DialogInterface.OnClickListener positiveClickListener,
                                                   DialogInterface.OnClickListener negativeClickListener,
                                                   int positiveStrId) {

                // positiveStrId becomes textYes; textNo is fixed at 0, so the Cancel label comes
                // from the layout.
                return buildConfirmDialog(context, layoutDialog, titleString,
                        messageStringId, positiveClickListener, negativeClickListener,positiveStrId,0);



        }

    /**
     * 创建确定和取消的选择框
     *
     * @param context               上下文
     * @param layoutDialog          自定义的提示dialog布局
     * @param titleString           标题内容
     * @param messageStringId       消息内容
     * @param positiveClickListener 确定监听器
     * @param negativeClickListener 取消监听器
     * @param textYes 确定的按钮文字
     * @param textNo 取消的按钮文字
     * @return 提示框对象
     */
    public static Dialog buildConfirmDialog(Context context, int layoutDialog, int titleString,
                                            int messageStringId,
                                            DialogInterface.OnClickListener positiveClickListener,
                                            DialogInterface.OnClickListener negativeClickListener,
                                            int textYes,int textNo) {
        // Each call creates a new Dialog with the app's dialog style; nothing is cached between
        // calls.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View customView = LayoutInflater.from(context).inflate(layoutDialog, null);
        // Every view lookup in this block is null-checked, so layouts without a title, message or
        // either button still work. The title is shown only for a positive id, so titleString 0
        // sets it to GONE.
        TextView titleTv = (TextView) customView.findViewById(R.id.common_dialogTitle);
        if (titleTv!=null){
            if (titleString > 0){
                titleTv.setText(titleString);
                titleTv.setVisibility(View.VISIBLE);
            }else{
                titleTv.setVisibility(View.GONE);
            }
        }
        // 内容
        TextView contentTv = (TextView) customView.findViewById(R.id.textMessage);
        if (contentTv != null) {
            // Resource ids are positive, so the 0 passed by the shorter overloads skips setText
            // and keeps the layout's text.
            if (messageStringId > 0) {
                contentTv.setText(messageStringId);
            }
        }
        View bthOk = customView.findViewById(R.id.btnOK);
        if (bthOk != null) {
            // OK only forwards to the listener, passing the view id R.id.btnOK as the which
            // argument. It does not dismiss, so the caller's listener must call dismiss() if the
            // dialog should close.
            bthOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, R.id.btnOK);
                    }
                }
            });
        }

        View btnCancel = customView.findViewById(R.id.btnCancel);
        if (btnCancel != null) {
            // Cancel notifies the listener first and then always dismisses, even when no listener
            // was given.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(dialog, R.id.btnCancel);
                    }
                    dialog.dismiss();
                }
            });
        }
        // Unlike the lookups above, this cast is not null-checked: a positive textYes requires
        // btnOK to exist and be a TextView, such as a Button. The same holds for textNo and
        // btnCancel below.
        if (textYes>0){
            TextView btnOk= (TextView) customView.findViewById(R.id.btnOK);
            btnOk.setText(textYes);
        }
        if (textNo>0){
            TextView btnCancelText = (TextView) customView.findViewById(R.id.btnCancel);
            btnCancelText.setText(textNo);
        }


        dialog.setContentView(customView);
        // Touching outside cancels the dialog without going through the Cancel view, so
        // negativeClickListener is not called in that case.
        dialog.setCanceledOnTouchOutside(true);
        // The width is set after setContentView, on the window's own attributes;
        // applyDialogWithMargin does the arithmetic.
        DialogUtils.applyDialogWithMargin(dialog, getDensity(context), DIALOG_DEFAULT_MARGIN, DIALOG_DEFAULT_MARGIN);

        return dialog;
    }
    /**
     * 创建确定和取消的选择框
     *
     * @param context               上下文
     * @param layoutDialog          自定义的提示dialog布局
     * @param titleString           标题内容
     * @param messageStringId       消息内容
     * @param positiveClickListener 确定监听器
     * @param negativeClickListener 取消监听器
     * @param textYes 确定的按钮文字
     * @param textNo 取消的按钮文字
     * @return 提示框对象
     */
    public static Dialog buildConfirmDialog(Context context, int layoutDialog, String titleString,
                                            String messageStringId,
                                            DialogInterface.OnClickListener positiveClickListener,
                                            DialogInterface.OnClickListener negativeClickListener,
                                            int textYes,int textNo) {
        // Same flow as the id-based builder, except that the layout must contain textMessage,
        // btnOK and btnCancel, because those lookups are used without null checks.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View customView = LayoutInflater.from(context).inflate(layoutDialog, null);
        TextView titleTextView = (TextView) customView.findViewById(R.id.common_dialogTitle);
        if (titleTextView != null) {
            // A null or empty title hides the title view, which is how the single-message overload
            // gets a dialog without a title.
            if (!TextUtils.isEmpty(titleString)) {
                titleTextView.setText(titleString);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        }

        // 内容
        TextView contentTv = (TextView) customView.findViewById(R.id.textMessage);
        // The message string is set unconditionally, replacing any text from the layout.
        contentTv.setText(messageStringId);

        View bthOk = customView.findViewById(R.id.btnOK);
        bthOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveClickListener != null) {
                    // As in the id-based builder, which is the view id rather than a
                    // DialogInterface button constant, and the dialog stays open.
                    positiveClickListener.onClick(dialog, R.id.btnOK);
                }
            }
        });

        View btnCancel = customView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(dialog, R.id.btnCancel);
                }
                dialog.dismiss();
            }
        });
        // Button texts here still come from resource ids; 0 keeps the layout labels.
        if (textYes>0){
            TextView btnOk= (TextView) customView.findViewById(R.id.btnOK);
            btnOk.setText(textYes);
        }
        if (textNo>0){
            TextView btnCancelText = (TextView) customView.findViewById(R.id.btnCancel);
            btnCancelText.setText(textNo);
        }

        dialog.setContentView(customView);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtils.applyDialogWithMargin(dialog, getDensity(context), DIALOG_DEFAULT_MARGIN, DIALOG_DEFAULT_MARGIN);
        return dialog;
    }

    /**
     * 选择列表dialog
     *  @param context              上下文
     * @param adapter              data
     * @param selectedclickListner 监听器
     * @return 对话框
     */
    public static Dialog buildSingleSelectionDialog(Context context,
                                                    final SingleSelectionAdapter adapter,
                                                    DialogInterface.OnClickListener selectedclickListner) {
        // With a null item listener, tapping a row marks it checked in the adapter through
        // setchecked.
        return buildSingleSelectionDialog(context, adapter, null, selectedclickListner);
    }

    /**
     * 选择列表dialog
     *
     * @param context               上下文
     * @param adapter               data
     * @param itemClickListener     列表监听器
     * @param okbtnClickListener    监听器
     * @return 对话框
     */
    public static Dialog buildSingleSelectionDialog(Context context,
                                                    final SingleSelectionAdapter adapter,
                                                    final AdapterView.OnItemClickListener itemClickListener,
                                                    final DialogInterface.OnClickListener okbtnClickListener) {
        // Uses the fixed dialog_single_selection layout, which must provide listView and btnOK
        // because neither lookup is null-checked.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_single_selection, null);
        ListView selectionListView = (ListView) customView.findViewById(R.id.listView);

        // 设置列表项
        selectionListView.setAdapter(adapter);
        selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A caller-supplied item listener replaces the default behaviour entirely, so the
                // adapter's checked state is then left to that listener.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                } else {
                    adapter.setchecked(position);
                }
            }
        });

        View bthOk = customView.findViewById(R.id.btnOK);
        bthOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // okbtnClickListener is called without a null check, so it must be non-null; -1
                // matches DialogInterface.BUTTON_POSITIVE. The dialog is not dismissed here.
                okbtnClickListener.onClick(dialog, -1);
            }
        });

        dialog.setContentView(customView);
        dialog.setCanceledOnTouchOutside(true);

        DialogUtils.applyDialogWithMargin(dialog, getDensity(context), DIALOG_DEFAULT_MARGIN, DIALOG_DEFAULT_MARGIN);

        return dialog;
    }

    /**
     * 设置 dialog 左右边距
     *  @param dialog 需要修改的dialog
     * @param density 屏幕像素密度，通过 getDensity(context) 获取
     * @param leftMargin dialog 窗口距离左侧边距（dp）
     * @param rightMargin dialog 窗口距离右侧边距（dp）
     */
    public static Dialog applyDialogWithMargin(Dialog dialog, float density,
                                               int leftMargin, int rightMargin) {
        // A null dialog is returned unchanged. Each margin is converted to pixels and truncated
        // separately: a 1080 px screen at density 3.0 with margins of 20 and 20 dp gives 1080 - 60
        // - 60 = 960 px. The height is left as it was.
        if (dialog != null) {
            WindowManager.LayoutParams dialoglp = dialog.getWindow()
                    .getAttributes();
            // Uses the full display width from the window's context, not the width of any parent
            // view.
            dialoglp.width = dialog.getWindow().getContext()
                    .getResources().getDisplayMetrics().widthPixels
                    - (int) (leftMargin * density) - (int) (rightMargin * density);
            // The modified attributes are written back so the window applies the new width.
            dialog.getWindow().setAttributes(dialoglp);
        }
        return dialog;
    }

    /**
     * 获取屏幕像素密度
     * @param context Context
     * @return density
     */
    public static float getDensity(Context context) {
        // Scale from dp to px, for example 3.0 on a screen with three pixels per dp.
        return context.getResources().getDisplayMetrics().density;
    }

}
