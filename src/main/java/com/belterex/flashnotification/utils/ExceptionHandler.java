/*
 * Uncaught-exception handler that turns a crash into an email draft. It writes the full stack
 * trace into a string and appends device and firmware fields from Build. It offers the report
 * through a chooser for message/rfc822 apps and then ends its own process. It takes effect only
 * once installed as a thread's or the default uncaught-exception handler.
 */
package com.belterex.flashnotification.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Context context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace includes every "Caused by" section, so the report shows the whole
        // exception chain.
        e.printStackTrace(printWriter);
        String stacktrace = writer.toString();

        String manufacturer = Build.BRAND;
        String device = Build.DEVICE;

        String model = Build.MODEL;

        String id = Build.ID;
        String product = Build.PRODUCT;
        // Build.VERSION.SDK is the older string form of the API level.
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        // The report has a cause header with the stack trace, then a device block (brand, device,
        // model, build id, product), then a firmware block (SDK, release, incremental), with one
        // field per line.
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stacktrace);


        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(manufacturer);
        errorReport.append("\n");
        errorReport.append("Device: ");
        errorReport.append(device);
        errorReport.append("\n");
        errorReport.append("Model: ");
        errorReport.append(model);
        errorReport.append("\n");
        errorReport.append("Id: ");
        errorReport.append(id);
        errorReport.append("\n");
        errorReport.append("Product: ");
        errorReport.append(product);
        errorReport.append("\n");
        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(sdk);
        errorReport.append("\n");
        errorReport.append("Release: ");
        errorReport.append(release);
        errorReport.append("\n");
        errorReport.append("Incremental: ");
        errorReport.append(incremental);
        errorReport.append("\n");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailhost.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[Call Blocker] Feedback app call blocker");
        sendIntent.putExtra(Intent.EXTRA_TEXT, errorReport.toString());
        try {
            myContext.startActivity(Intent.createChooser(sendIntent, "Send mail..."));

        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        }

        // Killing the process ends the app without the system crash dialog; System.exit(10) ends
        // the VM with status 10 if execution still continues.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
