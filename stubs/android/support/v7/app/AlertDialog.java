// Stand-in for the support library's AlertDialog, under the member names that the app calls; it
// is a platform AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * The parts of the dialog to create.
         */
        public final Params a;

        public Builder(Context context) {
            a = new Params(context);
        }

        /**
         * Sets the message.
         */
        public Builder b(CharSequence message) {
            a.message = message;
            return this;
        }

        /**
         * Creates the dialog from the parts.
         */
        public AlertDialog a() {
            AlertDialog dialog = new AlertDialog(a.a);
            dialog.setMessage(a.message);
            if (a.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i, a.k);
            }
            if (a.l != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.l, a.n);
            }
            dialog.setOnCancelListener(a.s);
            return dialog;
        }
    }

    public static class Params {
        /** The context. */
        public final Context a;
        public CharSequence message;
        /** The positive button's text and listener. */
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        /** The negative button's text and listener. */
        public CharSequence l;
        public DialogInterface.OnClickListener n;
        /** The cancel listener. */
        public DialogInterface.OnCancelListener s;

        Params(Context context) {
            a = context;
        }
    }
}
