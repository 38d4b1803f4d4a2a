/*
 * Static helpers that wire EditText behaviour: a clear button that is shown only while the field
 * has text, and hidden on focus loss in the focus-aware variants, Enter-key handling that moves to
 * the next visible field or else hides the keyboard and runs an action, focusing and showing the
 * soft keyboard, and an action fired at a given text length. Focus listeners are added through a
 * QucOnFocusChangeListener on the field, so several helpers can attach to the same EditText.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.widget.InputLayout;

public class EditTextUtil {

    /** 删除按钮. */
    public static void setEditTextDelEvent(final Context context, final EditText editText, final View delView) {
        // Hidden at first; the focus listener below and the text watcher added by the
        // four-argument overload decide its state from then on.
        delView.setVisibility(View.GONE);

        setOnFocusChangeListener(editText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        delView.setVisibility(View.GONE);
                    } else {
                        delView.setVisibility(View.VISIBLE);
                    }
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        });
        // Delegates with a null action, so clicking the delete view only clears and refocuses.
        setEditTextDelEvent(context, editText, delView, null);
    }

    /**
     * Same as the three-argument form, but the action runs on each delete click before the text is
     * cleared.
     */
    public static void setEditTextDelEventWithAction(final Context context, final EditText editText, final View delView, final Action action) {
        delView.setVisibility(View.GONE);

        setOnFocusChangeListener(editText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        delView.setVisibility(View.GONE);
                    } else {
                        delView.setVisibility(View.VISIBLE);
                    }
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        });
        setEditTextDelEvent(context, editText, delView, action);
    }

    /**
     * If the field already has a QucOnFocusChangeListener the new listener joins it; otherwise any
     * plain listener on the field is replaced by a new one holding only l.
     */
    public static void setOnFocusChangeListener(EditText editText, View.OnFocusChangeListener l) {
        View.OnFocusChangeListener f = editText.getOnFocusChangeListener();
        if (f != null && f instanceof QucOnFocusChangeListener) {
            ((QucOnFocusChangeListener) f).addListener(l);
        } else {
            QucOnFocusChangeListener one = new QucOnFocusChangeListener();
            one.addListener(l);
            editText.setOnFocusChangeListener(one);
        }
    }

    /**
     * Adds only the text watcher and click handler; it does not hide the view on focus loss,
     * unlike the two wrappers above.
     */
    public static void setEditTextDelEvent(final Context context, final EditText editText, final View delView, final Action action) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    delView.setVisibility(View.VISIBLE);
                } else {
                    delView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before the text is cleared, so it can still read the old text.
                if (action != null) {
                    action.execute();
                }
                // Clearing fires afterTextChanged with empty text, which hides the delete view.
                editText.setText(null);
                setViewFocus(editText);
                KeyboardUtil.displaySoftInput(context, editText);
            }
        });
    }

    public static void selectionEnd(EditText editText) {
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            // Moves the cursor to the end; empty or null fields are left as they are.
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /** 键盘显示上下
     * 
     * @param context
     * @param keyView
     * @param upEditText
     */
    public static void setKeyEnter(final Context context, View keyView, final EditText upEditText) {
        // Enter moves focus to upEditText when it is shown, else just hides the keyboard.
        setKeyEnter(context, keyView, upEditText, null);
    }

    public static void setKeyEnter(final Context context, View keyView, final Action action) {
        setKeyEnter(context, keyView, null, action);
    }

    /**
     * Enter on keyView moves to upEditText if that field is visible and laid out with height,
     * otherwise hides the keyboard and runs the action.
     */
    public static void setKeyEnter(final Context context, View keyView, final EditText upEditText, final Action action) {
        keyView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A measured height of 0 means the field has not been laid out or is
                        // collapsed, so it is treated as absent.
                        if (upEditText != null
                            && upEditText.getVisibility() == View.VISIBLE
                            && upEditText.getMeasuredHeight() > 0) {
                            EditTextUtil.setViewFocus(upEditText);
                            KeyboardUtil.displaySoftInput(context, upEditText);
                            EditTextUtil.selectionEnd(upEditText);
                        } else {
                            KeyboardUtil.hideSoftInput(context, upEditText);
                            if (action != null) {
                                action.execute();
                            }
                        }
                    }
                    // Enter is consumed for both down and up, so the view's default Enter handling
                    // never runs; only the down event acts.
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * 处理InputLayout 点击enter键转入到下一个 InputLayout
     * @param activity
     * @param a
     */
    public static void setKeyEnter(final Activity activity, final Action a, final InputLayout ... inputLayouts) {
        // Gives each layout a key listener; Enter in one jumps to the next usable layout after it,
        // and Enter in the last usable one runs the action a.
        setKeyEnterChain(activity, a, 0, inputLayouts);
    }
    
    /**
     * Recurses once per layout with index + 1; an empty array or an index past the end stops it.
     */
    private static void setKeyEnterChain(final Activity activity, final Action a, final int index, final InputLayout ... inputLayouts) {
        if (index >= inputLayouts.length || inputLayouts.length <= 0) {
            return;
        }
        inputLayouts[index].getInputEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        boolean b = false;
                        // Only the first later layout that is visible and has a non-zero height
                        // gets the keyboard; the flag stops the rest.
                        for (int j = index + 1; j < inputLayouts.length; j++) {
                            if (!b) {
                                final InputLayout up = inputLayouts[j];
                                if (up.isVisible()
                                    && up.getInputEditText().getMeasuredHeight() > 0) {
                                    up.showKeyBoard();
                                    b = true;
                                }
                            }
                        }
                        if (!b) {
                            KeyboardUtil.hideSoftInput(activity);
                            if (a != null) {
                                a.execute();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        setKeyEnterChain(activity, a, index + 1, inputLayouts);
    }

    /** 设置焦点
     * 
     * @param mRegEditText
     */
    public static void setViewFocus(View mRegEditText) {
        // Null is ignored; both focusable flags are set first so the focus requests are not
        // refused.
        if (mRegEditText != null) {
            mRegEditText.setFocusable(true);
            mRegEditText.setFocusableInTouchMode(true);
            mRegEditText.requestFocus();
            mRegEditText.requestFocusFromTouch();
        }
    }

    /** 显示键盘
     * 
     * @param editText
     */
    public static void setKeyBoardVisiable(final Context context, final EditText editText) {
        // Focus is set on every thread, but the keyboard is requested only when called on the main
        // thread.
        setViewFocus(editText);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        final MessageQueue queue = Looper.myQueue();
        // 当队列中的所有工作都完成并且该线程将等待更多时，将调用该处理程序。返回 true 将让它保持活动状态，返回 false 将其终止
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                // Returning false removes the handler, so the keyboard is requested once, when the
                // main queue next goes idle.
                return false;
            }
        });
    }

    /**
     * 字数限输入定长
     * @param length
     * @param action
     * @param inputLayout
     */
    public static void setAfterTextChangedAction(final int length, final Action action, InputLayout inputLayout) {
        inputLayout.getInputEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on exact equality only: with length 6, typing the sixth character fires
                // it, a seventh does not, and deleting back to six fires it again.
                if (s.length() == length) {
                    action.execute();
                }
            }
        });
    }

    public interface Action {
        public void execute();
    }
}
