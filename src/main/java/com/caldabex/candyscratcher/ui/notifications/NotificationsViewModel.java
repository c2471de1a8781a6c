/*
 * An empty ViewModel that holds no state and adds no behaviour.
 */
package com.caldabex.candyscratcher.ui.notifications;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel
{
}
