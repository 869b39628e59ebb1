/*
 * Sends one code string to a statistics endpoint in the background and writes the reply into
 * shared ad and app-list fields. ex creates at most one task, whose constructor stores its
 * arguments in static fields and starts the AsyncTask at once. The background step first
 * refreshes, at most weekly, a list of "ip weight" routes cached in SharedPreferences. It then
 * picks a route by weighted chance, posts the code to it and parses the first reply line. The
 * chosen route stays in a static field for the life of the process.
 */
package com.dallalor.bloodsugar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class Stats extends AsyncTask<String, Void, Void> {
    /**
     * A system property of that name replaces the default host.
     */
    private static final String ROUTE_SERVER = System.getProperty("stats.route.server", "203.0.113.10");
    private static final long DAYS_BETWEEN_CHECKS = 7;
    /**
     * Holds the one created task: null until ex runs, and reset by reEx.
     */
    private static Stats statistic;
    private static String code, stat_url;
    private Context ctx;
    private static String CURRENT_ROUTE = "0.0.0.0";
    /**
     * Becomes true after the refresh step, so getRoutingIp does not pick a route before the cached
     * list has been read.
     */
    private static boolean routeCheckCompleted = false;

    private Stats(Context ctx, String code, String stat_url) {
        this.ctx = ctx;
        Stats.code = code;
        Stats.stat_url = stat_url;
        // Building the object starts the network work at once, and AsyncTask runs execute only
        // once per instance, which is why reEx needs a new one.
        execute(Stats.code);
    }

    /**
     * The first call ever stores first_start as false and sends the code unchanged; later calls
     * add " 1", so "abc" becomes "abc 1". Both add ".php" to the URL name.
     */
    public static void ex(Context ctx, String code, String stat_url) {
        if (statistic == null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("StatsFirstStart", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("first_start", true)) {
                sharedPreferences.edit().putBoolean("first_start", false).apply();
            }
            else {
                code = code + " 1";
            }
            stat_url = stat_url + ".php";
            statistic = new Stats(ctx, code, stat_url);
        }
    }

    /**
     * Drops the stored instance so ex builds and starts a new task; an earlier task is not
     * cancelled.
     */
    public static void reEx(Context ctx, String code, String stat_url) {
        if (statistic != null) {
            statistic = null;
        }
        Stats.ex(ctx, code, stat_url);
    }

    @Override
    protected Void doInBackground(String... args) {
        String data = args[0];
        HttpURLConnection connection = null;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            long lastTimeStatsWasSent = sp.getLong("stats_last_check", 0);
            long now = System.currentTimeMillis();
            // Seven days is 604,800,000 ms, worked out in long arithmetic. A fresh install reads 0
            // and so always refreshes.
            if (lastTimeStatsWasSent < now - DAYS_BETWEEN_CHECKS * 24 * 60 * 60 * 1000) {
                connection = (HttpURLConnection) new URL("http://" + ROUTE_SERVER + "/routes.txt").openConnection();
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.connect();

                InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line;
                int total_routes = 0;
                SharedPreferences.Editor spe = sp.edit();

                while ((line = buffer.readLine()) != null) {
                    String params[] = line.split(" ");
                    // Only lines whose first space-separated token is a dotted IPv4 address are
                    // stored, under indexes that count up from 0 without gaps.
                    if (validateIP(params[0])) {
                        spe.putString("stats_available_routes_" + total_routes, line).apply();
                        total_routes++;
                    }
                }

                // The count is written only when at least one line was valid, so an empty list
                // keeps the previous count.
                if (total_routes > 0) {
                    spe.putInt("stats_routes_amount", total_routes).apply();
                }

                reader.close();
                buffer.close();
                connection.disconnect();

                // Written only when the refresh gets this far, so an exception earlier means it is
                // tried again on the next run.
                spe.putLong("stats_last_check", now).apply();
            }
            routeCheckCompleted = true;

            String routeIp = getRoutingIp(ctx);
            stat_url = "http://" + routeIp + "/u/" + stat_url;
            connection = (HttpURLConnection) new URL(stat_url).openConnection();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStream out = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

            // Form-encoded body: "abc 1" is sent as "code=abc+1".
            String send = URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(data, "UTF-8");

            writer.write(send);
            writer.flush();
            writer.close();
            out.close();

            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            BufferedReader buffer = new BufferedReader(reader);
            String line = buffer.readLine();
            if (line != null) {
                // Fields are split on "<br />". Field 0 is parsed into adsCounter, fields 1 to 4
                // become package names, and any later fields are not stored. "3<br />a<br />b"
                // gives adsCounter 3 and iconsAmount 2. A non-numeric field 0 throws into the
                // catch, so no field is applied.
                String[] data2 = line.split("<br />");
                for (int i = 0; i < data2.length; i++) {
                    if (i == 0)
                        Pvariable.adsCounter = Integer.parseInt(data2[i]);
                    else if (i == 1)
                        Framework.APP1_PKG = data2[i];
                    else if (i == 2)
                        Framework.APP2_PKG = data2[i];
                    else if (i == 3)
                        Framework.APP3_PKG = data2[i];
                    else if (i == 4)
                        Framework.APP4_PKG = data2[i];
                }
                Framework.iconsAmount = data2.length - 1;
            }
            else {
                Framework.iconsAmount = 0;
            }

            reader.close();
            buffer.close();
            connection.disconnect();
        } catch (Exception f) {}
        finally {
            // A failure above skips the closes on its path; disconnect also closes the connection's
            // streams under the reader and writer.
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    /**
     * Matches four dot-separated numbers from 0 to 255, with no leading zeros apart from a lone
     * "0".
     */
    private static boolean validateIP(final String ip) {
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}"
                + "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";

        return ip.matches(PATTERN);
    }

    public static String getRoutingIp(Context ctx) {
        if (CURRENT_ROUTE.equals("0.0.0.0") && routeCheckCompleted) {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            String []params;
            String ip, last_route;
            Integer weight, sum = 0;
            ArrayList<String> server = new ArrayList<>();
            ArrayList<Integer> weights = new ArrayList<>();
            int total_routes = sp.getInt("stats_routes_amount", 0);
            for (int i = 0; i < total_routes; i++) {
                last_route = sp.getString("stats_available_routes_" + i, "0.0.0.0");
                params = last_route.split(" ");

                ip = params[0];
                // Each stored entry needs a weight after its address; if it is missing, an
                // exception ends the pick.
                weight = Integer.parseInt(params[1]);
                if (validateIP(ip)) {
                    server.add(params[0]);
                    // weights holds running totals: weights 2, 3, 5 give 2, 5, 10, with sum 10.
                    if (i == 0) {
                        weights.add(weight);
                    }
                    else {
                        weights.add(weights.get(i - 1) + weight);
                    }
                    sum += weight;
                }
            }

            // weighted random pick over the cumulative weights
            if (sum > 0) {
                // rand is in [0, sum). The loop moves k forward until rand is below the running
                // total just read. With rand 6 and totals 2, 5, 10 it stops at k=3, so it picks
                // the third route, and each route's chance follows its weight.
                Integer rand = new Random().nextInt(sum);
                int k = 0;
                Integer last_max = -1;

                while (rand >= last_max) {
                    last_max = weights.get(k);
                    k++;
                }

                CURRENT_ROUTE = server.get(k - 1);
            }
            else {
                // With no weighted routes, the default host is used.
                CURRENT_ROUTE = ROUTE_SERVER;
            }
        }

        return CURRENT_ROUTE;
    }
}
