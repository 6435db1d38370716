package com.cyvenia.nets.activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start (README, "Starting the program"): boots MainActivity under Robolectric
 * with the stand-ins and prints the screen, then acts on it with each line read from standard
 * input and prints it again, until end of input. Lines: tap &lt;id|text&gt;, type &lt;id&gt;
 * &lt;text&gt;, menu &lt;id|title&gt;, back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    public static void main(String[] args) {
        // run() goes through JUnit so that it gets RobolectricTestRunner's Android environment,
        // which a plain call would not have.
        Result result = new JUnitCore().run(Request.method(AppConsole.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 1 when run() threw, with the trace printed on standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppScreen screen = AppScreen.start();
        System.out.print(screen.print());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped without printing the screen.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                // A bad command throws IllegalArgumentException. Its message is printed and
                // reading goes on, while any other exception ends the run.
                screen.act(line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            System.out.print(screen.print());
        }
        screen.stop();
    }
}
