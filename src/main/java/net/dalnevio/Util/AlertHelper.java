/*
 * Builds and shows the app's MaterialDialog popups on the context given at construction. Most
 * overloads differ only in their buttons, callbacks and cancel rules. The shorter ones fill in the
 * notice title or a null callback and delegate to a longer one. The bookmark list hands its dialog
 * back to the caller, and the input dialog reaches back into MainWeb, so each dialog is tied to
 * the activity whose context built this helper.
 */
package net.dalnevio.Util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnevio.R;
import net.dalnevio.browser.MainWeb;

/**
 * The app's dialogs, on MaterialDialog.
 */
public class AlertHelper {
    /**
     * Every dialog is built on this context. alertMessage_input also casts it to MainWeb, so that
     * method needs a MainWeb here.
     */
    private final Context context;

    public AlertHelper(Context context) {
        this.context = context;
    }

    public void alertMessage(String message) {
        // With no callback, the positive button just dismisses the dialog, because
        // MaterialDialog's autoDismiss is on by default.
        alertMessage(message, null);
    }

    /**
     * The title comes from a resource id here, while the String-only forms always use the notice
     * title.
     */
    public void alertMessage(int title, String message) {
        new MaterialDialog.Builder(context).title(title).content(message).positiveText(R.string.notice_positive).show();
    }

    public void alertMessage(String message, MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context).title(R.string.notice_title).content(message)
                .positiveText(R.string.notice_positive).onPositive(onPositive).show();
    }

    /**
     * A message that neither the back key nor a touch outside closes: only its button does.
     */
    public void alertMessage_notcancel(String message, MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context).title(R.string.notice_title).content(message).cancelable(false)
                .positiveText(R.string.notice_positive).onPositive(onPositive).show();
    }

    public void alertMessage(int title, String message, int positive, int negative, MaterialDialog.SingleButtonCallback onPositive) {
        // Passes a null negative callback, so the negative button only closes the dialog.
        alertMessage(title, message, positive, negative, onPositive, null);
    }

    public void alertMessage(int title, String message, int positive, int negative,
                             MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        new MaterialDialog.Builder(context).title(title).content(message).positiveText(positive).negativeText(negative)
                .onPositive(onPositive).onNegative(onNegative).show();
    }

    /**
     * The layout's image and message, its button running onClick, and a cancel button.
     */
    public void alertMessageWithImage(int title, String message, View.OnClickListener onClick, int layout) {
        // Inflated with no parent, so the root's layout params are not applied. The layout must
        // contain tvMessage and btnOk, or the lookups below get null.
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        // btnOk belongs to the custom view, not to the dialog's actions, so nothing here dismisses
        // the dialog on that click; only the negative button closes it.
        view.findViewById(R.id.btnOk).setOnClickListener(onClick);
        // wrapInScrollView is false, so the custom view is shown as inflated, with no scroll view
        // around it.
        new MaterialDialog.Builder(context).title(title).customView(view, false).negativeText(R.string.notice_negative).show();
    }

    /**
     * The bookmark list: it stays open until a button's callback closes it.
     */
    public MaterialDialog alertMessage(RecyclerView.Adapter<?> adapter, MaterialDialog.SingleButtonCallback onPositive,
                                       MaterialDialog.SingleButtonCallback onNegative) {
        // The dialog is returned so the callbacks' owner can dismiss it or change the adapter. A
        // null item callback leaves row clicks to the adapter's own listeners.
        return new MaterialDialog.Builder(context).title(R.string.bookmark).adapter(adapter, null).autoDismiss(false)
                .positiveText(R.string.bookmark_add).negativeText(R.string.notice_close)
                .onPositive(onPositive).onNegative(onNegative).show();
    }

    /**
     * Asks for a bookmark's name; OK adds the current page under it.
     */
    public void alertMessage_input(String title, String prefill) {
        // The title doubles as the input hint. allowEmptyInput is false, so the positive button
        // stays disabled until something is typed, and onInput runs only on that button.
        new MaterialDialog.Builder(context).title(title).input(title, prefill, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                ((MainWeb) context).addBookmark(input.toString());
            }
        }).positiveText(R.string.notice_positive).negativeText(R.string.notice_negative).show();
    }
}
