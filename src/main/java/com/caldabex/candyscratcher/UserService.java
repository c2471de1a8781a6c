/*
 * Holds one lazily created User shared across the app, created with HasRef false on the first
 * GetUser call.
 */
package com.caldabex.candyscratcher;

import com.caldabex.candyscratcher.ui.User;

public class UserService
{
    private static User _userInstance;
    public static User GetUser()
    {
        if(_userInstance == null) {
            _userInstance = new User();
            _userInstance.HasRef = false;
        }
        return _userInstance;
    }
}
