/*
 * Keeps the app's access flag and report counter in private SharedPreferences. isUnlimitedAccess
 * and getReportCount each first move a legacy preference into the newer store, remove the old key
 * so the move happens once, and then read the newer store. Writes go through saveSystemValues for
 * the access status and through saveReportCount for the count, and the matching readers parse
 * exactly the formats those writers produce. buildIdToken and parseReportCount are a matching
 * pair: one pads a value with random characters, and the other recovers it.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import unnamed.CalendarFactory;
import unnamed.ViewHelper;

public class SystemConfig {

    public static boolean isUnlimitedAccess(Context ctx) {
        SharedPreferences sp16 = ctx.getSharedPreferences("temp_13", Context.MODE_PRIVATE);
        SharedPreferences spConf = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);

        // Legacy flag: when true, it is converted into the status value. The key is removed
        // whether it is true or false.
        if (sp16.contains("reportes_ilimitados")) {
            if (sp16.getBoolean("reportes_ilimitados", false)) {
                SystemConfig.saveSystemValues(ctx, "8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
                Log.d("traza", "x00xi");
            }

            sp16.edit().remove("reportes_ilimitados").apply();
        }

        if (spConf.contains("app_ilimitada")) {
            if (spConf.getBoolean("app_ilimitada", false)) {
                SystemConfig.saveSystemValues(ctx, "8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
                Log.d("traza", "xx0xa");
            }
            spConf.edit().remove("app_ilimitada").apply();
        }

        SharedPreferences spS = ctx.getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);
        // Returns true only when the stored status equals the exact constant that the legacy
        // branches pass to saveSystemValues. When nothing is stored, the default is used in the
        // comparison.
        return spS.getString("sys_arm64v8a", "8f3e2d1c0b9a8f7e6d5c4bladb7f90e1c2a34b589d0e1a2f")
                .equals("8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
    }

    // Hides the value between random padding; the two digits after "id:" pick its marker letters.
    public static String buildIdToken(String plainPassword) {
        String x = "mvlfeg";
        int b = ThreadLocalRandom.current().nextInt(0, 6);
        int en = ThreadLocalRandom.current().nextInt(0, 6);
        String alphabet = "82p9n1b07c3x6z54k8j7h654d3s2a1q0w9";
        StringBuilder token = new StringBuilder();
        token.append("id:");
        Random r = new Random();
        token.append(b);
        token.append(en);
        // Each side gets the same pad length, between 90 and 120 characters. None of the marker
        // letters m, v, l, f, e, g occur in the pad alphabet, so splitting on a marker is
        // unambiguous.
        int rTotal = ThreadLocalRandom.current().nextInt(90, 121);
        for (int i = 0; i < rTotal; i++) {
            token.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }
        token.append(x.charAt(b));
        token.append(plainPassword);
        token.append(x.charAt(en));
        for (int i = 0; i < rTotal; i++) {
            token.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    public static int getReportCount(Context ctx) {
        int count = 0;

        SharedPreferences spConfig = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Moves the legacy count into the build_cert format once. A stored count wins over the
        // default of 15.
        if (spConfig.contains("reportes")) {
            int r = spConfig.getInt("reportes", 15);
            SystemConfig.saveReportCount(ctx, r);
            spConfig.edit().remove("reportes").apply();
        }

        SharedPreferences sp = ctx.getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);
        String data = sp.getString("build_cert", null);

        if (data == null) {
            // No count has been saved yet, so the starting allowance of 15 is returned.
            return 15;
        }

        String[] dataSplit = data.split(":");

        // the fourth field holds the count plus two, in hex
        String d = dataSplit[3];

        // Example: with count 15 saved, the fourth field is "11", parsed as 17, and 15 is
        // returned. A field that is not valid hex leaves count at 0, and -2 is returned.
        String uMonth = d.startsWith("0x") ? d.substring(2) : d;

        try {
            count = Integer.parseInt(uMonth, 16);
        } catch (Exception e) {
        }
        return count - 2;
    }

    /**
     * Reverses buildIdToken. Characters 3 and 4 are the digits after "id:", and each picks a
     * marker letter from "mvlfeg". Example: in "id:24…l37e…", markers l and e enclose "37". When
     * both digits are equal, the split yields [prefix, value, suffix], and index 1 is the value.
     * Any parse or index failure returns 15.
     */
    public static int parseReportCount(String cert) {
        String x = "mvlfeg";
        int par1;
        String part1;
        int par2;
        String part2;
        try {
            part1 = String.valueOf(cert.charAt(3));
            par1 = Integer.parseInt(part1);
            part2 = String.valueOf(cert.charAt(4));
            par2 = Integer.parseInt(part2);

            if (par1 == par2) {
                return Integer.parseInt(cert.split("" + x.charAt(par1))[1]);
            }
            return Integer.parseInt(cert.split("" + x.charAt(par1))[1].split("" + x.charAt(par2))[0]);
        } catch (Exception e) {
            return 15;
        }
    }

    public static void setRuntimeFlag(ContextWrapper ctx, boolean arm) {
        SharedPreferences sp16 = ctx.getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);
        sp16.edit().putBoolean("arm64v8_v7_on", arm).apply();
    }

    public static void saveReportCount(Context ctx, int count) {
        SharedPreferences sp = ctx.getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);
        Random r = new Random();

        String rAk = Integer.toHexString(r.nextInt(100) + 1);
        String rCount = Integer.toHexString(count);
        String rTriple = Integer.toHexString(count * 3);

        // Writes five colon-separated hex fields: a random 1 to 100, count, count*3, count+2, and
        // count*2+3. Example: 15 gives "?:f:2d:11:21". getReportCount reads only the fourth field.
        count = count + 2;
        String rCunt2 = Integer.toHexString(count);

        int fourTh = (count - 2) * 2 + 3;
        String rCuntFourth = Integer.toHexString(fourTh);

        String x = ViewHelper.appendAll(ViewHelper.buildConcat5(rAk, ":", rCount, ":", rTriple), ":", rCunt2, ":", rCuntFourth);

        sp.edit().putString("build_cert", x).apply();
    }

    public static void saveSystemValues(Context ctx, String status) {
        // Each key is written with its own editor and apply. Only sys_arm64v8a depends on status,
        // and it is the value isUnlimitedAccess compares.
        SharedPreferences sp = ctx.getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);

        sp.edit().putString("tracker_uip", "7c12b9a3-5e8d-4f0b-9c6a-72").apply();
        sp.edit().putString("instance_sig", "a-73d8e2f1-c0b9-4d3a-8f1e").apply();
        sp.edit().putString("sys_arm64v8a", status).apply();
        sp.edit().putString("cache_invalidation", "2f4e6d8a0c2b4d6e8f0a2c4b").apply();
        sp.edit().putString("dynamic_modele", "mod-7a1b2c3d4e5f6g7h8i9j").apply();
        sp.edit().putString("hmca_v1", "x-550e8400-e29b-41d4-a716").apply();
    }

    public static Integer getBufferChecksum(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("system_64x", Context.MODE_PRIVATE);

        String r = sp.getString("type_buffer_64_32", null);

        if (r == null || r.isEmpty()) {
            return null;
        }
        // Sums the character codes of the stored string. Missing or empty values give null rather
        // than 0.
        return r.chars().sum();
    }
}
