/*
 * Shows an alert dialog on behalf of native code and reports button clicks and the dialog's
 * closing through static native methods keyed by a long delegate handle. The static show creates
 * the object and builds the dialog on the UI thread, and callbacks are posted to the game thread,
 * where they call native code under the object's lock. m_closed and m_dialog share that lock, so a
 * dismiss that arrives before the dialog exists still closes it once shown. onClose zeroes the
 * delegate, so the close callback fires at most once and no callback runs after it.
 */
package com.sellevan.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.GHL.Log;

class AsyncPopup {
    private AlertDialog m_dialog = null;
    private boolean m_closed;
    private BaseActivity m_activity;
    /**
     * Native handle for the callbacks. It becomes zero after the close callback, and every
     * callback checks it under the lock before calling native code.
     */
    private long m_delegate;

    public AsyncPopup(BaseActivity activity, long delegate)
    {
        m_activity = activity;
        m_delegate = delegate;
        m_closed = false;
    }

    private void onCancel2Click() {
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0) {
                        AsyncPopup.onAlertDialogCancel2(m_delegate);
                    }
                }
            }
        });
    }

    private void onCancelClick() {
        Log.d("popup", "onCancelClick");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0) {
                        AsyncPopup.onAlertDialogCancel(m_delegate);
                    }
                }
            }
        });
    }

    /**
     * May be posted more than once, for example by dismiss and again by the dialog's dismiss
     * listener. Only the first run that still sees a non-zero delegate notifies native code.
     */
    private void onClose() {
        Log.d("popup", "onClose");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if (m_delegate != 0) {
                        AsyncPopup.onAlertDialogClose(m_delegate);
                        m_delegate = 0;
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. An empty text shows no message, and a null btn2 shows no neutral
     * button. After showing, m_closed is checked under the lock: if a dismiss already happened,
     * the new dialog is closed at once instead of being stored.
     */
    private void show(String title, String text, String btn, String btn2) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_activity,
                    android.R.style.Theme_Material_Dialog_Alert);
            alertDialogBuilder.setTitle(title);
            if (!text.isEmpty()) {
                alertDialogBuilder.setMessage(text);
            }
            alertDialogBuilder.setNegativeButton(btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AsyncPopup.this.onCancelClick();
                }
            });
            if (btn2 != null) {
                alertDialogBuilder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AsyncPopup.this.onCancel2Click();
                    }
                });
            }
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AsyncPopup.this.onClose();
                }
            });
            dialog.show();
            synchronized (AsyncPopup.this) {
                if (m_closed) {
                    dialog.dismiss();
                } else {
                    m_dialog = dialog;
                }
            }
        } catch (Exception e) {
            Log.d("dlg", "AsyncPopup show failed: " + e.toString());
        }
    }

    /**
     * Dismisses any stored dialog on the calling thread and reports the close once, guarded by
     * m_closed.
     */
    public void dismiss() {
        synchronized (this) {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
            if (!m_closed) {
                m_closed = true;
                onClose();
            }
        }
    }

    /**
     * Unlike dismiss, it hands the dialog dismissal to the UI thread, clearing m_dialog first so
     * show and dismiss cannot both touch it.
     */
    public void dismissFromGame() {
        synchronized (this) {
            if (!m_closed) {
                m_closed = true;
                final AlertDialog dlg = m_dialog;
                m_dialog = null;
                if (dlg != null) {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dlg.dismiss();
                        }
                    });
                }
                onClose();
            }
        }
    }

    /**
     * Returns before the dialog exists. The returned object may be dismissed immediately, and show
     * handles that through m_closed.
     */
    public static AsyncPopup show(BaseActivity activity, final String title, final String text,
            final String btn, final String btn2, long delegate) {
        final AsyncPopup res = new AsyncPopup(activity, delegate);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                res.show(title, text, btn, btn2);
            }
        });
        return res;
    }

    /**
     * Implemented in native code. Each receives the delegate handle passed to show.
     */
    private static native void onAlertDialogCancel(long Delegate);
    private static native void onAlertDialogCancel2(long Delegate);
    private static native void onAlertDialogClose(long Delegate);
}
