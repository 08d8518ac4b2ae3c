/*
 * Progress dialog that shows the loading text, cannot be cancelled by the user, and ignores
 * dismiss calls when it is not showing.
 */
package app.ui.loading;

import android.app.ProgressDialog;
import android.content.Context;

import com.elvino.transfer.feature.feedback.R;

public class LoadingDialog2 extends ProgressDialog {

    public LoadingDialog2(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // This lets callers call dismiss repeatedly or before show without reaching the base
        // dismiss.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
