/*
 * Mutable data holder for one user; DashboardFragment reads LastLogin and LastVideo as elapsed
 * seconds.
 */
package com.caldabex.candyscratcher.ui;

public class User {
    public int ID;
    public int Scratches;
    public double LastLogin;
    public double LastVideo;
    public int Diamonds ;
    public String API_Key;
    public Boolean HasRef;
    public Boolean ShowAdmob;
    public Boolean ShowAdvertising;

}
