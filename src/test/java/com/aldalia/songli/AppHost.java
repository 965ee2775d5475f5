package com.aldalia.songli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvovia.sgframelibrary.frame.SgToast;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StandInServer;

/** The host's part under Robolectric: runs the main looper while replies come in, and starts the activities the app asks for. */
public class AppHost {

    /** The stand-in backend of one test (a rule): started and pointed at before it, stopped after it. */
    public static class Backend extends ExternalResource {
        public backend.Store store;
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            server = new StandInServer();
            server.pointAppHere();
            store = server.store;
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** Takes the backend down, as a server that stops answering. */
        public void stop() {
            server.stop();
        }
    }

    /** Runs the main looper (and its clock) until the condition gives a value, for at most 15 s of real time. */
    public static <T> T idleUntil(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits for the next of the app's own activities that it starts and creates it as Android would, or returns null. */
    public static Activity next() throws Exception {
        Intent intent = idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started;
        });
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the newer set's LoginActivity as a user types it; true once the screen closes. */
    public static boolean logIn(String phone, String password) throws Exception {
        final Activity login = Robolectric.buildActivity(com.aldalia.songli.activity.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return idleUntil(login::isFinishing) != null;
    }

    /** Logs in through the older set's common.LoginActivity as a user types it; true once the screen closes. */
    public static boolean logInOld(String phone, String password) throws Exception {
        final Activity login = Robolectric.buildActivity(com.aldalia.songli.common.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        login.findViewById(R.id.login_comfirm_button).performClick();
        return idleUntil(login::isFinishing) != null;
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Types the text into the screen's field with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest toast, the library's own (SgToast) as well. */
    public static String toast() {
        Toast shown = ShadowToast.getLatestToast();
        return shown instanceof SgToast ? ((SgToast) shown)._toastTextView.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and waits for that toast, shown after the tap. */
    public static void tapFor(Activity activity, int id, String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        if (idleUntil(() -> toast.equals(toast())) == null) {
            throw new AssertionError(toast);
        }
    }

    /** Pauses and resumes the screen, as coming back to it does. */
    public static void resume(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
