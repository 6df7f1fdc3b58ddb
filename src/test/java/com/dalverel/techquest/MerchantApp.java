package com.dalverel.techquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverel.techquest.vervepayment.ListCardsActivity;
import com.dalverel.techquest.vervepayment.VerifyPhoneActivity;
import com.dalverel.techquest.vervepayment.VerifyTokenActivity;
import com.dalverel.techquest.vervepayment.VervePayment;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;
import com.dorromex.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PaymentService;
import stubs.StandIn;

/**
 * Plays the merchant application and the device around the payment module: starts VervePayment by
 * Intent, opens each screen the module starts for a result, hands the results back down, and lets
 * the background calls finish.
 */
public class MerchantApp {

    /**
     * Static, so it counts across every test in the JVM; with nanoTime it keeps e-mails distinct
     * across runs as well.
     */
    private static int users;

    public final StandIn standIn = StandIn.start();
    /**
     * The current screen is on top. started holds one request for each screen above the payment
     * screen, in the same order.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
    /**
     * Always at the bottom of screens; step never pops the last one.
     */
    private ActivityController<VervePayment> payment;

    /** The Intent a merchant application sends: its client, customer, payment item and amount (kobo). */
    public static Intent intent(String customerId, String paymentCode, String amount) {
        // The amount is in kobo: "250000" is N2500.00, as PayTest's decline message shows.
        Intent intent = new Intent();
        intent.putExtra("clientId", PaymentService.CLIENT_ID);
        intent.putExtra("clientSecret", PaymentService.CLIENT_SECRET);
        intent.putExtra("customerId", customerId);
        intent.putExtra("paymentCode", paymentCode);
        intent.putExtra("amount", amount);
        intent.putExtra("isTestPayment", true);
        return intent;
    }

    /** A new e-mail for each user a test signs up. */
    public static String newEmail() {
        return "user" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    public MerchantApp start(Intent intent) {
        // Names the component explicitly, as an outside application must.
        intent.setClassName("com.dorromex", VervePayment.class.getName());
        payment = Robolectric.buildActivity(VervePayment.class, intent).setup();
        screens.push(payment);
        // Settles so that screens started during creation are open before start returns.
        settle();
        return this;
    }

    /** On the sign-in screen: signs a new user up, and waits for the phone to be asked. */
    public String signUpNewUser() {
        String email = newEmail();
        LoginViewFactory.emailField().setText(email);
        LoginViewFactory.passwordField().setText("pass-word-1");
        click(3);
        waitForScreen(VerifyPhoneActivity.class);
        return email;
    }

    /** On the phone screen: has a token sent, types what the SMS says, and waits for the methods. */
    public void verifyPhone(String email, String phone) {
        type(5, phone);
        click(8);
        waitForScreen(VerifyTokenActivity.class);
        type(6, standIn.payment.sentToken(email));
        click(9);
        waitForScreen(ListCardsActivity.class);
        // The payment methods load in the background.
        waitForReply();
    }

    public Activity screen() {
        // Never empty, because the payment screen stays at the bottom.
        return screens.peek().get();
    }

    public VervePayment payment() {
        return payment.get();
    }

    public void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    public void click(int id) {
        screen().findViewById(id).performClick();
        settle();
    }

    /** The back key: finish(), as Activity does (Robolectric's back skips an overriding finish()). */
    public void back() {
        // The back key as finish(); settle then closes the screen and returns its result.
        screen().finish();
        settle();
    }

    public void clickItem(int position) {
        ListView list = (ListView) screen().findViewById(7);
        // Passes no row view, and uses the position as the row id.
        list.performItemClick(null, position, position);
        settle();
    }

    public void clickDialogOk() {
        ((AlertDialog) lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Runs the main looper, opens started screens and closes finished ones, until done (10 s at most). */
    public void waitFor(String what, BooleanSupplier done) {
        // Settles on every poll, so done is rechecked after each round of looper work and screen
        // changes.
        Screens.waitUntil(what, 10000, () -> {
            settle();
            return done.getAsBoolean();
        });
    }

    public void waitForScreen(Class<? extends Activity> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    /** Waits for the background call that an action started: until its progress dialog is gone. */
    public void waitForReply() {
        // Also true when no progress dialog is the latest one, so the action that shows the dialog
        // must already have run.
        waitFor("a reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The message of the last alert shown (progress dialogs left out), or null. */
    public String dialog() {
        Dialog dialog = lastDialog();
        // The cast holds because lastDialog returns only AlertDialogs.
        return dialog == null ? null : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    private Dialog lastDialog() {
        // The newest dialog is last. ProgressDialog extends AlertDialog, so it has to be skipped
        // by name.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
                return shown.get(i);
        return null;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the merchant application gets back once VervePayment has finished. */
    public int resultCode() {
        // Read from the payment screen, because that is what the merchant application receives.
        return shadowOf(payment.get()).getResultCode();
    }

    public int transactionStatus() {
        return shadowOf(payment.get()).getResultIntent().getIntExtra("qtTransactionStatus", -1);
    }

    /** The texts the current screen shows: labels, typed text or hints, list rows. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // A password field shows one * per character, e.g. "secret" as "[******]"; an empty
            // field shows its hint in brackets.
            boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            texts.add("[" + (field.length() == 0 ? field.getHint()
                    : hidden ? field.getText().toString().replaceAll(".", "*") : field.getText()) + "]");
        }
        else if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        // A ListView's rows come from its adapter items, so rows not laid out still count; its
        // child views are not walked.
        if (view instanceof ListView)
            for (int i = 0; i < ((ListView) view).getCount(); i++)
                texts.add("- " + ((ListView) view).getItemAtPosition(i));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private void settle() {
        // Idles the looper first, then repeats while a screen opened or closed, because each such
        // step can post more work.
        do
            shadowOf(Looper.getMainLooper()).idle();
        while (step());
    }

    /** Opens the screen the top one started, or closes the top one if it finished; false if neither. */
    private boolean step() {
        Activity top = screen();
        // Only screens started for a result are followed.
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The parent is paused before the child is built, as Android orders it.
                screens.peek().pause();
                screens.push(Robolectric.buildActivity(type, next.intent).setup());
                started.push(next);
            } catch (ClassNotFoundException e) {
                // A started class that is not on the classpath fails the test.
                throw new AssertionError(e);
            }
            return true;
        }
        // The payment screen is never popped; its finished state is read through resultCode.
        if (top.isFinishing() && screens.size() > 1) {
            ActivityController<? extends Activity> child = screens.pop();
            ShadowActivity.IntentForResult request = started.pop();
            child.pause();
            // The result reaches the parent before it resumes, matching onActivityResult running
            // before onResume.
            shadowOf(screen()).receiveResult(request.intent, shadowOf(top).getResultCode(),
                    shadowOf(top).getResultIntent());
            screens.peek().resume();
            // The child is destroyed only after the parent has resumed.
            child.stop().destroy();
            return true;
        }
        return false;
    }
}
