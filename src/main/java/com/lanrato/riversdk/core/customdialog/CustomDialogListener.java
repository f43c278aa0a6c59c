package com.lanrato.riversdk.core.customdialog;

/**
 * The link opener the platform layer gives CustomDialogManager for the dialogs it shows.
 */
public interface CustomDialogListener extends LinkOpener {
}
