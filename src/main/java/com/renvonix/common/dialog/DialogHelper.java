package com.renvonix.common.dialog;

/**
 * Holds the dialogs of an activity. No screen shows one yet.
 */
public class DialogHelper
{
}
