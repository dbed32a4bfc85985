/*
 * Stand-in for the Wi-Fi radio between two phones that run as two processes on one machine. Not
 * part of the product: the air is a folder that both processes name with the system property
 * "radio.dir". The new phone's hotspot, once started, is announced there (its name, passphrase and
 * the address at which the old phone reaches the new phone: a loopback address of this machine);
 * the old phone hears it when it scans, and joins it when it asks for that name with that
 * passphrase. The announcement goes when the new phone's process ends.
 */
package com.quanonix.stubs.radio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class LoopbackRadio {
    public static final String PROPERTY = "radio.dir";

    /** A hotspot on the air. */
    public static final class Hotspot {
        public final String ssid;
        public final String passphrase;
        public final String address;

        Hotspot(String ssid, String passphrase, String address) {
            this.ssid = ssid;
            this.passphrase = passphrase;
            this.address = address;
        }
    }

    private LoopbackRadio() {
    }

    /** Whether this process has a radio: the property names the shared folder. */
    public static boolean isOn() {
        return System.getProperty(PROPERTY) != null;
    }

    private static File air() {
        File dir = new File(System.getProperty(PROPERTY));
        dir.mkdirs();
        return new File(dir, "hotspot.properties");
    }

    /** The new phone's hotspot goes on the air until this process ends. */
    public static void announce(String ssid, String passphrase, String address) throws IOException {
        Properties hotspot = new Properties();
        hotspot.setProperty("ssid", ssid);
        hotspot.setProperty("passphrase", passphrase == null ? "" : passphrase);
        hotspot.setProperty("address", address);
        File air = air();
        File written = new File(air.getParentFile(), air.getName() + ".new");
        try (OutputStream out = new FileOutputStream(written)) {
            hotspot.store(out, "a hotspot of the loopback radio");
        }
        // the other process reads either the old announcement or the new one, never half of one
        Files.move(written.toPath(), air.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        air.deleteOnExit();
    }

    /** The hotspot on the air, or null when there is none. */
    public static Hotspot hear() {
        Properties hotspot = new Properties();
        try (InputStream in = new FileInputStream(air())) {
            hotspot.load(in);
        } catch (IOException e) {
            return null;
        }
        return new Hotspot(hotspot.getProperty("ssid"), hotspot.getProperty("passphrase"), hotspot.getProperty("address"));
    }

    /**
     * Joins the hotspot of that name with that passphrase: its address, or null when no such
     * hotspot is on the air or the passphrase is not its own.
     */
    public static String join(String ssid, String passphrase) {
        Hotspot hotspot = hear();
        if (hotspot == null || !hotspot.ssid.equals(ssid)
                || !hotspot.passphrase.equals(passphrase == null ? "" : passphrase)) {
            return null;
        }
        return hotspot.address;
    }
}
