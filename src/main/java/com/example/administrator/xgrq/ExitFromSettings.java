package com.example.administrator.xgrq;

/**
 * Describe: the settings tab's exit, asking as the back key does
 */
public class ExitFromSettings extends Exit {
}
