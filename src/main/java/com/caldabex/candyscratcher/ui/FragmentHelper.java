/*
 * Stores one static int for the current fragment, shared across the process; it reads 0 until
 * SetCurrentFragment is called.
 */
package com.caldabex.candyscratcher.ui;

public class FragmentHelper
{
    private static int _currentFragment;
    public static int GetCurrentFragment()
    {
        return  _currentFragment;
    }
    public static void SetCurrentFragment(int currentFragment)
    {
        _currentFragment = currentFragment;
    }
}
