package com.quasaza.community.bean;

/**
 * Event posted by the charger pages when the user asks to scan a code.
 */
public class CallScan {
}
