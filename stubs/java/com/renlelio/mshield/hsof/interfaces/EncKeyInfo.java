/*
 * Stand-in for the mobile-shield SDK's holder of a CA-made encryption key (the SDK is not served).
 * HSOF_SaveCert takes one; the caller hands it in empty, so it carries nothing here.
 */
package com.renlelio.mshield.hsof.interfaces;

public class EncKeyInfo {
}
