/*
 * Gates first use behind a terms agreement and a data warning, and offers a one-time premium
 * prompt. The constructor checks a stored flag. When the flag is set, the callback runs at once;
 * otherwise both dialogs are built and the welcome one is shown with its agree button disabled
 * until the checkbox is ticked. Confirming the terms saves the flag and opens the data warning,
 * whose confirm button runs the callback. showPremiumUpgrade shows its dialog at most once per
 * process and never when ad-free.
 */
package ca.lorrolio.maxinran.converstory.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.converstory.R;

public class DialogHelper
{
    public interface AgreementCallback
    {
        void onAgreed();
    }

    private final AgreementCallback callback;
    private final Activity activity;
    private AlertDialog.Builder welcomeDialog;
    private AlertDialog.Builder dataDialog;

    private CheckBox agreeCheckBox;
    /**
     * Static, so the premium prompt shows at most once while the process lives, across all
     * instances.
     */
    private static boolean premiumPromptShown = false;

    public DialogHelper(Activity activity, AgreementCallback callback)
    {
        this.activity = activity;
        this.callback = callback;

        // With a stored agreement, the callback runs inside the constructor, before it returns.
        if(hasAgreed())
            callback.onAgreed();
        else
        {
            // first time launch - build the welcome and data dialogs
            buildDialogs();

            // ask the user to agree to terms
            welcomeDialog.setPositiveButton(R.string.terms_confirm, (dialog, which) -> onTermsConfirmed(dialog, which));

            // disable the agree button on startup
            final AlertDialog alertDialog = welcomeDialog.show();
            // The dialog's button exists only after show(), so it is fetched and disabled here
            // rather than on the builder.
            final Button agreeButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            agreeButton.setEnabled(false);

            // disable button if not checked
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked));
        }
    }

    private void buildDataWarning()
    {
        dataDialog = new AlertDialog.Builder(activity);
        final View dataView = activity.getLayoutInflater().inflate(R.layout.dialog_data, null);
        dataDialog.setView(dataView);
        // Not cancelable, so the callback can only be reached through the confirm button.
        dataDialog.setCancelable(false);
        dataDialog.setPositiveButton(R.string.data_warning_confirm, (dialog, which) -> onDataWarningConfirmed(dialog, which));
    }

    private void buildDialogs()
    {
        buildWelcomeDialog();
        buildDataWarning();
    }

    private void buildWelcomeDialog()
    {
        welcomeDialog = new AlertDialog.Builder(activity);
        final View welcomeView = activity.getLayoutInflater().inflate(R.layout.dialog_welcome, null);
        // The welcome text heads the dialog; the terms view below is its content.
        welcomeDialog.setCustomTitle(welcomeView);

        final View termsView = activity.getLayoutInflater().inflate(R.layout.dialog_terms, null);
        agreeCheckBox = termsView.findViewById(R.id.agree_terms_checkbox);

        // makes links in the checkbox text clickable
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        welcomeDialog.setView(termsView);
        welcomeDialog.setCancelable(false);
    }

    private boolean hasAgreed()
    {
        // Reads the same key saveAgreement writes; the false default means a fresh install sees
        // the dialogs.
        return (boolean)PrefsHelper.getPref(MyApplication.getContext(), "agreenment", false);
    }

    private void onDataWarningConfirmed(DialogInterface dialog, int which)
    {
        callback.onAgreed();
    }

    private void onTermsConfirmed(DialogInterface dialog, int which)
    {
        // Saving before the data warning shows means a later launch skips both dialogs even if
        // this warning is never confirmed.
        saveAgreement();
        dataDialog.show();
    }

    private void saveAgreement()
    {
        PrefsHelper.putPref(MyApplication.getContext(), "agreenment", true);
    }

    /**
     * Returns without showing for a null activity, after an earlier prompt, or when ad-free; the
     * flag is set before the dialog is built.
     */
    public static void showPremiumUpgrade(MainActivity activity)
    {
        if(activity == null)
            return;

        if(premiumPromptShown)
            return;

        if(MyApplication.adFree)
            return;

        premiumPromptShown = true;

        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_premium_upgrade, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        // The positive button, labelled cancel, only dismisses, and the negative one, labelled
        // confirm, starts the purchase.
        dialog.setPositiveButton(R.string.premium_upgrade_cancel, (who, which) -> {});
        dialog.setNegativeButton(R.string.premium_upgrade_confirm, (who, which) -> activity.startPurchase());
        dialog.show();
    }
}
