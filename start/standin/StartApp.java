// The start command: the app under Robolectric with the stand-in server, Unity played from a script.
// Each input line (standard input, or the file named as the first argument) is either a game call
// `CWSDKMethod {json}`, which calls that public method of UnityPlayerActivity, or `tap <view id name>`,
// which taps that view in the window on top. Messages sent back to Unity are printed as they come.
package standin;

import android.app.Activity;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.quatator.winter.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("standin.input", args[0]);
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) System.out.println("the app stopped: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void play() throws Exception {
        Device.startGame();
        Activity top = Device.top();
        System.out.println("on screen: " + (top == null ? "nothing" : top.getClass().getName()) + describeTop());
        String file = System.getProperty("standin.input");
        InputStream in = file != null ? new FileInputStream(file) : System.in;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (word.equals("tap")) {
                if (!Device.tap(rest)) System.out.println("no view '" + rest + "' in the window on top");
            } else {
                UnityPlayerActivity game = game();
                if (game == null) {
                    System.out.println("the game activity is not running");
                    continue;
                }
                // Unity calls the bridge from its own thread.
                final String json = rest.isEmpty() ? "{}" : rest;
                final java.lang.reflect.Method method = UnityPlayerActivity.class.getMethod(word, String.class);
                Thread unity = new Thread(() -> {
                    try {
                        method.invoke(game, json);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }, "unity");
                unity.start();
                while (unity.isAlive()) Device.run(20);
            }
            Device.run(2500);
            System.out.println("on screen: " + Device.top().getClass().getSimpleName() + describeTop());
        }
        // The app goes on after the player's last input: what it still has running (a download, a delayed step) ends.
        Device.run(5000);
    }

    private static UnityPlayerActivity game() {
        return Device.find(UnityPlayerActivity.class);
    }

    /** The texts of the window on top, so that the player knows what to tap. */
    private static String describeTop() {
        android.app.Dialog dialog = Device.topDialog();
        if (dialog == null || dialog.getWindow() == null) return "";
        StringBuilder sb = new StringBuilder(" / dialog:");
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            sb.append(" [").append(id.isEmpty() ? "" : id + ": ").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
