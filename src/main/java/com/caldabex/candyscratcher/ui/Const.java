/*
 * Holds mutable static app values: string keys, the backend base address that GetVideoCoins puts
 * in front of request paths, and cooldowns in seconds (3600 for LAST_VIDEO, 86400 for LAST_LOGIN).
 */
package com.caldabex.candyscratcher.ui;

public class Const
{
    public  static String USERID = "userID";
    public static String APIKEY = "APIKey";
    public static String PAYPALMAIL = "PaypalMail";
    public static String PREFERENCES ="ScratchyScratch";
    public static int LAST_VIDEO = 60*60;
    public static int LAST_LOGIN = 60*60*24;
    public static String PRIVACYPOLICY = "PRIVACYPOLICY";
     public static String BACKENDBASEURL= "https://backend.example:5000/api/";
}
