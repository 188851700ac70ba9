/*
 * Static, publicly mutable holder shared across the app for page, user, player and match-score
 * values, with no synchronization.
 */
package com.brasafen.iplgameplay.utils;

import java.util.ArrayList;

public class AppState {


    public static String pageUrl = "";
    public static String userName = "";

    public static String startAction = "";
    public static ArrayList<String> playerNames = new ArrayList<>();
    public static int currentPage ;

    public static int score;
    public static int wickets;
    public static int overs;
    public static int balls;


}
