/*
 * Checks whether the device appears rooted using four tests: an su file in common binary
 * directories, Superuser.apk under /system/app, a which su lookup, and starting su and having it
 * exit with status 0. isRooted stops at the first test that succeeds, in that order, so the
 * process launches run only when the file checks fail. ShellCommandRunner runs a fixed argv and
 * collects its standard output lines.
 */
package com.cyvenia.mintegrate.sdk.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootDetector {
    private static String tag = RootDetector.class.getName();

    /**
     * Sends one line to the process's stdin, then reads only output that is already available,
     * without waiting. Stderr output longer than one byte is thrown as an exception's text unless
     * ignore_error is set.
     */
    private static String writeCommand(final Process process, final String command, boolean ignore_error)
            throws Exception {

        int bytesRead = 0;
        byte[] buffer = new byte[1024];

        process.getOutputStream().write((command + "\n").getBytes());
        process.getOutputStream().flush();

        if (process.getErrorStream().available() > 0) {
            bytesRead = process.getErrorStream().read(buffer);

            if (bytesRead > 1) {
                if (!ignore_error) {
                    throw new Exception(new String(buffer, 0, bytesRead));
                }
            }
        }

        if (process.getInputStream().available() > 0) {
            bytesRead = process.getInputStream().read(buffer);

        }
        return new String(buffer);
    }

    /**
     * Returns true at the first listed directory holding a file of that name; no permission or
     * executable check is made.
     */
    public static boolean existsInSystemPaths(String binaryName) {
        boolean result = false;
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/"};
        for (String path : paths) {
            File file = new File(path + binaryName);
            if (file.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Starts su and asks it to exit 0; waitFor blocks until it ends. Only exit status 0 leaves
     * result true. A failed start, a non-zero exit or any other exception gives false, and the
     * process is destroyed in every case.
     */
    public static boolean isDeviceRooted() {
        Process process = null;
        boolean result = true;
        try {
            String command = "su";
            process = Runtime.getRuntime().exec(new String[]{command});
            writeCommand(process, "exit 0", true);
            int exitValue = process.waitFor();
            if (exitValue != 0)
                throw new Exception("Root check result with exit command "
                        + exitValue);
        } catch (IOException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            if (process != null)
                process.destroy();
        }
        return result;
    }

    private static boolean checkSuBinary() {
        return existsInSystemPaths("su");
    }

    /**
     * Any exception from the file check is swallowed and counts as not found.
     */
    private boolean hasSuperuserApk() {
        boolean result = false;
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                result = true;
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    private boolean hasSuBinaryCommand() {

        ArrayList<String> response = ShellCommandRunner
                .runCommand(ShellCommandRunner.ShellCommand.check_su_binary);
        // Counts only when "which" runs and prints a result; a failure to start returns null
        // and an empty result means su was not found.
        return response != null && !response.isEmpty();

    }

    public boolean isRooted() {
        return (checkSuBinary() || hasSuperuserApk() || hasSuBinaryCommand() || isDeviceRooted());

    }

    public static class ShellCommandRunner {
        private static String tag = ShellCommandRunner.class.getName();

        /**
         * Returns null only when the process cannot be started. Otherwise it blocks until stdout
         * closes and returns the lines read, possibly none; after a read error it logs and returns
         * the lines gathered so far.
         */
        public static ArrayList<String> runCommand(final ShellCommand command) {
            ArrayList<String> response = new ArrayList<String>();
            Process process = null;
            BufferedWriter out = null;
            BufferedReader br = null;

            try {
                process = Runtime.getRuntime().exec(command.command);
            } catch (Exception e) {
                return null;
            }
            out = new BufferedWriter(new OutputStreamWriter(
                    process.getOutputStream()));
            br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    LogUtil.logInfo(tag, "--> Line received: " + line);
                    response.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logInfo(tag, "--> Full response was: " + response);
            return response;
        }

        /**
         * Each constant holds the argv array passed to exec; check_su_binary runs which with su as
         * its argument.
         */
        public static enum ShellCommand {
            check_su_binary(new String[]{"/system/xbin/which", "su"});
            String[] command;

            ShellCommand(String[] command) {
                this.command = command;
            }
        }
    }
}
