/*
 * Stand-in for the outside loading-dialog library (com.loading), which no repository serves. It is
 * not that library's code: a small dialog written from the Builder calls the app makes, showing a
 * spinner and, when asked, a message.
 */
package com.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private boolean cancelOutside;

    public LoadingDialog(Context context) {
        super(context);
    }

    /** A touch outside the dialog cancels it when the builder asked so, whether or not back may. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View decor = getWindow().getDecorView();
        boolean outside = event.getX() < 0 || event.getY() < 0
                || event.getX() > decor.getWidth() || event.getY() > decor.getHeight();
        if (cancelOutside && outside && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public static class Builder {
        private final Context context;
        private boolean showMessage;
        private boolean cancelable = true;
        private boolean cancelOutside = true;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            if (showMessage) {
                TextView text = new TextView(context);
                text.setText(message);
                text.setGravity(Gravity.CENTER);
                layout.addView(text);
            }
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.cancelOutside = cancelOutside;
            return dialog;
        }
    }
}
