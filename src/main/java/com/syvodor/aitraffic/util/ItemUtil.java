/*
 * Shows the app's modal UI: one shared spinner dialog and a set of alert dialogs whose back-key
 * handling keeps them from being dismissed. The spinner lives in a static field; showLoading
 * creates it once and reuses it, and closeLoading cancels it and clears the field so the next call
 * builds a fresh one. Most alert helpers first skip finishing activities, resolve a child activity
 * to its parent through unwrapContext and close the spinner, so an alert does not sit beneath a
 * loading indicator. Two-button alerts are kept in another static field so closeDialog can cancel
 * the latest one.
 */
package com.syvodor.aitraffic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvodor.aitraffic.R;

public class ItemUtil {
    /**
     * Shared spinner; non-null while one is shown, or after a close that threw.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set by showConnectionAlert and the setter; nothing here resets it to false by itself.
     */
    private static boolean isShowConnectionAlert = false;
    /**
     * Most recent two-button alert; closeDialog cancels it but leaves the reference set.
     */
    private static Dialog alertDialog;

    public static ProgressDialog showLoading(Context context, boolean cancel) {
        return showLoading(context, cancel, context.getString(R.string.ID_Wait));
    }

    /**
     * The message is applied only when the dialog is created, so while a spinner already exists a
     * call with a different message keeps the old text. With cancel false a key listener swallows
     * the back key, and that listener stays on the reused dialog for later calls.
     * setCancelable(false) is applied in every case.
     */
    public static ProgressDialog showLoading(Context sourceContext, boolean cancel, String message) {
        Context context = unwrapContext(sourceContext);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!cancel) {
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        // show() can throw when the activity's window is gone; the exception is printed and the
        // dialog is still returned.
        try {
            progressDialog.setCancelable(false);
            //防止activity已经销毁导致的dialog异常
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return progressDialog;
    }

    /**
     * Clears the field only if hide and cancel both succeed; if either throws, the stale dialog
     * stays and showLoading will reuse it.
     */
    public static void closeLoading() {
        if (progressDialog != null) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }


    public static void isShowConnectionAlert(boolean state) {
        isShowConnectionAlert = state;
    }

    public static boolean getShowConnectionAlert() {
        return isShowConnectionAlert;
    }

    /**
     * Unlike the other alert helpers, this one neither checks isFinishing nor unwraps the context.
     */
    public static void showAlert(Context context, String message) {
        closeLoading();

        Dialog dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.stat_notify_error)
                .setMessage(message)
                .setNeutralButton(R.string.ID_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        // A back press with no repeat is consumed and setCancelable(false) blocks other dismissal,
        // so only the OK button closes the dialog; HOME is left to the system.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showConnectionNotOpenAlert(Activity act) {
        showConnectionNotOpenAlert(act, null);
    }

    public static void showConnectionNotOpenAlert(Activity act, DialogInterface.OnClickListener listener) {
    }


    /**
     * The flag is set before the finishing check, so it becomes true even when no alert is shown.
     */
    public static void showConnectionAlert(Context context, String message, final DialogInterface.OnClickListener listener) {
        // 避免activity被结束还弹出的alert
        isShowConnectionAlert = true;

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() == true) {
                return;
            }
        }
        context = unwrapContext(context);
        closeLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);

        // A caller listener replaces the default cancel handler; AlertDialog still dismisses
        // itself after a button click.
        if (listener != null) {
            builder.setNeutralButton(context.getString(R.string.ID_OK), listener);
        } else {
            builder.setNeutralButton(context.getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                // With a listener, back acts like the OK button, passing 0 as the button index
                // rather than DialogInterface.BUTTON_NEUTRAL.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Same flow as showConnectionAlert without touching the flag, but returns the dialog, or null
     * when the activity is finishing.
     */
    public static Dialog showAlert(Context context, String message, final DialogInterface.OnClickListener listener) {
        //避免activity被结束还弹出的alert
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() == true) {
                return null;
            }
        }
        context = unwrapContext(context);
        closeLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (listener != null) {
            builder.setNeutralButton(context.getString(R.string.ID_OK), listener);
        } else {
            builder.setNeutralButton(context.getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.show();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same flow as the showAlert above with a title added; back calls the listener when one is
     * given.
     */
    public static void showAlert(Context context, String title, String upText, final DialogInterface.OnClickListener listener) {
        //避免activity被结束还弹出的alert
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() == true) {
                return;
            }
        }
        context = unwrapContext(context);
        closeLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(upText);
        if (listener != null) {
            builder.setNeutralButton(context.getString(R.string.ID_OK), listener);
        } else {
            builder.setNeutralButton(context.getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Takes the title from a resource id and skips the finishing check. A null listener still
     * gives an OK button that only dismisses, and back is consumed without calling the listener.
     */
    public static void showAlert(Context context, String message, int titleResId, DialogInterface.OnClickListener listener) {
        context = unwrapContext(context);
        closeLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(titleResId)).setMessage(message);
        builder.setNeutralButton(context.getString(R.string.ID_OK), listener);
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Resolves the message resource and keeps the default Confirm label.
     */
    public static void showTowButtonAlert(Context context, int msgResId, final DialogInterface.OnClickListener confirmListener) {
        String content = context.getResources().getString(msgResId);
        showTwoButtonAlert(context, content, confirmListener);
    }

    public static void showTwoButtonAlert(Context context, String message, final DialogInterface.OnClickListener confirmListener) {
        String buttonText = context.getString(R.string.ID_Confirm);
        showTwoButtonAlert(context, message, buttonText, confirmListener);
    }

    /**
     * Cancel only dismisses and the neutral button carries the confirm action. Neither the spinner
     * nor the context is handled here, and the new dialog replaces any earlier one in alertDialog.
     */
    public static void showTwoButtonAlert(Context context, String message, String buttonText, final DialogInterface.OnClickListener confirmListener) {
        alertDialog = new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(context.getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(buttonText, confirmListener).create();

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Both buttons use caller listeners; back is consumed and calls neither.
     */
    public static void showTwoButtonAlert(Context context, String message, final DialogInterface.OnClickListener cancelListener,
                                          final DialogInterface.OnClickListener confirmListener) {
        alertDialog = new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(context.getString(R.string.ID_Cancel), cancelListener)
                .setNeutralButton(context.getString(R.string.ID_Confirm), confirmListener).create();

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Lets the caller choose the button text; unlike showAlert, back is consumed without calling
     * the listener.
     */
    public static void showAlertNoBackHandle(Context context, String message,
                                             String buttonText, final DialogInterface.OnClickListener listener) {
		/**
		 * 避免activity被结束还弹出的alert
		 */
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() == true) {
                return;
            }
        }

        context = unwrapContext(context);
        closeLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message);
        if (listener != null) {
            builder.setNeutralButton(buttonText, listener);
        } else {
            builder.setNeutralButton(buttonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Dialogs for an activity embedded in a parent activity are built on the parent instead; any
     * other context is returned unchanged.
     */
    private static Context unwrapContext(Context c) {
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            if (activity.isChild() == true) {
                return activity.getParent();
            }
        }
        return c;
    }

    /**
     * Walks the view tree depth-first and centers the text of each TextView leaf, Buttons included
     * since they extend TextView; any exception silently stops the walk.
     */
    public static void overrideGravity(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                    overrideGravity(context, ((ViewGroup) v).getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
        }
    }
}
