package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.ninexgenlibs.R;

/**
 * Dialogs of the library that answer through InterfaceUtils events.
 */
public class CustomDialog extends InterfaceUtils {

    /**
     * Asks for a text. OK sends {key, pos, page, text} and closes the dialog; an empty text sends
     * nothing and leaves the dialog open.
     */
    public void showEditTextDialog(Activity activity, final String key, String title, String hint, String text,
                                   final int pos, final int page) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edittext_dialog);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        final EditText etContent = dialog.findViewById(R.id.etContent);
        tvTitle.setText(title);
        etContent.setHint(hint);
        etContent.setText(text);
        // The preset text is selected, so typing replaces it at once.
        etContent.selectAll();
        dialog.findViewById(R.id.rlCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.rlOK).setOnClickListener(v -> {
            // The text is trimmed, so an entry of only spaces counts as empty.
            String typed = etContent.getText().toString().trim();
            if (!typed.equals("")) {
                // The dialog is closed before the event is sent, so a receiver that opens another
                // dialog is not drawn under this one.
                dialog.dismiss();
                // pos and page travel as strings in the event array.
                sendEvent(new String[]{key, "" + pos, "" + page, typed});
            }
        });
        dialog.show();
    }
}
