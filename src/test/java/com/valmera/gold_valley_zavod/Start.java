package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the manifest's launcher, Splash, in Robolectric, with the plant server
 * stand-in serving stubs/plant-data.txt; runs the main looper until the next screen is in front
 * and prints its name and the texts it shows. Not a test (surefire doesn't pick it up by name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Plant.serve(new String(Files.readAllBytes(Paths.get("stubs/plant-data.txt")), StandardCharsets.UTF_8));
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("started: " + splash.getClass().getSimpleName());
        Plant.settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("no next screen");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        Plant.settle();
        System.out.println("in front: " + screen.getClass().getSimpleName());
        System.out.println("shows: " + Plant.text(screen.getWindow().getDecorView()).replaceAll("\\s+", " ").trim());
    }
}
